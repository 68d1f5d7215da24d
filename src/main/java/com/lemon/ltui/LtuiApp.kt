/*
 * Singleton of AppInfo; ItemAdapter takes its application to build its inflater.
 */
package com.lemon.ltui

import com.lemon.app.AppInfo

object LtuiApp : AppInfo()
