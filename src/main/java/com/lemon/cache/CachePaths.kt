/*
 * Builds the app's storage directory paths once, when the companion is first used: each path hangs
 * off appDir, which joins StorageHelper's root path with the app name.
 */
package com.lemon.cache

import com.lemon.app.AppInitializer
import com.lemon.app.permission.StorageHelper

class CachePaths {

    companion object {
        val baseDir: String = StorageHelper.getRootPath()
        val appDir: String = "$baseDir/acmeapps/${AppInitializer.appName}"
        val httpDir: String = "$appDir/http"
        val volatileDir: String = "$appDir/volatile"
        val downloadCacheDir: String = "$appDir/download_cache"
        val sourceDir: String = "$appDir/source"
        val logDir: String = "$appDir/log"
    }
}
