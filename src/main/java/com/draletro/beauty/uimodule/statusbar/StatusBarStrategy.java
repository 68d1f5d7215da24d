/*
 * One implementation per platform level handles bar color and icons. color is a color resource id,
 * not a packed color value.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;

interface StatusBarStrategy {

    void setStatusBarColor(Activity activity, @ColorRes int color);

    void setStatusBarLightIcons(Activity activity, boolean isLight);

    void setLightMode();

    void setDarkMode();

    int getStatusBarHeight(Context context);
}
