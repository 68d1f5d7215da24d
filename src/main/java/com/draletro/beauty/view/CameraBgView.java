/*
 * Draws black bars above and below a preview rectangle whose edges come from the ratio and the
 * view size. setCameraRatio moves the edges at once, while changeCameraRatio animates them over
 * 250 ms and calls the animation listener at the end. Both paths finish in onBarsChanged, which
 * redraws and reports the bottom bar height only when it differs from the last report. A size
 * change reapplies the current ratio, so the edges follow the real view size.
 */
package com.draletro.beauty.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bars around the camera preview. Ratio 0 is full screen (no bars), 1 is 4:3 and any other
 * value 1:1; a 4:3 or 1:1 preview starts below the top bar. Changing the ratio slides the bars
 * to the new preview rectangle and then tells the listener.
 */
public class CameraBgView extends View {
    static final long ANIM_TIME_MS = 250;
    static final int TOP_BAR_DP = 64;

    public interface CameraBgAnimListener {
        void onCameraBgAnimEnd();
    }

    public interface OnNegativeBarListener {
        void onNegativeBarChanged(int height);
    }

    final Paint paint = new Paint();
    CameraBgAnimListener animListener;
    OnNegativeBarListener negativeBarListener;
    int cameraRatio;
    float top;
    float bottom;
    /**
     * Reported heights are clamped to 0 or more, so -1 never matches one and the first report
     * always goes out.
     */
    int lastBottomHeight = -1;

    public CameraBgView(Context context) {
        this(context, null);
    }

    public CameraBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF000000);
    }

    public void setCameraBgAnimLsn(CameraBgAnimListener listener) {
        animListener = listener;
    }

    public void setOnNegativeBarListener(OnNegativeBarListener listener) {
        negativeBarListener = listener;
    }

    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        top = targetTop();
        bottom = targetBottom();
        onBarsChanged();
    }

    public void changeCameraRatio(int ratio) {
        cameraRatio = ratio;
        // The animation starts from the edges now drawn, not from the old ratio's targets, so the
        // bars do not jump when it begins.
        final float fromTop = top;
        final float fromBottom = bottom;
        final float toTop = targetTop();
        final float toBottom = targetBottom();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_TIME_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // This is a linear blend: at f = 0.5, a top moving from 0 to 192 px is drawn at 96
                // px.
                top = fromTop + (toTop - fromTop) * f;
                bottom = fromBottom + (toBottom - fromBottom) * f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the exact targets removes any gap left by the last update before the
                // listeners see the result.
                top = toTop;
                bottom = toBottom;
                onBarsChanged();
                if (animListener != null) {
                    animListener.onCameraBgAnimEnd();
                }
            }
        });
        animator.start();
    }

    /** height of the bar under the preview rectangle */
    public int getTargetRectBottomHeight() {
        // Example: a 2000 px tall view with the bottom edge at 1632 gives a 368 px bar. The result
        // is 0 when the preview reaches the bottom.
        return Math.max(0, screenHeight() - (int) targetBottom());
    }

    int screenWidth() {
        // Before layout the width is 0, so the display width is used instead; screenHeight falls
        // back the same way.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int screenHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    float targetTop() {
        // The top bar is 64 dp, which is 192 px at density 3.
        return cameraRatio == 0 ? 0 : TOP_BAR_DP * getResources().getDisplayMetrics().density;
    }

    float targetBottom() {
        if (cameraRatio == 0) {
            return screenHeight();
        }
        // Example at density 3 with a 1080 px width: 4:3 gives 192 + 1440 = 1632 and 1:1 gives 192
        // + 1080 = 1272. The min keeps the edge on screen.
        double heightRatio = cameraRatio == 1 ? 4 / 3.0 : 1.0;
        return Math.min(screenHeight(), targetTop() + (float) (screenWidth() * heightRatio));
    }

    void onBarsChanged() {
        invalidate();
        int bottomHeight = getTargetRectBottomHeight();
        if (bottomHeight != lastBottomHeight) {
            lastBottomHeight = bottomHeight;
            if (negativeBarListener != null) {
                negativeBarListener.onNegativeBarChanged(bottomHeight);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setCameraRatio(cameraRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), top, paint);
        // Nothing is drawn between top and bottom, so the preview shows through there.
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
    }
}
