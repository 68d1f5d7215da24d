package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

/**
 * Only from API 23 can status bar icons be made dark.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class MarshmallowStatusBar extends LollipopStatusBar {
    @Override
    public void setStatusBarLightIcons(Activity activity, boolean isLight) {
        // This replaces the whole flag set, so the layout flags from setStatusBarColor are
        // dropped; the light status bar flag is set only when isLight is true.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                isLight ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
