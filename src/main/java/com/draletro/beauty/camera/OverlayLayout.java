/*
 * A RelativeLayout with four empty protected hooks that subclasses can override: show and hide
 * animation start, input state change and open state change; this class never calls them itself.
 */
package com.draletro.beauty.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class OverlayLayout extends RelativeLayout {

    public OverlayLayout(Context context) { this(context, null); }

    public OverlayLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onShowAnimStart() {
    }

    protected void onHideAnimStart() {

    }

    protected void onInputStateChanged(boolean isInputing) {
    }

    protected void onLayoutStateChanged(boolean isOpened) {
    }
}
