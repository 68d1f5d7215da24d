/*
 * Writes system UI visibility flags on an activity's decor view to hide, show or immersively hide
 * the status and navigation bars. Two shared flags record which of those three modes this object
 * applied last. The flags follow only calls made here, so bar changes made elsewhere leave them
 * stale.
 */
package com.lemon.app.permission

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import kotlin.math.roundToInt

/**
 * Hides and shows the system bars of an activity, and remembers the last mode it set, which
 * isFullScreen and isImmersive report.
 */
object ScreenHelper {
    private var fullScreen = false
    private var immersive = false

    @JvmStatic
    fun isFullScreen(): Boolean = fullScreen

    @JvmStatic
    fun isImmersive(): Boolean = immersive

    @JvmStatic
    fun hideSystemUi(activity: Activity) {
        // Assignment replaces every previous flag, so a light status bar bit set earlier is
        // cleared too.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        fullScreen = true
        immersive = false
    }

    @JvmStatic
    fun showSystemUi(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        fullScreen = false
        immersive = false
    }

    @JvmStatic
    fun enterImmersiveMode(activity: Activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, instead of
        // leaving them visible.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        fullScreen = true
        immersive = true
    }

    /** Dark status bar icons on a light status bar (Android 6 and later). */
    @JvmStatic
    fun setLightStatusBar(window: Window, light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (light) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()

    /**
     * Truncates toward zero: 2.7 gives 2 and -2.7 gives -2, where roundToInt gives 3 and -3.
     */
    @JvmStatic
    fun truncateToInt(value: Float): Int = value.toInt()
}
