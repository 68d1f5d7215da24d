/*
 * Takes a one-time snapshot of total and available memory when constructed.
 */
package com.lemon.faceu.common.compatibility;

import android.content.Context;

import com.lemon.faceu.common.compatibility.hardware.DeviceInfoReader;

public class MemoryInfo {

    public long totalMemory = 0;
    public long availableMemory = 0;

    public MemoryInfo(Context context) {
        // The code reads index 0 as total and index 1 as available.
        long[] tav = DeviceInfoReader.getMemoryInfo(context);
        totalMemory = tav[0];
        availableMemory = tav[1];
    }

    @Override
    public String toString() {
        return "MemoryInfo{" +
                "total=" + totalMemory +
                ", available=" + availableMemory +
                '}';
    }
}
