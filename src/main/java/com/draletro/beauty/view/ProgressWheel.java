/*
 * Draws a circular countdown: a filled inner circle, a rim, an arc whose sweep follows the time
 * left in the current segment, and the total seconds left as centered text. setTimes supplies the
 * segment start, its length and the whole duration. Each onDraw recomputes the time left from the
 * clock and invalidates again until it reaches zero or the wheel is paused. pause freezes the time
 * left, and resume moves startTime back so the countdown continues from the same point. onMeasure
 * keeps the view square, and onSizeChanged recomputes the drawing rectangles from the final size.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件名 ProgressWheel
 */
public class ProgressWheel extends View {
    String TAG = "ProgressWheel";

    private int layout_height = 0;
    private int layout_width = 0;

    /**
     * Used as the fixed sweep, in degrees, of the arc drawn while isSpinning is set.
     */
    private int barLength = 60;
    private int barWidth = 20;// 进度条的宽度
    private int rimWidth = 20;// 圆圈的宽度
    /**
     * The text size is picked by how many digits the seconds value has: 18dp for one digit, 15dp
     * for two, 12dp for three, and 10dp for the overflow text.
     */
    private int textSize = MiscUtil.dpToPxApp(18);
    private int textSizeLarge = MiscUtil.dpToPxApp(15);
    private int textSizeMedium = MiscUtil.dpToPxApp(12);
    private int textSizeSmall = MiscUtil.dpToPxApp(10);
    private float contourSize = 0;

    // Padding (with defaults)
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    // Colors (with defaults)
    private int barColor = Color.WHITE;// 进度条的颜色
    private int contourColor = 0xAA000000;
    private int circleColor = 0x4C000000;
    private int rimColor = 0x4C000000;// 圆形的颜色
    private int textColor = Color.WHITE;// 文字显示部分的颜色

    // Paints
    private Paint barPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint textPaintTwoDigit = new Paint();
    private Paint textPaintThreeDigit = new Paint();
    private Paint textPaintOverflow = new Paint();
    /**
     * Keyed by text length. Any length without an entry falls back to the overflow paint and the
     * text "999+".
     */
    private Map<Integer, Paint> paintByLength = new HashMap<Integer, Paint>() {
        {
            put(1, textPaint);
            put(2, textPaintTwoDigit);
            put(3, textPaintThreeDigit);
        }
    };

    // Rectangles
    private RectF circleBounds = new RectF();
    private RectF contourBounds = new RectF();

    // Animation
    // The number of degrees to advance the progress bar per animation step
    private int spinSpeed = 2;
    // The length of time in milliseconds to pause between each animation step
    private int delayMillis = 0;

    /**
     * Arc sweep in degrees, from 0 to 360, recomputed from the time left on every draw.
     */
    private int progress = 0;// 里面进度条的比例
    boolean isSpinning = false;// 进度条是否在动
    /**
     * totalTime is the whole countdown, startTime is the clock time at which the current segment
     * began, lastTime is the segment's length, and leftTime is what remains of that segment, all
     * in milliseconds.
     */
    private long totalTime;
    private long leftTime = 0;
    private long startTime;
    private long lastTime;

    private String text;

    private boolean paused = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * With lastTime at zero, the next onDraw draws nothing. This method does not invalidate, so
     * the old frame stays until something else triggers a redraw.
     */
    public void reset() {
        leftTime = 0;
        totalTime = 0;
        startTime = 0;
        lastTime = 0;
    }

    /**
     * startTimeMillis must use the same clock as MiscUtil.getCurrentTimeMillis, since onDraw
     * subtracts the current time from it. Any pause is cleared.
     */
    public void setTimes(long totTimeMillis, long startTimeMillis, long lastTimeMillis) {
        Logger.d(TAG, "set start time " + "totTimeMillis:" + totTimeMillis + "|startTimeMillis:"
                + startTimeMillis + "|lastTimeMillis:" + lastTimeMillis);
        totalTime = totTimeMillis;
        startTime = startTimeMillis;
        lastTime = lastTimeMillis;
        paused = false;
        invalidate();
    }

    public void setTotalTime(long totalTimeMillis) {
        totalTime = totalTimeMillis;
        invalidate();
        Logger.d(TAG, "setTotalTime:" + totalTimeMillis);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load the styled attributes and set their properties
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressWheel);
        parseAttributes(attributes);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        int newWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int newHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        if (newWidth > newHeight) {
            newWidth = newHeight;
        }

        setMeasuredDimension(newWidth + getPaddingLeft() + getPaddingRight(),
                newWidth + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Share the dimensions
        layout_width = width;
        layout_height = height;

        // Bounds depend on the final size and padding, so they are rebuilt on every size change
        // before redrawing.
        updateBounds();

        invalidate();
   }

    private void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);
        setupTextPaints();
    }

    private void setupTextPaints() {
        setupPaint(textPaint, textSize);
        setupPaint(textPaintTwoDigit, textSizeLarge);
        setupPaint(textPaintThreeDigit, textSizeMedium);
        setupPaint(textPaintOverflow, textSizeSmall);
    }

    private void setupPaint(Paint paint, int textSize) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Spare space on the longer axis is split evenly to center the circle. For a 200x200 view with
     * no padding, barWidth 20, rimWidth 20 and contourSize 0, circleBounds spans 20 to 180 and
     * contourBounds spans 30 to 170.
     */
    private void updateBounds() {
        int minValue = Math.min(layout_width, layout_height);

        int xOffset = layout_width - minValue;
        int yOffset = layout_height - minValue;

        paddingTop = this.getPaddingTop() + (yOffset / 2);
        paddingBottom = this.getPaddingBottom() + (yOffset / 2);

        paddingLeft = this.getPaddingLeft() + (xOffset / 2);
        paddingRight = this.getPaddingRight() + (xOffset / 2);

        int width = getWidth();
        int height = getHeight();

        circleBounds = new RectF(paddingLeft + barWidth,
                paddingTop + barWidth,
                width - paddingRight - barWidth,
                height - paddingBottom - barWidth);

        contourBounds = new RectF(circleBounds.left + rimWidth / 2.0f + contourSize / 2.0f,
                circleBounds.top + rimWidth / 2.0f + contourSize / 2.0f,
                circleBounds.right - rimWidth / 2.0f - contourSize / 2.0f,
                circleBounds.bottom - rimWidth / 2.0f - contourSize / 2.0f);
    }

    private void parseAttributes(TypedArray a) {
        barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);

        rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);

        // The spin speed is read as a dimension and truncated to whole degrees per step. A
        // negative delay below is raised to 0.
        spinSpeed = (int) a.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);

        delayMillis = a.getInteger(R.styleable.ProgressWheel_delayMillis, delayMillis);
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);

        barLength = (int) a.getDimension(R.styleable.ProgressWheel_wheelBarLength, barLength);
        Logger.d(TAG, "parseAttributes, barWidth:%d", barWidth);
        rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);

        circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);

        contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, contourColor);
        contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, contourSize);

        // Recycling releases the TypedArray, so every attribute must be read before this line.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setTimes gives a positive segment length, which also keeps the
        // division below from using zero.
        if (lastTime <= 0) {
            return;
        }

        // Draw the inner circle
        canvas.drawArc(contourBounds, 360, 360, false, circlePaint);

        // Draw the rim
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        long nowTime = MiscUtil.getCurrentTimeMillis();
        // Time left in the segment, clamped to the range from 0 to lastTime. While paused it
        // stays as it was last drawn.
        if (!paused) {
            leftTime = startTime + lastTime - nowTime;
        }
        if (leftTime < 0) {
            leftTime = 0;
        } else if (leftTime > lastTime) {
            leftTime = lastTime;
        }

        // Example: with lastTime 5000 and leftTime 1250, progress is 1250*360/5000 = 90 degrees.
        progress = (int) (leftTime * 360 / lastTime);
        // This is the total minus the time already played in the segment, rounded up to whole
        // seconds. For example, totalTime 12000, lastTime 5000 and leftTime 1250 give 8250ms, so
        // (8250+999)/1000 shows "9".
        int allLeftTime = (int) ((totalTime - (lastTime - leftTime)));

        text = String.valueOf((allLeftTime + 999) / 1000);

        Logger.d(TAG, "progress:" + progress + "|leftTime:" + leftTime + "|lastTimeMillis:" +
                lastTime + "|totalTime:" + totalTime + "|allLeftTime:" + allLeftTime);
        Paint paint;
        int textLength = text.length();

        // -90 degrees is the top of the circle. The countdown arc sweeps negatively, that is
        // counter-clockwise, by progress. The spinning arc has a fixed length and starts at an
        // angle that follows progress.
        if(isSpinning){
            canvas.drawArc(circleBounds, progress -90, barLength, false, barPaint);
        }else{
            canvas.drawArc(circleBounds, -90, -progress, false, barPaint);
        }

        paint = paintByLength.get(textLength);
        if (paint == null) {
            paint = textPaintOverflow;
            text = "999+";
        }
        // The baseline is set so the text's ascent-to-descent box is centered vertically, and half
        // the measured width is subtracted to center it horizontally.
        float textHeight = paint.descent() - paint.ascent();
        float verticalTextOffset = (textHeight / 2) - paint.descent();
        float horizontalTextOffset = paint.measureText(text) / 2.0f;
        canvas.drawText(text, getWidth() / 2 - horizontalTextOffset, getHeight() / 2 + verticalTextOffset, paint);

        // The self-invalidation loop ends when paused or when the segment has run out. A later
        // setTimes or resume starts it again.
        if (paused || leftTime <= 0) {
            return;
        }
        invalidate();

        if (isSpinning) {
            spin();
        }
    }

    private void spin() {
        progress += spinSpeed;

        if (progress > 360) {
            progress = 0;
        }
        // Schedules an extra frame after delayMillis. onDraw recalculates progress from the clock
        // first, so this increment takes effect only in how the spinning arc is drawn.
        postInvalidateDelayed(delayMillis);
    }

    private void setText(String text) {
        this.text = text;
    }

    public void pause() {
        if (paused) {
            return;
        }
        // Freezes the time left using the same clamp to 0..lastTime that onDraw applies. A second
        // call while paused is ignored.
        leftTime = Math.max(0, Math.min(lastTime, startTime + lastTime - MiscUtil.getCurrentTimeMillis()));
        paused = true;
        invalidate();
        Logger.d(TAG, "paused already played" + (lastTime - leftTime));
    }

    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        Logger.d(TAG, "resume already played" + (lastTime - leftTime));
        // Sets startTime back by the time already played, so startTime + lastTime - now equals the
        // saved leftTime. For example, with lastTime 5000 and leftTime 2000, startTime becomes now
        // - 3000 and the countdown resumes at 2000ms left.
        startTime = MiscUtil.getCurrentTimeMillis() - (lastTime - leftTime);


        Logger.d(TAG, "resume startTime" + startTime);
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Played time within the current segment, as of the last draw or pause.
     */
    public long getAlreadyPlayedTime(){
        Logger.d(TAG, "lastTimeMillis : " + lastTime + " leftTime:" + leftTime);
        return lastTime - leftTime;
    }
}
