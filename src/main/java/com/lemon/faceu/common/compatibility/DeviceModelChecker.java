/*
 * Classifies the running device by Build.MODEL once, in a static initializer, matching
 * case-insensitively against two fixed model lists; the getters only return the cached flags.
 */
package com.lemon.faceu.common.compatibility;

import android.os.Build;

public class DeviceModelChecker {
    private static String[] c5Models = new String[] { "SM-C5000", "SM-C5018", "SM-C5010" };
    private static String[] mixModels = new String[] { "MIX 2S" };

    private static boolean c5Device = false;
    private static boolean mixDevice = false;

    static {
        String model = Build.MODEL;
        // A null model leaves both flags false.
        if (model != null) {
            for (String m : c5Models) {
                if (model.equalsIgnoreCase(m)) {
                    c5Device = true;
                    break;
                }
            }
            for (String m : mixModels) {
                if (model.equalsIgnoreCase(m)) {
                    mixDevice = true;
                    break;
                }
            }
        }
    }

    public static boolean isC5Device() {
        return c5Device;
    }

    public static boolean isMixDevice() {
        return mixDevice;
    }

}
