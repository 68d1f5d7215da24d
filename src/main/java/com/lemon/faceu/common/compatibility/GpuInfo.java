/*
 * Builds a GPU description from a cached vendor/version/renderer array, reading and caching a
 * fresh one when no cache exists. The renderer string then selects the frequency and throughput
 * lookups, and the GL version comes from the context.
 */
package com.lemon.faceu.common.compatibility;

import android.content.Context;

import com.lemon.faceu.common.compatibility.hardware.DeviceInfoReader;
import com.lemon.faceu.common.io.MiscUtil;

public class GpuInfo {

    public String renderer = "unknown";
    public String version = "unknown";

    public String vendor = "unknown";


    public int maxFreq = 0;
    public int minFreq = 0;

    public int glVersion = -1;


    public double throughput = -1;

    public GpuInfo(Context context) {

        String[] rv = MiscUtil.getGpuInfoCache();
        if (null == rv) {
            // The fresh result is saved before it is validated, whatever it holds.
            rv = DeviceInfoReader.readGpuInfo();
            MiscUtil.saveGpuInfoCache(rv);
        }

        // With fewer than three entries every field, glVersion included, keeps its default
        // ("unknown", 0 or -1).
        if (null == rv || rv.length < 3) {
            return;
        }

        // Array order is 0 vendor, 1 version, 2 renderer.
        renderer = rv[2];
        version = rv[1];
        vendor = rv[0];


        maxFreq = DeviceInfoReader.getGpuFreq(renderer, "max");
        minFreq = DeviceInfoReader.getGpuFreq(renderer, "min");

        glVersion = DeviceInfoReader.getGlVersion(context);

        throughput = DeviceInfoReader.getGpuThroughput(renderer);
    }

    @Override
    public String toString() {

        return "GPUInfo{" +
                "renderer='" + renderer + '\'' +
                ", version='" + version + '\'' +
                ", vendor='" + vendor + '\'' +
                ", maxFreq=" + maxFreq +
                ", minFreq=" + minFreq +
                ", glVer=" + glVersion +
                ", alusOrThroughput=" + throughput +
                '}';
    }
}
