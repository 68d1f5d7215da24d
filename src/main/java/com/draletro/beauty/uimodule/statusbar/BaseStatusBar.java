package com.draletro.beauty.uimodule.statusbar;

import android.content.Context;

/**
 * Common part of the status bar strategies: the light/dark mode and the status bar height from
 * the system's dimension.
 */
abstract class BaseStatusBar implements StatusBarStrategy {
    /**
     * Light mode is the default until setDarkMode is called.
     */
    boolean lightMode = true;

    @Override
    public void setLightMode() {
        lightMode = true;
    }

    @Override
    public void setDarkMode() {
        lightMode = false;
    }

    @Override
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
