/*
 * Eagerly created singleton that supplies the application context taken from AppCore. Constructing
 * it initializes the MediaQuery singleton with that context, which also registers its broadcast
 * receiver.
 */
package com.draletro.beauty.gallery.cache;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;

/**
 * 静态context持有对象
 */
public class GalleryContextHolder {
    static final GalleryContextHolder instance = new GalleryContextHolder();

    public static GalleryContextHolder getInstance() {
        return instance;
    }

    private GalleryContextHolder() {
        initMediaQuery(getContext());
    }

    public static Context getContext() {
        return AppCore.getInstance().getContext().getApplicationContext();
    }

    public void initMediaQuery(Context context) {
        MediaQuery.getInstance().init(context);
    }

    public static String getModuleName() {
        return "gallery";
    }
}
