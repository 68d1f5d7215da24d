/*
 * A FrameLayout that keeps only the bottom system-window inset on Android 4.4. There it saves the
 * left, top and right values into savedInsets and zeroes them before the base class applies them.
 * fitSystemWindows covers the Rect path from KitKat, and onApplyWindowInsets covers the
 * WindowInsets path from KitKat Watch. From Lollipop on, both pass insets through unchanged. Both
 * methods are final so subclasses keep this behaviour.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FullScreenFrameLayout extends FrameLayout {

    private int[] savedInsets = new int[4];

    public FullScreenFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return super.fitSystemWindows(insets);

        // The Rect is changed in place, so the zeroed sides are what the base class sees and
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            savedInsets[0] = insets.left;
            savedInsets[1] = insets.top;
            savedInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return super.onApplyWindowInsets(insets);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            savedInsets[0] = insets.getSystemWindowInsetLeft();
            savedInsets[1] = insets.getSystemWindowInsetTop();
            savedInsets[2] = insets.getSystemWindowInsetRight();
            return super.onApplyWindowInsets(
                    insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        // Below KitKat Watch the base implementation is not called and the insets are returned as
        // given.
        return insets;
    }
}
