/*
 * Colors the status and navigation bars directly through the window on API 21 and later; the
 * light-icon method is left empty here.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class LollipopStatusBar extends BaseStatusBar {
    @Override
    public void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            throw new NullPointerException("context cannot be null!");
        }
        Window window = activity.getWindow();
        // Translucency is cleared and bar-background drawing is switched on, because the window
        // draws the status bar color only with that flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decorView = window.getDecorView();
        // Lets the layout extend under the status bar while keeping insets stable; this replaces
        // any earlier visibility flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.setStatusBarColor(ContextCompat.getColor(activity, color));
        // The navigation bar gets the same resolved color as the status bar.
        activity.getWindow().setNavigationBarColor(
                ContextCompat.getColor(activity, color));
    }

    @Override
    public void setStatusBarLightIcons(Activity activity, boolean isLight) {
        //亮色图标只支持6.0以上设置
    }
}
