package com.lemon.faceu.openglfilter.common;

import android.content.Context;

import com.lemon.faceu.sdk.cache.RequestOptions;

/**
 * Holds what the filters need from the app: its context and the cache that filter resources are
 * kept in. The app sets it up once at launch.
 */
public class FilterCore {
    private static FilterCore core;

    private final Context context;
    private final RequestOptions filterResCache;

    private FilterCore(Context context, RequestOptions filterResCache) {
        this.context = context;
        this.filterResCache = filterResCache;
    }

    public static void initialize(Context context, RequestOptions filterResCache) {
        // Keeps the application context so no activity is held; a second call replaces the earlier
        // core.
        core = new FilterCore(context.getApplicationContext(), filterResCache);
    }

    public static FilterCore getCore() {
        // Null until initialize has run.
        return core;
    }

    public static Context getContext() {
        return core == null ? null : core.context;
    }

    public RequestOptions getFilterResCache() {
        return filterResCache;
    }
}
