/*
 * Turns a path string into a watermark bitmap. A null, empty or "default" path gives the bundled
 * water_mark drawable, "empty" gives null, and any other value is loaded with
 * BitmapLoader.loadFromUrl through the resource cache.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.sdk.utils.StringUtils;

public class WatermarkLoader {
    public static Bitmap decodeWatermark(String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            path = "default";
        }
        if ("default".equals(path)) {
            return BitmapFactory.decodeResource(AppCore.getInstance().getContext().getResources(),
                    R.drawable.water_mark);
        } else if ("empty".equals(path)){
            return null;
        } else {
            return BitmapLoader.loadFromUrl(AppContextProvider.getResCache(), path);
        }
    }

    /**
     * The path is the string stored under key 20080, and "default" is used when none is stored.
     */
    public static Bitmap loadDefaultWatermark() {
        return decodeWatermark(AppCore.getInstance().getLoginInfo().getIntroStore().getString(
                20080, "default"));
    }
}
