/*
 * Extends Scroller so that every startScroll call runs for the static scrollDuration, in
 * milliseconds, and any duration the caller passes is ignored. Scrolls driven through this
 * scroller therefore all take the same time.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    public static int scrollDuration = 500; // 毫秒, 数值越大滑动越慢

    public FixedDurationScroller(Context context) {
        super(context);
    }

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * Writes the static field, so the new duration applies to the next startScroll of every
     * instance, not only this one.
     */
    public void setScrollDuration(int duration) {
        FixedDurationScroller.scrollDuration = duration;
    }
}
