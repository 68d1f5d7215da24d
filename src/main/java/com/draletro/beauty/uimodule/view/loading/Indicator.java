/*
 * An abstract Drawable that owns one paint and a lazily made list of ValueAnimators. The subclass
 * draws one frame and builds the animators, registering update listeners through
 * addUpdateListener. start puts those listeners back and starts the animators. stop removes every
 * listener and ends them. A bounds change throws away the animators and the listener map and
 * restarts if it was running, so the subclass builds them again for the new size.
 */
package com.draletro.beauty.uimodule.view.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A loading drawable: the subclass draws one frame with the shared paint and makes the value
 * animators that move it; start and stop run them.
 */
public abstract class Indicator extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Remembers each animator's listener so that start can attach it again after stop removed all
     * of them.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    @Override
    public void start() {
        if (animators == null) {
            // Built lazily on the first start, by which time the host has usually set the bounds.
            animators = onCreateAnimators();
        }
        // isRunning is true when any animator has started, so a second start while running does
        // nothing.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                // Removing first keeps the listener from being attached twice.
                animator.removeUpdateListener(listener);
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // This also drops listeners added straight to an animator, not through
            // addUpdateListener; start does not bring those back. end jumps each animator to its
            // final value.
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /** the animators are made again for the new size */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boolean running = isRunning();
        stop();
        // The map is emptied along with the animators, so the listeners have to be registered
        // again when the next start builds the animators.
        animators = null;
        updateListeners.clear();
        if (running) {
            start();
        }
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The drawable is reported as translucent whatever alpha the paint has.
        return PixelFormat.TRANSLUCENT;
    }
}
