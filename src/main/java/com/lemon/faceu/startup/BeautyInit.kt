/*
 * Passes the application and the same "beauty" name to AppInitializer, then to LtuiApp.
 */
package com.lemon.faceu.startup

import android.app.Application
import com.lemon.app.AppInitializer
import com.lemon.ltui.LtuiApp

object BeautyInit {
    @JvmStatic
    fun init(context: Application) {
        AppInitializer.init(context, "beauty")
        LtuiApp.init(context, "beauty")
    }
}
