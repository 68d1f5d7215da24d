/*
 * Groups window and display utilities: fullscreen layout flags, a transparent status bar, status
 * bar and screen sizes, dp/px conversion, and switching status bar icons dark. Density, screen
 * sizes and status bar height are computed once, lazily, from AppInitializer.application, which
 * must be usable before their first access, and the cached values never refresh. setDarkStatusBar
 * tries two reflective vendor routes before the platform visibility bit and reports whether any
 * route took effect. Vendor detection reads a system property through a getprop subprocess or
 * parses Build.DISPLAY.
 */
package com.lemon.permission

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lemon.app.AppInitializer
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class Helper {

    companion object {

        /**
         * Clears only the two decor view layout flags that enterFullscreen adds and leaves window
         * flags as they are; does nothing below Lollipop or when the activity has no window.
         */
        fun exitFullscreen(activity: Activity) {
            if (!isFullscreenSupported) {
                return
            }
            activity.window?.decorView?.apply {
                var systemUiVisibility = this.systemUiVisibility
                // Each inv() mask clears one flag and keeps every other visibility bit.
                systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
                systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()
                this.systemUiVisibility = systemUiVisibility
            }
        }

        /**
         * 状态栏透明 沉浸式状态栏
         */
        fun makeStatusBarTransparent(activity: Activity) {
            // Below KitKat nothing changes; KitKat sets the translucent flag, while Lollipop and
            // up clear it and paint the bar transparent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window?.apply {
                        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        statusBarColor = Color.TRANSPARENT
                    }
                } else {
                    activity.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }

        /**
         * Lets content lay out behind the status bar by clearing FLAG_FORCE_NOT_FULLSCREEN and
         * or-ing layout flags into the decor view, keeping existing bits.
         */
        fun enterFullscreen(activity: Activity) {
            if (!isFullscreenSupported) {
                return
            }
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            activity.window?.decorView?.apply {
                systemUiVisibility =
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        /**
         * 获取该屏幕状态栏的高度
         */
        val statusBarHeight by lazy {
            // Resolved in three tiers: reflection on the internal dimen class, then a public
            // identifier lookup, then a fixed 24dp on Lollipop and up or 25dp below. Any exception
            // in the first tier moves to the second.
            try {
                val dimenClass = Class.forName("com.android.internal.R\$dimen")
                val dimens = dimenClass.newInstance()
                val field = dimenClass.getField("status_bar_height")
                // The field holds a resource id, and parsing its string form turns the boxed value
                // into an Int.
                val dimenId = Integer.parseInt(field.get(dimens).toString())
                AppInitializer.application.resources.getDimensionPixelSize(dimenId)
            } catch (e1: Exception) {
                val resourceId =
                    AppInitializer.application.resources.getIdentifier(
                        "status_bar_height",
                        "dimen", "android"
                    )
                // getIdentifier returns 0 for an unknown name, so only a positive id is used.
                if (resourceId > 0) {
                    AppInitializer.application.resources.getDimensionPixelSize(resourceId)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Example: at density 3.0, dpToPxInt(24) gives (72 + 0.5).toInt() = 72.
                        dpToPxInt(24)
                    } else {
                        dpToPxInt(25)
                    }
                }
            }
        }


        /**
         * 是否支持彻底全屏
         */
        val isFullscreenSupported by lazy { isAndroidLOrAbove }


        /**
         * 获取dency
         */
        val density by lazy { AppInitializer.application.resources.displayMetrics.density }


        /**
         * 获取屏幕宽度
         */
        val screenWidth by lazy {
            (AppInitializer.application.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.width
                    ?: 0
        }


        /**
         * Read once from the default display and cached, so later rotation or resizing is not
         * reflected; 0 when there is no display.
         */
        val screenHeight by lazy {
            (AppInitializer.application.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.height
                    ?: 0
        }

        /**
         * get miui
         */
        private val isMIUIV6OrAbove by lazy {
            // A missing or empty value gives false, and a non-numeric one is caught and gives
            // false; "4" or higher gives true.
            val versionCode = readSystemProperty("ro.miui.ui.version.code")
            if (TextUtils.isEmpty(versionCode)) {
                false
            } else {
                try {
                    Integer.parseInt(versionCode) >= 4
                } catch (e: Exception) {
                    false
                }
            }
        }


        /**
         * 是否为flyme4.0以上设备
         */
        private val isFlymeV4OrAbove by lazy {
            val displayId = Build.DISPLAY
            if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
                for (part in displayId.split(" ")) {
                    if (part.matches(Regex("^[4-9]\\.(\\d+\\.)+\\S*"))) {
                        // return@lazy ends the initializer early with true.
                        return@lazy true
                    }
                }
            }
            false
        }


        /**
         * is support android 6.0
         */
        private val isAndroidMOrAbove by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.M }


        /**
         * is support android 5.0
         */
        private val isAndroidLOrAbove by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP }

        /**
         * True when any of the three dark-icon routes could apply; nothing is tried here.
         */
        fun supportsDarkStatusBar() = isMIUIV6OrAbove || isFlymeV4OrAbove || isAndroidMOrAbove

        /**
         * 默认值 dp过渡到px
         * @param dpValue
         */
        fun dpToPx(dpValue: Float): Int {
            // Adding 0.5 before truncation rounds to nearest for non-negative values: 10dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (dpValue * density + 0.5f).toInt()
        }

        /**
         * 默认值 将像素转换成dp/dip
         * Int (View) 推荐用pxToDpInt
         * @param pxValue
         */
        fun pxToDp(pxValue: Float): Int {
            // Example: 100px at density 3.0 gives 33.33 + 0.5, truncated to 33.
            return (pxValue / density + 0.5f).toInt()
        }


        /**
         * Int (View) 推荐用pxToDpInt
         * @param pxValue
         */
        fun pxToDpInt(pxValue: Int): Int {
            // Int divided by Float is done in Float, so nothing is truncated before the rounding
            // step.
            return (pxValue / density + 0.5f).toInt()
        }

        /**
         * 将dp/dip转换成像素
         * @param dpValue
         */
        fun dpToPxInt(dpValue: Int): Int {
            return (dpValue * density + 0.5f).toInt()
        }

        /**
         * Flips a bit in the hidden meizuFlags field of the window's layout params; returns false
         * when any reflective step throws, such as a missing field.
         */
        private fun setMeizuDarkIcon(window: Window, dark: Boolean) = try {
            val lp = window.attributes
            val darkFlag =
                    WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag constant is static, so it is read with a null receiver.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (dark) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Assigning the edited params back makes the window apply them.
            window.attributes = lp
            true
        } catch (e: Exception) {
            false
        }


        /**
         * Calls the window's setExtraFlags(value, mask) with the dark-mode bit as mask: passing
         * the bit as value sets it, passing 0 clears it.
         */
        private fun setMiuiDarkIcon(window: Window, dark: Boolean) = try {
            val clazz = window.javaClass
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod(
                "setExtraFlags", Integer.TYPE,
                Integer.TYPE
            )
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag) //清除黑色字体
            }
            true
        } catch (e: Exception) {
            false
        }

        // Reads a system property through the getprop command; close failures are ignored
        private fun readSystemProperty(propName: String): String? {
            var line: String? = null
            var input: BufferedReader? = null
            try {
                // Only the first output line is kept; an IOException returns null, and the finally
                // block still closes the reader either way.
                val process = Runtime.getRuntime().exec("getprop $propName")
                input = BufferedReader(InputStreamReader(process.inputStream), 1024)
                line = input.readLine()
            } catch (ex: IOException) {
                return null
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                }
            }
            return line
        }

        /**
         * Later routes run only when earlier ones failed or do not apply, so once the MIUI call
         * succeeds the platform bit is left untouched. The result is false only below Android M
         * when no vendor route succeeded.
         */
        fun setDarkStatusBar(window: Window, dark: Boolean): Boolean {
            var result = false
            if (isMIUIV6OrAbove) {
                result = setMiuiDarkIcon(window, dark)
            }
            if (!result && isFlymeV4OrAbove) {
                result = setMeizuDarkIcon(window, dark)
            }
            if (!result && isAndroidMOrAbove) {
                // The 0x2000 bit is set for dark and cleared otherwise, with all other visibility
                // bits kept.
                window.decorView.systemUiVisibility =
                    if (dark) window.decorView.systemUiVisibility or 0x2000 else window.decorView.systemUiVisibility and 0x2000.inv()
                result = true
            }
            return result
        }
    }
}
