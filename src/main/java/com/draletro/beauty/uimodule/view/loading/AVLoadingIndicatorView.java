/*
 * Hosts an Indicator drawable sized to the padded area and keeps it running only while the view is
 * shown and attached to a window. Visibility changes, attach and setIndicator re-check this
 * through updateRunning. Detach always stops the indicator. By default it hosts a
 * BallPulseSyncIndicator.
 */
package com.draletro.beauty.uimodule.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading view: runs its indicator (two pulsing balls by default) while it is shown and stops it
 * once hidden or detached.
 */
public class AVLoadingIndicatorView extends View {
    Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicator(new BallPulseSyncIndicator());
    }

    public void setIndicator(Indicator d) {
        if (indicator != null) {
            indicator.stop();
            // Clearing the old drawable's callback means its later invalidations no longer reach
            // this view.
            indicator.setCallback(null);
        }
        indicator = d;
        // With this view as callback, the indicator's invalidateSelf redraws the view, which
        // verifyDrawable accepts.
        indicator.setCallback(this);
        // Before the first layout the width and height are 0, so the bounds stay empty until
        // onSizeChanged sets real ones.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        updateRunning();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public boolean isAnimating() {
        // The constructor always installs an indicator, so this is non-null unless setIndicator
        // was given null, which already throws at setCallback.
        return indicator.isRunning();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the indicator here lets its invalidation requests redraw this view.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    void updateRunning() {
        // isShown also requires every ancestor to be visible, so a hidden parent stops the
        // animation too.
        if (isShown() && isAttachedToWindow()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
