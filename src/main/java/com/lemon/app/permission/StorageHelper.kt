package com.lemon.app.permission

import android.os.Environment

/**
 * Where the app may keep its shared files.
 */
object StorageHelper {
    /** The root of the shared (external) storage. */
    @JvmStatic
    fun getRootPath(): String = Environment.getExternalStorageDirectory().absolutePath
}
