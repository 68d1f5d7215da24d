package com.lemon.permission

import com.lemon.faceu.common.permission.PermissionHelper

object StoragePermissionChecker {
    fun hasWriteStoragePermission(enterFrom: String): Boolean {
        return AppLifecycleMonitor.currentActivityRef_.get()?.let {
            // Yields false when no current activity is held; 1 is granted, so any other check result
            // answers true and the callers stop there.
            PermissionHelper.checkPermission(it, "android.permission.WRITE_EXTERNAL_STORAGE") != 1
        } ?: false
    }


}
