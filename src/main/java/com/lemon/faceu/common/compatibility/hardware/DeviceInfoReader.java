/*
 * Probes the hardware: GL strings from the context current on the calling thread, the GPU clock
 * from the kgsl sysfs files, and the GL ES version and memory from ActivityManager. Each probe
 * reports failure with a sentinel value instead of throwing. getMemoryInfo gives zeros when the
 * service is missing.
 */
package com.lemon.faceu.common.compatibility.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads GPU and memory facts from the GL driver, the system services and /sys.
 */
public final class DeviceInfoReader {
    private DeviceInfoReader() {
    }

    /** {vendor, version, renderer} of the GL context current on this thread; null without one. */
    public static String[] readGpuInfo() {
        try {
            String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // glGetString returns null without a current context, so all three strings must be
            // present.
            if (vendor == null || version == null || renderer == null) {
                return null;
            }
            return new String[]{vendor, version, renderer};
        } catch (Throwable e) {
            return null;
        }
    }

    /** The GPU clock (Hz) of kind "max" or "min" from the kgsl driver; 0 when unreadable. */
    public static int getGpuFreq(String renderer, String kind) {
        // Only "max" selects max_gpuclk; any other kind, including null, reads min_clock_mhz.
        String path = "/sys/class/kgsl/kgsl-3d0/" + ("max".equals(kind) ? "max_gpuclk" : "min_clock_mhz");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            int value = line == null ? 0 : Integer.parseInt(line.trim());
            // Only the min file is scaled from MHz to Hz: a file holding 200 gives 200000000,
            // while the max file is returned as read.
            return "max".equals(kind) ? value : value * 1000000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The GL ES version the device supports, as major * 0x10000 + minor. */
    public static int getGlVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // For GL ES 3.2 this is 0x30002; -1 stands for no ActivityManager.
        return am == null ? -1 : am.getDeviceConfigurationInfo().reqGlEsVersion;
    }

    /** No throughput table is known for any renderer: -1. */
    public static double getGpuThroughput(String renderer) {
        return -1;
    }

    /** {total, available} memory in bytes. */
    public static long[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return new long[]{info.totalMem, info.availMem};
    }
}
