/*
 * Holds the Application and the app name set by init. Reading either property before init throws,
 * because both are lateinit.
 */
package com.lemon.app

import android.app.Application

@Suppress("MemberVisibilityCanBePrivate")
open class AppInfo {
    lateinit var application: Application

    lateinit var appName: String

    open fun init(context: Application, appName: String) {
        application = context
        this.appName = appName
    }
}
