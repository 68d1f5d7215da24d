package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * Checks the camera sdk makes before it starts.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /** The effect engine needs OpenGL ES 2.0 or later. */
    public static boolean isDeviceSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager or configuration info counts as unsupported.
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low:
        // 0x20000 is 2.0, 0x30001 is 3.1.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
