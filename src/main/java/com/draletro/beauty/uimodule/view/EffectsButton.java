/*
 * A Button that shrinks to 80% while a clickable press is held and, on each click, calls all three
 * callbacks of its listener in a fixed order. Each callback has an empty default, so a listener
 * overrides just the name it uses and the others do nothing.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Camera-screen button: it shrinks while pressed and tells its listener when it is clicked.
 */
public class EffectsButton extends Button {
    static final float PRESSED_SCALE = 0.8f;

    /** told when the button is clicked; a listener answers under any of these names */
    public interface EffectClickListener {
        /**
         * The empty default bodies let an implementer override any one of the three names.
         */
        default void onClickEffect() {
        }

        default void onEffectClick() {
        }

        default void onClickEffectButton() {
        }
    }

    public interface OnClickEffectButtonListener extends EffectClickListener {
    }

    EffectClickListener listener;

    public EffectsButton(Context context) {
        this(context, null);
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the button's only click listener; a later setOnClickListener call replaces it
        // and the effect callbacks stop.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickEffect();
                    listener.onEffectClick();
                    listener.onClickEffectButton();
                }
            }
        });
    }

    public void setOnClickEffectButtonListener(EffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable button keeps its size, but the event still reaches the superclass.
        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setScaleX(PRESSED_SCALE);
                    setScaleY(PRESSED_SCALE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setScaleX(1f);
                    setScaleY(1f);
                    break;
                default:
                    break;
            }
        }
        // Passing every event on keeps the normal click detection, which is what fires the
        // callbacks after the up.
        return super.onTouchEvent(event);
    }
}
