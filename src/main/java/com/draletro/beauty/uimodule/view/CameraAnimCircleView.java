/*
 * Custom view playing a two-phase animation. First a ring starting at half the view's width
 * shrinks toward targetRadius while its stroke thickens and its color moves from srcColor to
 * desColor; then a bitmap grows from the center. Both animators share one update listener and one
 * end listener, which branch on state. The end of the scale phase starts the arrow phase, and the
 * end of the arrow phase clears running, calls the StatusListener and resets the drawing values
 * that onDraw reads.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.UiResources;

public class CameraAnimCircleView extends View {

    /**
     * Phase lengths in milliseconds.
     */
    private static final int DURATION_SCALE = 150;
    private static final int DURATION_ARROW = 50;
    private static final String TAG = "CameraAnimCircleView";

    private enum AnimState {
        circleScale, arrowShow
    }
    ;

    ValueAnimator scaleAnimator;
    ValueAnimator arrowAnimator;

    boolean running = false;

    private Bitmap innerBitmap;// 图片

    private int srcColor;
    private int desColor;
    private int strokeWidth;
    private int circleRadius;
    private int currentColor;

    private Paint circlePaint;
    private int srcStrokeWidth;
    // 圆心坐标
    private int centerX = 0;
    // 目标半径（动画完成时的半径）
    private int targetRadius;

    // 采用什么样的动画完成当前的整套动画执行
    private AnimState state = AnimState.circleScale;

    private int arrowSize;
    private RectF arrowRect;

    private Paint arrowPaint;

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (state == AnimState.circleScale) {
                float fraction = (Float) animation.getAnimatedValue();

                // Example with centerX 100, targetRadius 30, srcStrokeWidth 2: at 0.5 the stroke
                // is 2 + 14 = 16 and the outer radius 100 - 35 = 65. At 1 both are 30, so the ring
                // has closed into a filled disc of radius 30.
                strokeWidth = srcStrokeWidth + (int) ((targetRadius - srcStrokeWidth) * fraction);
                circleRadius = centerX - (int) ((centerX - targetRadius) * fraction);
                currentColor = MiscUtil.interpolateArgb(fraction, srcColor, desColor);
            } else {
                float fraction = (Float) animation.getAnimatedValue();
                // The bitmap's half-size grows to targetRadius, so at the end it covers the disc's
                // square.
                arrowSize = (int) (targetRadius * fraction);
            }
            invalidate();
        }
    };

    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // State is switched before the arrow animator starts, so its updates take the arrow
            // branch.
            if (state == AnimState.circleScale) {
                if (arrowAnimator != null) {
                    state = AnimState.arrowShow;
                    arrowAnimator.start();
                }
            } else {
                running = false;
                // end() is called before values return to their start.
                if (statusListener != null) {
                    statusListener.end();
                }
                reset();
            }
        }
    };
    private StatusListener statusListener;

    public CameraAnimCircleView(Context context) {
        this(context, null);
    }

    public CameraAnimCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraAnimCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.CameraAnimCircleView, defStyleAttr, 0);

        try {
            // width就是目标圆直径
            targetRadius = (int) (typedArray.getDimension(UiResources.StyleableRes.CameraAnimCircleView_desWidth, 0) / 2);
            srcColor = typedArray.getColor(UiResources.StyleableRes.CameraAnimCircleView_srcColor, Color.WHITE);
            desColor = typedArray.getColor(UiResources.StyleableRes.CameraAnimCircleView_desColor, Color.parseColor("#32DAC3"));
            srcStrokeWidth = (int) typedArray.getDimension(UiResources.StyleableRes.CameraAnimCircleView_srcOutCircleWidth, 1);

            Drawable drawable = typedArray.getDrawable(UiResources.StyleableRes.CameraAnimCircleView_imageInnerResource);
            if (drawable != null) {
                innerBitmap = MiscUtil.drawableToBitmap(drawable);
            } else {
                innerBitmap = BitmapFactory.decodeResource(getResources(), UiResources.DrawableRes.edit_ic_down);
            }

        } catch (Exception e){
            Logger.logException(TAG, e);

        }finally {
            typedArray.recycle();
        }
        initAnimators();


    }

    private void initAnimators() {
        // With a single value, the animated value runs from 0 to 1 and is used directly as the
        // fraction.
        scaleAnimator = ValueAnimator.ofFloat(1).setDuration(DURATION_SCALE);

        scaleAnimator.addUpdateListener(updateListener);
        scaleAnimator.addListener(animatorListener);

        arrowAnimator = ValueAnimator.ofFloat(1).setDuration(DURATION_ARROW);

        arrowAnimator.addUpdateListener(updateListener);
        arrowAnimator.addListener(animatorListener);

        circlePaint = new Paint();
        circlePaint.setColor(srcColor);


        arrowPaint = new Paint();

        arrowRect = new RectF(0,0,0,0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is unknown in the constructor, so drawing values are set on the first draw with
        // a width. centerX serves as both x and y of the center.
        if (centerX <= 0) {
            centerX = getWidth()/2;
            strokeWidth =srcStrokeWidth;
            circleRadius = centerX;
            currentColor = srcColor;
        }



        if (state == AnimState.circleScale ||state == AnimState.arrowShow ) {
            circlePaint.setColor(currentColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setAntiAlias(true);
            circlePaint.setStrokeWidth(strokeWidth);
            // The stroke is centered on the path, so the path is pulled in by half the stroke.
            // With radius 30 and stroke 30, the path sits at 15 and the paint covers 0 to 30.
            int radius = circleRadius - strokeWidth / 2;
            canvas.drawCircle(centerX, centerX, radius, circlePaint);
        }

        if (state == AnimState.arrowShow ) {
            if (arrowRect == null) {
                arrowRect = new RectF(centerX - arrowSize, centerX - arrowSize, centerX + arrowSize, centerX + arrowSize);
            } else {
                arrowRect.set(centerX - arrowSize, centerX - arrowSize, centerX + arrowSize, centerX + arrowSize);
            }

            canvas.drawBitmap(innerBitmap, null, arrowRect, arrowPaint);

        }


    }

    public void start() {
        // Calls during a run are ignored, so the phases cannot restart midway.
        if (running) return;

        if (scaleAnimator != null) {
            running = true;
            scaleAnimator.start();
        }
    }

    public void setStautsLinstener(StatusListener linstener) {
        this.statusListener = linstener;
    }

    /**
     * Triggers no redraw; the values show on the next draw.
     */
    private void reset() {
        strokeWidth =srcStrokeWidth;
        circleRadius = centerX;
        currentColor = srcColor;
        state = AnimState.circleScale;

    }

    public boolean isRunning() {
        return running;
    }

    public interface StatusListener {

        void end();

    }


}
