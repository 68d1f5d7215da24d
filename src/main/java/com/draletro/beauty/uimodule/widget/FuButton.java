/*
 * A button that fades when disabled: each setEnabled call also sets the alpha, 1 when enabled and
 * 0.4 when disabled, so the look always follows the state.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's text button; when disabled it is drawn faded.
 */
public class FuButton extends Button {
    static final float DISABLED_ALPHA = 0.4f;

    public FuButton(Context context) {
        this(context, null);
    }

    public FuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
