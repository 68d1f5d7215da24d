/*
 * Measures the status bar, display cutout and screen. It also sets an activity's window to draw
 * content behind a transparent status bar, with dark icons on request. applyTransparent is the
 * base step: init follows it with the light-icon choice, and the focus hooks repeat it when focus
 * returns. Each step ORs into or masks the decor view's current visibility flags, so flags set
 * elsewhere are kept.
 */
package com.lemon.faceu.common.io;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Status bar and screen facts, and the transparent / light status bar setups the screens use.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; 0 when the platform does
        // not define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height of the display cutout at the top of an activity's window; 0 without one. */
    public static int getNotchHeight(Context context) {
        // Only an Activity has a window to ask, and cutout insets exist from Android 9.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // Root insets are null until the decor view is attached, which also yields 0.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Lays the content out under a transparent status bar. */
    public static void applyTransparent(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when translucent status is cleared and the window
        // draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN places content under the status bar; LAYOUT_STABLE keeps the insets
        // the same when the bars hide and show.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setup(Activity activity) {
        applyTransparent(activity);
    }

    /** Sets up the status bar; light asks for dark icons. */
    public static void init(Activity activity, boolean light) {
        applyTransparent(activity);
        setLightStatusBar(activity, light);
    }

    /** Dark icons on a light status bar when light is true (Android 6 and later). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // With light false, only the light-status-bar bit is cleared, and the layout flags
            // from applyTransparent remain.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** The system drops the layout flags when the window loses focus; they are set again on focus. */
    public static void onFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            applyTransparent(activity);
        }
    }

    public static void updateOnFocus(Activity activity, boolean hasFocus) {
        onFocusChanged(activity, hasFocus);
    }
}
