/*
 * A button that dims while pressed. The constructor reads a pressed alpha from its styled
 * attributes, defaulting to 0.5. onTouchEvent switches between that value and full opacity before
 * passing the event on.
 */
package com.draletro.beauty.uimodule.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.draletro.beauty.uimodule.UiResources;

public class CommonButton extends AppCompatButton {
    float mNormalAlpha = 1.0f;
    float mDefaultPressAlpha = 0.5f;
    float mAlpha;

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes come from the XML attrs first and then the defStyleAttr theme style. The
        // TypedArray is recycled right after the single read.
        TypedArray array = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.CommonButton, defStyleAttr, 0);
        mAlpha = array.getFloat(UiResources.StyleableRes.CommonButton_pressFloat, mDefaultPressAlpha);
        array.recycle();

    }

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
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
        // The superclass still gets every event, so click handling and the pressed state work as
        // in a plain AppCompatButton.
        return super.onTouchEvent(event);
    }
}
