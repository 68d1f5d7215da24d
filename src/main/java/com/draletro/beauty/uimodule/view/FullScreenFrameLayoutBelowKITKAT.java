/*
 * A FrameLayout whose fitSystemWindows keeps only the bottom inset from KitKat onward, with no
 * upper version limit. It saves the left, top and right values into savedInsets and zeroes them
 * before the base class applies the Rect. Below KitKat the insets pass through unchanged.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FullScreenFrameLayoutBelowKITKAT extends FrameLayout {

    private int[] savedInsets = new int[4];

    public FullScreenFrameLayoutBelowKITKAT(@NonNull Context context) {
        super(context);
    }

    public FullScreenFrameLayoutBelowKITKAT(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayoutBelowKITKAT(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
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
}
