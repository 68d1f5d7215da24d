/*
 * Keeps app-wide counts of created and started activities, reports foreground and background
 * changes through a BehaviorSubject, and holds a weak reference to the most recently started
 * activity. Nothing is counted until register is called with the Application. After that, the
 * callbacks update the counters, and the started count crossing between 0 and 1 drives the
 * foreground state.
 */
package com.lemon.permission

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lemon.faceu.sdk.utils.Logger
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

object AppLifecycleTracker {
    /**
     * ActivityCreated计数
     */
    var createdCount = 0
        /**
         * Goes up in onActivityCreated and down in onActivityDestroyed, so it counts the
         * activities that are alive now, not all that were ever created.
         */
        private set

    /**
     * ActivityStarted计数
     */
    var startedCount = 0
        private set

    /**
     * Application是否是冷启动
     */
    val isColdStart: Boolean
        get() = startedCount <= 0

    /**
     * 打印日志TAG
     */
    private var tag = "applife"

    /**
     * 前台切换计数(onActivityStarted)
     */
    var foregroundCount = 0

    /**
     * APP是否处于前台
     */
    val foregroundState: BehaviorSubject<Boolean> = BehaviorSubject.create()


    /**
     * 当前Activity
     */
    var currentActivity: WeakReference<Activity?> = WeakReference(null)
        private set

    /**
     * 注册监听
     */
    fun register(application: Application) {
        // Removing the callbacks first means repeated register calls leave a single registration.
        unregister(application)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * 取消监听
     */
    fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }


    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                // With two activities started the count is 2; stopping one gives 1 and emits
                // nothing, and stopping the last gives 0, which emits false. isColdStart is then
                // true again.
                startedCount--
                if (startedCount == 0) {
                    foregroundState.onNext(false)
                    Logger.i(tag, "-----------app进入到后台!")
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1) {
                    // Counts entries into the foreground, not activity starts. A launch followed
                    // by two returns from the background gives 3.
                    foregroundCount++
                    foregroundState.onNext(true)
                    Logger.i(tag, "-----------app进入到前台!")
                }
                // This is set on every start and not cleared on stop, so it can point at a stopped
                // activity. The weak reference keeps the tracker from holding the activity in
                // memory.
                currentActivity = WeakReference(activity)
            }

            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?,
            ) {
                createdCount++
            }

            override fun onActivityDestroyed(activity: Activity) {
                createdCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }
}
