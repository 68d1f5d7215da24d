package com.lemon.app

import android.app.Application
import com.lemon.permission.AppLifecycleMonitor
import com.lemon.permission.AppLifecycleTracker

/**
 * Singleton AppInfo whose init stores the context and name first, then registers lifecycle
 * tracking and callbacks on the application.
 */
object AppInitializer: AppInfo() {
    override fun init(context: Application, appName: String) {
        super.init(context, appName)
        AppLifecycleTracker.register(context)
        AppLifecycleMonitor.registerCallbacks(context)
    }
}
