package com.lemon.faceu.sdk.utils;

import android.content.Context;

/**
 * Display unit conversion (see StringUtils.dpToPx).
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return StringUtils.dpToPx(context, dp);
    }
}
