/*
 * Checks whether another app is installed, for callers that already hold a Context.
 */
package com.lemon.faceu.common.io;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Queries about other installed apps.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A lookup with flags 0 throws NameNotFoundException when no package has that name,
            // and that exception becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
