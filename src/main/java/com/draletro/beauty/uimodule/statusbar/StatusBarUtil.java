/*
 * Static entry point that forwards every call to a single status bar strategy, chosen once by
 * platform level.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;

/**
 * 状态栏颜色修改工具类
 */
public class StatusBarUtil {
    private static StatusBarStrategy strategy;

    static {
        // Checked newest first, so each device gets the most capable strategy. API 22 gets
        // LollipopStatusBar; API 23 and up gets MarshmallowStatusBar, which extends it with light
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            strategy = new MarshmallowStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strategy = new LollipopStatusBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            strategy = new KitKatStatusBar();
        } else {
            strategy = new LegacyStatusBar();
        }
    }

    /**
     * The strategy's own light and dark mode methods do the work.
     */
    public static void setStatusBarMode(boolean isLightMode) {
        if (isLightMode) {
            strategy.setLightMode();
        } else {
            strategy.setDarkMode();
        }
    }

    /**
     * 设置状态栏底色颜色
     *
     * @param activity {@link Activity}
     * @param color    颜色资源ID
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int color) {
        // color must be a resource id. On the KitKat and Lollipop paths a null activity throws,
        // while below KitKat the call is ignored.
        strategy.setStatusBarColor(activity, color);
    }

    /**
     * 设置状态栏文字颜色及图标，是否为浅色风格，
     * 如果为"浅色风格"则会将文字及其图标变为深色，以适应"浅色"背景，反之亦然
     *
     * @param activity     {@link Activity}
     * @param isLightTheme 是否为浅色风格
     */
    public static void setStatusBarLightIcons(Activity activity, boolean isLightTheme) {
        strategy.setStatusBarLightIcons(activity, isLightTheme);
    }

    public static int getStatusBarHeight(Context context) {
        // The height comes from the selected strategy.
        return strategy.getStatusBarHeight(context);
    }


}
