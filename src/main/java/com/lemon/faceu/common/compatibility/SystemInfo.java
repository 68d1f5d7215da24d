/*
 * Captures SDK level, manufacturer, model and display pixel size when constructed.
 */
package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.os.Build;

public class SystemInfo {

    public int sdkVersion = Build.VERSION.SDK_INT;
    public int width = 0;
    public int height = 0;

    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;

    public SystemInfo(Context context) {
        // Display metrics are read once here, so the width and height reflect the orientation at
        // construction time.
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public String toString() {
        return "SystemInfo{" +
                "sdkVer=" + sdkVersion +
                ", width=" + width +
                ", height=" + height +
                ", manufacture='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
