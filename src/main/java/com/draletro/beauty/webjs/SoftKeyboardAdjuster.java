/*
 * Resizes an Activity's content view to the part of the window left visible, so the content stays
 * above a soft keyboard. A global layout listener compares the visible frame height with the last
 * one seen. On a change, it sets the content view's height and requests a new layout.
 */
package com.draletro.beauty.webjs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardAdjuster {
    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Call after the content view is set, since the constructor reads child 0 of
     * android.R.id.content and casts its layout params to FrameLayout.LayoutParams. The caller
     * needs no reference, because the registered listener holds the instance.
     */
    public static void attach(Activity activity) {
        new SoftKeyboardAdjuster(activity);
    }

    private SoftKeyboardAdjuster(Activity activity) {

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });

        contentLayoutParams = (FrameLayout.LayoutParams)
                contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // Comparing with the last height keeps the requestLayout below from starting an endless
        // chain of layout passes.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;

            // A hidden part larger than a quarter of the root height counts as a keyboard. With
            // root 2000 and visible 1200, 800 > 500, so the height becomes 1200. With visible
            // 1900, only 100 is hidden, so the height returns to 2000.
            if (heightDifference > (rootViewHeight / 4)) {
                contentLayoutParams.height = rootViewHeight - heightDifference;
            } else {
                contentLayoutParams.height = rootViewHeight;
            }

            contentView.requestLayout();

            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
