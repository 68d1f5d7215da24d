package com.lemon.faceu.common.compatibility;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device capability checks.
 */
public final class DeviceCompatUtils {
    /** Devices with less memory than this count as low performance. */
    private static final long LOW_MEMORY_BYTES = 2L * 1024 * 1024 * 1024;

    private DeviceCompatUtils() {
    }

    /** A low-RAM device, one with under 2 GB of memory, or one with fewer than 4 cores. */
    public static boolean isLowPerformanceDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system low-RAM flag alone is enough. A missing ActivityManager falls through to the
        // memory and core checks.
        if (am != null && am.isLowRamDevice()) {
            return true;
        }
        MemoryInfo memory = new MemoryInfo(context);
        // A total of 0 or less counts as unknown and does not mark the device as low. The 2 GB
        // limit is 2147483648 bytes.
        return (memory.totalMemory > 0 && memory.totalMemory < LOW_MEMORY_BYTES)
                || Runtime.getRuntime().availableProcessors() < 4;
    }
}
