package com.draletro.beauty.gallery.ui.animation;

import android.support.v4.view.ac;
import android.view.View;

/**
 * ViewProperty系数还原
 */
public final class ViewAnimUtils {
    /**
     * Returns a view to its untransformed state: full alpha and scale, zero translation and
     * rotation, pivot at the centre.
     */
    public static void resetView(View view) {
        ac.p(view, 1f);
        ac.w(view, 1f);
        ac.v(view, 1f);
        ac.o(view, 0f);
        ac.n(view, 0f);
        ac.s(view, 0f);
        ac.u(view, 0f);
        ac.t(view, 0f);
        // Pivot uses integer halves of the measured size, so a 101-pixel height gives a pivot of
        // 50; an unmeasured view gets pivot 0.
        ac.y(view, (float) (view.getMeasuredHeight() / 2));
        ac.x(view, (float) (view.getMeasuredWidth() / 2));
        // Also clears the listener and start delay on the view's property animator so a reused
        // view does not inherit them.
        ac.aM(view)
                .d(null)
                .r(0);
    }
}
