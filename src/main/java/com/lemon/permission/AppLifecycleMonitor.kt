/*
 * Tracks whether the app is in the foreground by counting started activities through one activity
 * lifecycle callback registered on the Application. The first start publishes true on
 * foregroundSubject and the last stop publishes false. Created and destroyed activities are
 * counted separately, and the last resumed activity is kept weakly. The counts stay at zero until
 * registerCallbacks has run.
 */
package com.lemon.permission

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lemon.faceu.sdk.utils.Logger
import io.reactivex.subjects.ReplaySubject
import java.lang.ref.WeakReference

/**
 * <pre>
 *     desc  : 应用生命周期监听,用于监听app在前台和后台
 * </pre>
 */
object AppLifecycleMonitor {

    /**
     * Number of activities between onStart and onStop: going from 0 to 1 means the app came to the
     * foreground, and going from 1 to 0 means it went to the background.
     */
    private var startedCount = 0
    private var activityCount = 0
    private var foregroundCount = 0
    /**
     * Held weakly so a finished activity can still be garbage collected; it is replaced on every
     * resume and is not cleared on pause or destroy.
     */
    private var currentActivityRef = WeakReference<Activity?>(null)
    private var tag = "applife"

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            startedCount++
            if (startedCount == 1) {
                foregroundCount_++
                foregroundSubject.onNext(true)
                Logger.i(tag, "-----------app进入到前台!")
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityCount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                foregroundSubject.onNext(false)
                Logger.i(tag, "-----------app进入到后台!")
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityCount++
        }
    }

    /**
     * A ReplaySubject replays every past value to each new subscriber, so a late subscriber sees
     * the whole foreground and background history, not just the latest state.
     */
    val foregroundSubject = ReplaySubject.create<Boolean>()!!

    //当前前台是否在后台中
    val isInBackground: Boolean
        get() = startedCount <= 0

    val startedCount_: Int
        get() = startedCount

    val activityCount_: Int
        get() = activityCount

    var foregroundCount_: Int
        get() = foregroundCount
        set(value) {
            foregroundCount = value
        }

    val currentActivityRef_: WeakReference<Activity?>
        get() = currentActivityRef

    fun registerCallbacks(application: Application) {
        // Unregistering first keeps a repeated call from registering the same callback twice,
        // which would double every count.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun unregisterCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
