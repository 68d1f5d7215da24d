/*
 * Detects once per process whether the device reports a display cutout and caches the answer as an
 * int code. getCutoutType checks the OPPO system feature first, then the FtFeature query made
 * through reflection. Later calls return the cached code without checking again.
 */
package com.lemon.faceu.common.system;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class RomUtil
{
    private static final int RESERVED_VALUE = 20;
    private static final int NO_CUTOUT = 0;
    private static final int CUTOUT = 100;
    private static final int CUTOUT_SUPPORTED = 100;
    private static final String TAG = "RomUtil";
    private static final String HETEROMORPHISM_FEATURE = "com.oppo.feature.screen.heteromorphism";
    private static final String OPPO_MANUFACTURER = "OPPO";
    private static volatile boolean firstCheck = true;
    private static volatile int cachedType;

    private static boolean hasOppoCutout(Context context)
    {
        if (context == null) {
            return false;
        }
        // Only OPPO devices are checked, and an exception from the feature query counts as no
        // cutout.
        if (OPPO_MANUFACTURER.equals(Build.MANUFACTURER))
        {
            boolean hasHeteromorphismFeature = false;
            try
            {
                hasHeteromorphismFeature = context.getPackageManager().hasSystemFeature(HETEROMORPHISM_FEATURE);
            }
            catch (Exception e) {}
            return hasHeteromorphismFeature;
        }
        return false;
    }

    private static boolean isFtFeatureSupported()
    {
        try
        {
            Class FtFeature = Class.forName("android.util.FtFeature");
            // Resolved by reflection, so a missing class or method, or a failed invocation, ends
            // in false.
            Method method = FtFeature.getMethod("isFeatureSupport", new Class[] { Integer.TYPE });

            return ((Boolean)method.invoke(null, new Object[] { Integer.valueOf(32) })).booleanValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static int getCutoutType(Context context) {
        if (!firstCheck) {
            return cachedType;
        }
        // The flag is cleared before detection runs, so a concurrent caller during the first check
        // receives cachedType's initial 0, which is NO_CUTOUT.
        firstCheck = false;
        if (hasOppoCutout(context)) {
            cachedType = CUTOUT_SUPPORTED;
            return CUTOUT_SUPPORTED;
        }
        if (isFtFeatureSupported())
        {
            cachedType = CUTOUT_SUPPORTED;
            return CUTOUT_SUPPORTED;
        }

        cachedType = NO_CUTOUT;
        return NO_CUTOUT;
    }
}
