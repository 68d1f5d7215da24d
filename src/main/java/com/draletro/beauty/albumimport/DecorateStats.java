/*
 * A custom View that draws a two-handle range selector: a bitmap marks each handle, lines join
 * their inner edges along the top and bottom, and the area outside the handles is shaded. Dragging
 * a handle moves it within clamps that keep a minimum span. Releasing reports the two inner edges
 * through OnMarkMoveListener, in the same form that setRange takes back. A TickTimer on the main
 * looper moves a play mark across the span to the fraction set by setCurrentPos. configure must
 * run before the first size change, because the right handle is laid out from markTime only at
 * that point or on resetPosition.
 */
package com.draletro.beauty.albumimport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.TickTimer;

public class DecorateStats extends View {

    public static int scaleDivisor = 5;
    public static int segmentWidth = MiscUtil.dpToPxApp(56);
    public static final int markHeight = MiscUtil.dpToPxApp(40);

    // 屏幕宽度去掉两侧边距后按 scaleDivisor 等分
    static {
        // The value is computed once when the class loads, so later changes to scaleDivisor do not
        // resize it. Example: on a 1080 px screen at density 3, the four 20dp margins total 240
        // px, giving (1080 - 240) / 5 = 168 px per segment.
        segmentWidth = (MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(20) * 4) / scaleDivisor;
    }

    private Context mContext;
    private int strokeWidth;
    private int handleWidth;
    /**
     * Handle positions are insets: leftOffset is the left handle's left edge measured from the
     * view's left, and rightOffset is the right handle's right edge measured from the view's
     * right. The inner edges are leftOffset + handleWidth and viewWidth - rightOffset -
     * handleWidth.
     */
    private float leftOffset;
    private float rightOffset;
    private int edgePadding = MiscUtil.dpToPxApp(20);

    /**
     * Copied from segmentWidth at construction; recalcPositions uses it as the pixel width of one
     * unit of markTime.
     */
    private int unitWidth;
    private float markTime = -1;  // 多少秒

    /**
     * -1 means there is no limit. Once recalcPositions sets it, clampRightX keeps the right handle
     * in place whenever the finger goes right of viewWidth - rightLimit.
     */
    private float rightLimit = -1;    // 右边offset能向左拖动的极限位置

    private int viewWidth;
    private int viewHeight;
    private final int verticalInset = MiscUtil.dpToPxApp(3);

    private Paint linePaint;
    private Bitmap leftBitmap;
    private Paint leftPaint;
    private Bitmap rightBitmap;
    private Paint rightPaint;
    private Bitmap markBitmap;
    private Paint markPaint;
    private Paint shadePaint;
    private float markX;

    boolean isLeftDragging = false;
    boolean isRightDragging = false;

    //回调
    private OnMarkMoveListener markMoveListener;

    private boolean isMarkVisible = true;
    private TickTimer playTimer;
    /**
     * In the non-fixed mode every recomputation multiplies by totalDuration / scaleDivisor, which
     * is integer division, so 10 / 5 gives 2 and 12 / 5 also gives 2.
     */
    private float playDuration = scaleDivisor * 1000;    //播放mark相当于, 毫秒
    private float currentPos;  //当前播放位置百分比

    private boolean isFixedDuration;
    public int totalDuration = 10;     //单位秒

    public DecorateStats(Context context) {
        this(context, null);
    }

    public DecorateStats(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The left handle starts at edgePadding and the mark starts at its inner edge. The right inset
     * stays 0 until layout, and the timer is created here but first started from onSizeChanged.
     */
    public DecorateStats(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        strokeWidth = MiscUtil.dpToPxApp(2);
        handleWidth = MiscUtil.dpToPxApp(20);
        leftOffset = edgePadding;
        unitWidth = segmentWidth;
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);

        leftBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.btn_seek_bar_left);
        leftPaint = new Paint();
        rightBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.btn_seek_bar_right);
        rightPaint = new Paint();
        markBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.btn_seek_bar_mark);
        markPaint = new Paint();
        shadePaint = new Paint();
        shadePaint.setColor(0xE6FFFFFF);
        markX = leftOffset + handleWidth;

        // -- 滚动视图定时器
        playTimer = new TickTimer(mContext.getMainLooper(), new TickTimer.TickListener() {
            @Override
            public void onTick() {
                // The mark follows currentPos only while it is below 1; at 1 or more the mark
                // stays where the last tick put it and no redraw is requested.
                if (currentPos < 1) {
                    markX = progressToX(currentPos);
                    invalidate();
                }
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth and viewHeight start at 0, so only the first size change records them and lays
        // out. Later resizes keep the old values.
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            initLayout();
        }
    }

    private void initLayout() {
        recalcPositions();
        playTimer.start(0, 16);
    }

    /**
     * Puts the left handle and the mark back to their starting places and reruns recalcPositions,
     * so the right handle follows the current markTime again.
     */
    public void resetPosition() {
        leftOffset = edgePadding;
        markX = leftOffset + handleWidth;
        recalcPositions();
        playTimer.start(0, 16);
    }

    /**
     * Takes the inner edges in view x, as passed to onMarkReleased, and converts them to insets.
     * The span in segments sets playDuration. Example: with start 100, end 436 and segmentWidth
     * 168 the span is 2 segments, which gives 2000 ms in fixed mode, or 2 × (10 / 5) × 1000 = 4000
     * ms with totalDuration 10.
     */
    public void setRange(float start, float end) {
        leftOffset = start - handleWidth;
        rightOffset = viewWidth - end - handleWidth;
        float duration = (end - start) / segmentWidth;
        if (isFixedDuration) {
            playDuration = duration * 1000;
        } else {
            playDuration = duration * (totalDuration / scaleDivisor) * 1000;
        }
        playTimer.start(0, 16);
    }

    public void startTimer() {
        if (playTimer != null) {
            playTimer.start(0,16);
        }
    }

    public void setCurrentPos(float currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * With markTime under 5, the right handle is placed so that the span between the inner edges
     * is markTime × unitWidth, and rightLimit is fixed there. If that would leave less than
     * edgePadding on the right, the handle is pinned at edgePadding and no limit is set. Example:
     * viewWidth 1000, leftOffset 60, handleWidth 60, unitWidth 168 and markTime 2 give 1000 - 60 -
     * 120 - 336 = 484.
     */
    private void recalcPositions() {
        if (markTime != -1) {
            if (markTime < 5) {
                float centerSpaceWidth = viewWidth - leftOffset - handleWidth * 2  - markTime * unitWidth;
                if (centerSpaceWidth < edgePadding) {
                    rightOffset = edgePadding;
                } else {
                    rightOffset = centerSpaceWidth;
                    rightLimit = rightOffset;
                }
            } else {
                rightOffset = edgePadding;
            }
        }
        if (isFixedDuration) {
            playDuration = markTime * 1000;
        } else {
            playDuration = markTime * 1000 * (totalDuration / scaleDivisor);
        }
    }

    /**
     * The shades are painted last, so where the mark lies outside the handles it is covered by the
     * mostly opaque white.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(leftBitmap, leftOffset, verticalInset, leftPaint);
        canvas.drawBitmap(rightBitmap, viewWidth - rightOffset - handleWidth, verticalInset, rightPaint);

        canvas.drawLine(leftOffset + handleWidth, verticalInset + strokeWidth / 2, viewWidth - rightOffset - handleWidth, verticalInset + strokeWidth / 2, linePaint);
        canvas.drawLine(leftOffset + handleWidth, viewHeight - verticalInset, viewWidth - rightOffset - handleWidth, viewHeight - verticalInset, linePaint);
        if (isMarkVisible) {
            canvas.drawBitmap(markBitmap, markX, 0.f, markPaint);
        }
        canvas.drawRect(0.f, verticalInset, leftOffset, viewHeight - verticalInset, shadePaint);
        canvas.drawRect(viewWidth - rightOffset, verticalInset, viewWidth, viewHeight - verticalInset, shadePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press claims the gesture only if it lands on a handle, and the left handle is tested
        // first. Later moves change only the handle chosen on that press. The drag flags change
        // only when a later press hits a handle.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchingLeft(event.getX(), event.getY())) {
                    isLeftDragging = true;
                    isRightDragging = false;
                    if (markMoveListener != null) {
                        markMoveListener.onMarkPressed();
                    }
                    return true;
                } else if (isTouchingRight(event.getX(), event.getY())) {
                    isRightDragging = true;
                    isLeftDragging = false;
                    if (markMoveListener != null) {
                        markMoveListener.onMarkPressed();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLeftDragging && !isRightDragging) {
                    leftOffset = clampLeftX((int) event.getX());
                    invalidate();
                    return true;
                } else if (isRightDragging && !isLeftDragging) {
                    rightOffset = clampRightX((int) event.getX());
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLeftDragging && !isRightDragging) {
                    if (markMoveListener != null) {
                        markMoveListener.onMarkReleased(leftOffset + handleWidth, viewWidth - handleWidth - rightOffset);
                    }
                    return true;
                } else if (isRightDragging && !isLeftDragging) {
                    if (markMoveListener != null) {
                        markMoveListener.onMarkReleased(leftOffset + handleWidth, viewWidth - handleWidth - rightOffset);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchingLeft(float touchX, float touchY) {
        return touchX <= (leftOffset + handleWidth) && touchX >= leftOffset
                && 0 <= touchY && touchY <= viewHeight;
    }

    private boolean isTouchingRight(float touchX, float touchY) {
        return touchX <= viewWidth - rightOffset && touchX >= viewWidth - rightOffset - handleWidth
                && 0 <= touchY && touchY <= viewHeight;
    }

    private float progressToX(float progress) {
        float widthValue = (viewWidth - rightOffset - handleWidth) - (leftOffset + handleWidth);
        return (leftOffset + handleWidth) + widthValue * progress;
    }

    /**
     * Returns the new leftOffset, with the finger's x as the handle's left edge. It is held
     * between edgePadding and a maximum that keeps the inner span at least segmentWidth in fixed
     * mode, or segmentWidth / 2 + 20 px otherwise. Example: with viewWidth 1000, rightOffset 60,
     * handleWidth 60 and segmentWidth 168 in fixed mode, the maximum is 1000 - 60 - 120 - 168 =
     * 652.
     */
    private float clampLeftX(int touchX) {
        float targetX = touchX;
        if (touchX < edgePadding) {
            targetX = edgePadding;
        } else if (touchX > viewWidth - rightOffset - handleWidth * 2 - (isFixedDuration ? segmentWidth : (segmentWidth/2 + 20))) {
            targetX = viewWidth - rightOffset - handleWidth * 2 - (isFixedDuration ? segmentWidth : (segmentWidth/2 + 20));
        }
        return targetX;
    }

    /**
     * Returns the new rightOffset, with the finger's x as the handle's right edge. Past rightLimit
     * the current inset is kept, so the handle stops instead of jumping, and past viewWidth -
     * edgePadding the inset is pinned at edgePadding. Too close to the left handle, the inset is
     * set to leave the same minimum span that clampLeftX keeps.
     */
    private float clampRightX(int touchX) {
        float targetRightOffset = 0;
        if (rightLimit != -1 && touchX > viewWidth - rightLimit) {
            targetRightOffset = rightOffset;
        } else if (touchX > viewWidth - edgePadding) {
            targetRightOffset = edgePadding;
        } else if (touchX < leftOffset + handleWidth*2 + (isFixedDuration ? segmentWidth : (segmentWidth/2 + 20))) {
            targetRightOffset = viewWidth - (leftOffset + handleWidth*2 + (isFixedDuration ? segmentWidth : (segmentWidth/2 + 20)));
        } else {
            targetRightOffset = viewWidth - touchX;
        }
        return targetRightOffset;
    }

    public void setOnMarkMoveListener(OnMarkMoveListener listener) {
        markMoveListener = listener;
    }

    /**
     * Stopping the timer also hides the mark, and starting it shows the mark; the view is redrawn
     * in both cases.
     */
    public void setPlaying(boolean isPlaying) {
        if (playTimer != null) {
            if (isPlaying) {
                playTimer.start(0, 16);
                isMarkVisible = true;
            } else {
                playTimer.stop();
                isMarkVisible = false;
            }
        }
        invalidate();
    }

    public void setPlayMarkDuration(float duration) {
        if (isFixedDuration) {
            playDuration = duration * 1000;
        } else {
            playDuration = duration * 1000 * (totalDuration / scaleDivisor);
        }
        playTimer.start(0, 16);
    }

    /**
     * The values are only stored: nothing is laid out or redrawn, so the right handle follows
     * markTime only at the next initLayout or resetPosition.
     */
    public void configure(float markTime, boolean isRealTimeDuration, int totalDuration) {
        this.markTime = markTime;
        this.isFixedDuration = isRealTimeDuration;
        this.totalDuration = totalDuration;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks so they no longer redraw the view after it leaves the window;
        // setPlaying, startTimer, setRange and setPlayMarkDuration start the timer again.
        if (playTimer != null) {
            playTimer.stop();
        }
    }

    /**
     * onMarkPressed fires when a press lands on either handle. onMarkReleased receives the left
     * and right inner edges in view x when a drag ends.
     */
    interface OnMarkMoveListener {
        void onMarkReleased(float position1, float position2);
        void onMarkPressed();
    }
}
