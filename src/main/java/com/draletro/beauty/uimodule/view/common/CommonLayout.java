/*
 * A RelativeLayout that dims its whole subtree to a pressed alpha on touch-down and restores full
 * opacity on up or cancel. It reads the pressed alpha from its own styled attribute, defaulting to
 * 0.5.
 */
package com.draletro.beauty.uimodule.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.UiResources;

public class CommonLayout extends RelativeLayout {
    float mNormalAlpha = 1.0f;
    float mDefaultPressAlpha = 0.5f;
    float mAlpha;


    public CommonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.CommonLayout, defStyleAttr, 0);
        // The press alpha is read from CommonLayout_pressAlpha. CommonButton reads a separately
        // named attribute, so each class must be styled with its own name.
        mAlpha = array.getFloat(UiResources.StyleableRes.CommonLayout_pressAlpha, mDefaultPressAlpha);
        array.recycle();

    }

    public CommonLayout(Context context) {
        this(context, null);
    }

    public CommonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            setAlpha(mAlpha);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setAlpha(mNormalAlpha);
        }

        // Returning the superclass result means the layout only consumes touches when it is
        // clickable or otherwise handles them itself.
        return super.onTouchEvent(event);
    }
}
