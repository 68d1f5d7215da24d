/*
 * RelativeLayout whose flag, when set, makes onInterceptHoverEvent return true so hover events
 * stop at this layout instead of reaching its children. Touch interception is unchanged, since
 * only the hover method is overridden.
 */
package com.draletro.beauty.albumimport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptionRelativeLayout extends RelativeLayout {

    private boolean intercept;

    public InterceptionRelativeLayout(Context context) {
        super(context);
    }

    public InterceptionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect from the next hover event onward.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (intercept) {
            return true;
        }
        return super.onInterceptHoverEvent(event);
    }
}
