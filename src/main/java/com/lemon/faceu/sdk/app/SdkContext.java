package com.lemon.faceu.sdk.app;

import android.content.Context;

/**
 * The application context the sdk classes use, set once at start.
 */
public final class SdkContext {
    private static Context context;

    private SdkContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
