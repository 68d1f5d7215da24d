/*
 * Provides an image button that dims to half opacity while pressed and returns to full opacity on
 * release, leaving click handling to the base view.
 */
package com.draletro.beauty.basic.filter.posture.c;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PostureTouchButton extends AppCompatImageView {

    public PostureTouchButton(Context context) {
        super(context);
        setupClickable();
    }

    public PostureTouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickable();
    }

    public PostureTouchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickable();
    }

    private void setupClickable() {
        // Being clickable makes the base onTouchEvent accept ACTION_DOWN, which this view needs in
        // order to keep receiving the ACTION_UP that restores opacity.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
