/*
 * Turns runtime permission checks into the GRANTED or DENIED ints, and tests a whole set of
 * permissions at once.
 */
package com.lemon.faceu.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks runtime permissions. checkPermission answers {@link #GRANTED} or {@link #DENIED}.
 */
public class PermissionHelper {
    public static final int GRANTED = 1;
    public static final int DENIED = 0;

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? GRANTED : DENIED;
    }

    /**
     * Stops at the first permission that is not granted. An empty array has nothing to fail, so it
     * returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (checkPermission(context, permission) != GRANTED) {
                return false;
            }
        }
        return true;
    }
}
