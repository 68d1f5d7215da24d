/*
 * Status bar coloring for API 19, where the bar can only be made translucent. The content is
 * pushed down, and a plain colored view the height of the bar is laid over the gap.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatStatusBar extends BaseStatusBar {
    @Override
    public void setStatusBarColor(Activity activity, int color) {
        // A null activity fails here with this message instead of later at getWindow.
        if (activity == null) {
            throw new NullPointerException("context cannot be null!");
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Skipped for fullscreen windows, which show no status bar; the translucent flag is still
        // added.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            ViewGroup parent = (ViewGroup) window.findViewById(android.R.id.content);
            // Padding the first content child by the bar height keeps it from drawing under the
            // translucent bar.
            parent.getChildAt(0).setPadding(0, getStatusBarHeight(activity), 0, 0);
            View fakeView = new View(activity);
            fakeView.setBackgroundColor(ContextCompat.getColor(activity, color));
            // The added view sits at the top of the content frame over the padded strip. color is
            // a resource id and is resolved to a color here.
            window.addContentView(
                    fakeView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(activity)
                    )
            );
        }
    }

    /**
     * Does nothing on this platform level.
     */
    @Override
    public void setStatusBarLightIcons(Activity activity, boolean isLight) {
    }
}
