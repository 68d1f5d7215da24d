/*
 * Resets every transform property that an item animation can change back to its default, so a
 * reused view starts from its normal state.
 */
package com.draletro.beauty.gallery.ui.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * ViewProperty系数还原
 */
public final class ViewAnimUtils {
    public static void resetView(View view) {
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0f);
        // Pivots go back to the centre of the measured size, using integer division: a width of
        // 101 gives a pivot of 50.
        ViewCompat.setPivotY(view, (float) (view.getMeasuredHeight() / 2));
        ViewCompat.setPivotX(view, (float) (view.getMeasuredWidth() / 2));
        // Clears the listener and start delay on the view's animator so settings from an earlier
        // animation do not carry over.
        ViewCompat.animate(view)
                .setListener(null)
                .setStartDelay(0);
    }
}
