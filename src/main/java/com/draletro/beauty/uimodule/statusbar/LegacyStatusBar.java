/*
 * Used below API 19: both calls are no-ops, so bar color and icons stay unchanged.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;

public class LegacyStatusBar extends BaseStatusBar {
    @Override
    public void setStatusBarColor(Activity activity, int color) {
    }

    @Override
    public void setStatusBarLightIcons(Activity activity, boolean isLight) {
    }

}
