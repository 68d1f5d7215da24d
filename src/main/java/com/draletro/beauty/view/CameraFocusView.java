/*
 * Draws a white ring at the last focus point, driven by a progress value that goes from 0 to 1
 * over 600 ms. Each focus call cancels any running animation, records the point and restarts
 * progress, and onDraw turns progress into the ring's size and opacity.
 */
package com.draletro.beauty.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the focus ring where the preview was tapped: it shrinks onto the point and then fades.
 */
public class CameraFocusView extends View {
    static final long ANIM_TIME_MS = 600;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float maxRadius;
    float focusX;
    float focusY;
    /**
     * Starting at 1 means nothing is drawn before the first focus.
     */
    float progress = 1f;
    ValueAnimator animator;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maxRadius = 40 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(0xFFFFFFFF);
    }

    public void showFocus(int x, int y) {
        startFocusAnim(x, y);
    }

    public void startFocusAnim(float x, float y) {
        focusX = x;
        focusY = y;
        // Cancelling first means a new tap restarts the ring instead of leaving an older animator
        // still writing progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_TIME_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 1f) {
            return;
        }
        // the first half shrinks the ring to two thirds, the second half fades it out
        float shrink = Math.min(1f, progress * 2);
        // Example with maxRadius 80 px: at progress 0.25 the radius is about 67 px at full alpha.
        // At 0.75 the radius is about 53 px and the alpha is 127.
        paint.setAlpha(progress < 0.5f ? 255 : (int) (255 * (1f - progress) * 2));
        canvas.drawCircle(focusX, focusY, maxRadius * (1f - shrink / 3f), paint);
    }
}
