/*
 * A horizontal slider that draws a bar, a round thumb, an optional marker for a default value and
 * an optional label, and lets the user pick an integer level by tapping or dragging. The
 * constructors read the styled attributes, but the paints and geometry are built only on the first
 * size change, and drawing waits for that. Each level set by touch or animation goes through
 * clampLevel and is reported to an OnLevelChangeListener as a change, a stop and a touch end. In
 * two-way mode the shown number is the level minus 50, and the fill grows out from the
 * default-value marker. The fade methods animate the view's alpha, and setCanShow can block it
 * from becoming visible.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.uimodule.UiResources;

/**
 * 调整美颜信息
 */
public class FaceModeLevelAdjustBar extends View {

    public static final int DEFAULT_MAX_LEVEL = 500;

    /**
     * Compared in buildDrawingCache against width times height times four.
     */
    private static final long CACHE_AREA_LIMIT = 200 * 4 * 1024 * 1024L;


    int startLevel;
    int viewWidth;
    int viewHeight;
    int defaultColor; //全局默认颜色

    int centerY;
    float unitWidth;
    Paint barPaint, sliderPaint, indicatorPaint, textPaint;
    Paint circleDotPaint;

    Paint hintPaint;
    boolean isPostProgress;
    private OnLevelChangeListener levelListener;
    int barTop, barBottom;
    /**
     * With minLevel this is the range clampLevel enforces. It is also the divisor that turns the
     * usable width into unitWidth.
     */
    int maxLevel = 100;
    int minLevel = 0;
    int defaultLineWidth = MiscUtil.dpToPxApp(2);
    int defaultSliderRadius = MiscUtil.dpToPxApp(10);
    int indicatorRadius = MiscUtil.dpToPxApp(2);
    /**
     * The thumb radius plus a margin is kept free at each end, so the thumb never runs past the
     * view edge at level 0 or at maxLevel.
     */
    int paddingStart = defaultSliderRadius + MiscUtil.dpToPxApp(3);
    int defaultStep = 1;
    int level;

    public final static int NO_COLOR = -1;
    int shadowColor;
    private int circleDotColor;

    float downX;
    boolean enabled = true;
    boolean initialized = false;
    Context mContext;

    Rect textBounds = new Rect();
    int hintBarColor;
    private int paintBarColor;
    private int textColor;
    private float textSize;
    private float spacing;
    private float sliderRadius;
    private float lineWidth;
    private boolean showFlag = false;
    private int circleColor;
    private int defaultCircleColor;
    private int defaultValue = 80;
    private float textRightMargin = 0;
    private int step;
    private boolean shadowMode;
    private int dotRadius;

    private final int twoWayCenter = DEFAULT_MAX_LEVEL / 10; //双向调节的中点
    private final int halfPaddingStart = paddingStart / 2;  //美颜调节条左右滑动的最大边界

    private final int textOffsetY = MiscUtil.dpToPxApp(20); //文字起始绘制的点
    private int textOffset = textOffsetY;
    private boolean twoWayMode = false;
    /**
     * Has the same value, 50, as twoWayCenter. toDisplayLevel and onDraw write it out again as
     * DEFAULT_MAX_LEVEL / 10.
     */
    private final int centerLevel = DEFAULT_MAX_LEVEL / 10;

    String displayText;
    private boolean canShow = true;

    //======= begin constructor ============
    public FaceModeLevelAdjustBar(Context context) {
        super(context);
        mContext = context;
        initAttributes(context, null);
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttributes(context, attrs);
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttributes(context, attrs);
    }
    //======= end constructor ============


    private String text = null;
    private boolean textVisible = false;

    /**
     * Without an AttributeSet only defaultColor is set. Every other field keeps its declared
     * default: step stays 0, shadowMode false, text null and circleDotPaint unset.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        defaultColor = ContextCompat.getColor(mContext, UiResources.ColorRes.white);
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, UiResources.Styleable.FaceModeLevelAdjustBar);
        text = a.getString(UiResources.Styleable.FaceModeLevelAdjustBar_text);
        if (text == null) {
            text = "";
        }

        textColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_textColor, NO_COLOR);
        circleDotColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_circleDotColor, 0);
        textSize = a.getDimension(UiResources.Styleable.FaceModeLevelAdjustBar_textSize, MiscUtil.dpToPxApp(13));
        paintBarColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_paintBarColor, defaultColor);
        hintBarColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_paintHintBarColor, ContextCompat.getColor(mContext, UiResources.ColorRes.white_forty_percent));
        circleColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_CircleColor, defaultColor);
        spacing = a.getDimension(UiResources.Styleable.FaceModeLevelAdjustBar_spacing, 10);
        sliderRadius = a.getDimension(UiResources.Styleable.FaceModeLevelAdjustBar_sliderRadius, defaultSliderRadius);
        lineWidth = a.getDimension(UiResources.Styleable.FaceModeLevelAdjustBar_lineWidth, defaultLineWidth);
        defaultCircleColor = a.getColor(UiResources.Styleable.FaceModeLevelAdjustBar_defaultCircle, defaultColor);
        showFlag = a.getBoolean(UiResources.Styleable.FaceModeLevelAdjustBar_showFlag, false);
        textRightMargin = a.getDimension(UiResources.Styleable.FaceModeLevelAdjustBar_textRightMargin, 0);
        // A step of 0 or 1 turns off snapping in clampLevel, so roundToStep never divides by zero.
        step = a.getInt(UiResources.Styleable.FaceModeLevelAdjustBar_step, defaultStep);
        shadowMode = a.getBoolean(UiResources.Styleable.FaceModeLevelAdjustBar_shadow_mode, true);
        dotRadius = MiscUtil.dpToPxApp(2.5f);
        circleDotPaint = new Paint();
        circleDotPaint.setStyle(Paint.Style.FILL);
        circleDotPaint.setAntiAlias(true);
        circleDotPaint.setColor(circleDotColor);
    }

    /**
     * Runs once, from the first onSizeChanged, because it needs the measured size. It also sets
     * initialized, and onDraw draws nothing until then.
     */
    void initPaints() {
        centerY = viewHeight * 2 / 3;
        barTop = centerY - MiscUtil.dpToPxApp(3);
        barBottom = centerY + MiscUtil.dpToPxApp(3);
        // Pixels per level. For example, a width of 1000 and a paddingStart of 40 give (1000 - 80)
        // / 100 = 9.2.
        unitWidth = (float) (viewWidth - paddingStart * 2) / maxLevel;
        // A software layer makes the shadow layers set below on the bar and circle paints draw,
        // not only the one on the text paint.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowColor = 0x40000000;
        barPaint = new Paint();
        barPaint.setColor(paintBarColor);
        barPaint.setStrokeWidth(lineWidth);
        barPaint.setStyle(Paint.Style.FILL);
        if (shadowMode) {
            barPaint.setShadowLayer(MiscUtil.dpToPxApp(1), 0, 0, 0x40000000);
        }
        barPaint.setAntiAlias(true);

        hintPaint = new Paint();
        hintPaint.setColor(hintBarColor);
        hintPaint.setStrokeWidth(defaultLineWidth);
        hintPaint.setAntiAlias(true);
        hintPaint.setStyle(Paint.Style.FILL);
        if (shadowMode) {
            hintPaint.setShadowLayer(MiscUtil.dpToPxApp(1), 0, 0, 0x40000000);
        }

        sliderPaint = new Paint();
        sliderPaint.setColor(circleColor);
        sliderPaint.setAntiAlias(true);
        sliderPaint.setStyle(Paint.Style.FILL);
        if (shadowMode) {
            sliderPaint.setShadowLayer(MiscUtil.dpToPxApp(3), 0, 0, shadowColor);
        }

        indicatorPaint = new Paint();
        indicatorPaint.setColor(defaultCircleColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        if (shadowMode) {
            textPaint.setShadowLayer(MiscUtil.dpToPxApp(3), 0, 0, shadowColor);
        }

        // Overwrites any level set before the first size change, so setFaceModelLevel only takes
        // effect once layout has run.
        level = 50;
        initialized = true;
        invalidate();
    }

    /**
     * Creates circleDotPaint here when the view was built without an AttributeSet.
     */
    public void setCircleDotColor(int circleDotColor) {
        if (circleDotPaint == null) {
            circleDotPaint = new Paint();
            circleDotPaint.setStyle(Paint.Style.FILL);
            circleDotPaint.setAntiAlias(true);
        }
        circleDotPaint.setColor(this.circleDotColor = circleDotColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        // The thumb's offset from paddingStart. Both the fill length and the label position are
        // measured from it.
        float adjustBarSlider = level * unitWidth;
        canvas.drawLine(halfPaddingStart, centerY, viewWidth - halfPaddingStart, centerY, hintPaint);
        if (twoWayMode) {
            // The fill starts at the default-value marker and reaches past it by the level's
            // distance from 50, so it is drawn leftward when the level is below 50. For example,
            // level 30 gives -20 units.
            canvas.drawLine(paddingStart + defaultValue * unitWidth, centerY, paddingStart + defaultValue * unitWidth + (adjustBarSlider - unitWidth * (DEFAULT_MAX_LEVEL / 10)), centerY, barPaint);
        } else {
            canvas.drawLine(halfPaddingStart, centerY, halfPaddingStart + adjustBarSlider, centerY, barPaint);
        }

        canvas.drawCircle(paddingStart + adjustBarSlider, centerY, sliderRadius, sliderPaint);

        // The marker is drawn only for values 0 to 100. At 0 it uses a fixed x just inside the
        // left edge, not the computed position.
        if (showFlag && defaultValue >= 0 && defaultValue <= 100) {
            if (defaultValue == 0) {
                canvas.drawCircle(defaultSliderRadius - MiscUtil.dpToPxApp(3), centerY, indicatorRadius, indicatorPaint);
            } else {
                canvas.drawCircle(paddingStart + defaultValue * unitWidth, centerY, indicatorRadius, indicatorPaint);
            }
        }

        // A color of 0 counts as "no dot". Any other color draws a small dot centered on the
        // thumb.
        if (circleDotColor != 0)
            canvas.drawCircle(paddingStart + adjustBarSlider, centerY, dotRadius, circleDotPaint);

        displayText = text + " " + toDisplayLevel(level);
        if (textVisible) {
            textPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            // The label is centered over the thumb by its measured width, moved left by
            // textRightMargin, and its baseline sits textOffsetY above the bar.
            canvas.drawText(displayText, halfPaddingStart + adjustBarSlider - textBounds.width() / 2 - textRightMargin, centerY - textOffsetY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is disabled during animateLevel. While disabled, events are still consumed but
        // ignored.
        if (!enabled) {
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                startLevel = level;
                // Marks a press that lands away from the thumb, so that ACTION_UP can treat it as
                // a tap-to-jump.
                isPostProgress = !isTouchOnThumb(event.getX(), event.getY());
                downX = event.getX();

                // The level jumps to the touched point at once. startLevel moves with it, so later
                // moves are relative to the new level.
                int clampLevel = clampLevel((int) ((downX - paddingStart) / unitWidth));
                if (level != clampLevel) {
                    level = clampLevel;
                    startLevel = clampLevel;
                    if (levelListener != null)
                        levelListener.onLevelChanged(level);
                    invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                // Dragging is relative to the press: with unitWidth 9.2, a 46 px move adds 5
                // levels to startLevel. Partial units are truncated toward zero.
                int clampLevel = clampLevel(startLevel + (int) ((newX - downX) / unitWidth));
                if (levelListener != null && level != clampLevel) {
                    level = clampLevel;
                    levelListener.onLevelChanged(level);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (levelListener != null)
                    levelListener.onLevelStop(level);
                break;

            case MotionEvent.ACTION_UP:
                startTextFadeOut();
                float changeX = event.getX();
                // Counts as a tap only if the press started off the thumb and the finger moved 3
                // dp or less. Otherwise the drag simply ends with onLevelStop.
                if (isPostProgress && Math.abs(changeX - downX) <= MiscUtil.dpToPxApp(3)) {
                    // a tap away from the thumb jumps to the tapped level
                    clampLevel = clampLevel((int) ((changeX - paddingStart) / unitWidth));
                    if (levelListener != null) {
                        level = clampLevel;
                        levelListener.onLevelChanged(clampLevel);
                        levelListener.onLevelStop(clampLevel);
                    }
                    animateLevel(level, clampLevel);
                } else {
                    if (levelListener != null) {
                        levelListener.onLevelStop(level);
                    }
                }
                break;
        }

        // Runs after every event handled while enabled, including each move, and not only on
        // release.
        if (levelListener != null)
            levelListener.onLevelTouchEnd();
        return true;
    }

    /**
     * Fades the label's alpha from 255 to 0 over 500 ms. When the fade ends or is cancelled, the
     * label is hidden and alpha goes back to 255, so the next setTextVisible shows it fully
     * opaque.
     */
    private void startTextFadeOut() {
        ValueAnimator waitBar = ValueAnimator.ofFloat(1.0f, 0.0f);
        waitBar.setDuration(500);
        waitBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                if (textPaint != null)
                    textPaint.setAlpha((int) (curValue * 255));
                invalidate();
            }
        });
        waitBar.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setTextVisible(View.INVISIBLE);
                if (textPaint != null)
                    textPaint.setAlpha(255);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setTextVisible(View.INVISIBLE);
                if (textPaint != null)
                    textPaint.setAlpha(255);
                super.onAnimationEnd(animation);
            }
        });
        waitBar.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change initializes. Later resizes keep the original viewWidth,
        // viewHeight and unitWidth.
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            initPaints();
        }
    }

    /**
     * Touch stays blocked from the start of this 50 ms animation until it ends.
     */
    void animateLevel(int start, int end) {
        enabled = false;
        ValueAnimator valueAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnim.setTarget(this);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                // Interpolates between start and end, truncating and clamping each frame. When
                // start equals end, the level just holds that value.
                level = clampLevel((int) (start + (end - start) * curValue));
                invalidate();
            }
        });
        valueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                enabled = true;
                super.onAnimationEnd(animation);
            }
        });
        valueAnim.setDuration(50);
        valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnim.start();
    }

    /**
     * Snaps to the step first, then bounds the result. With step 5, 102 rounds to 100, and with
     * the default range -3 becomes 0.
     */
    int clampLevel(int curLevel) {
        if (step > 1) {
            curLevel = roundToStep(curLevel);
        }
        if (curLevel > maxLevel) {
            return maxLevel;
        }
        if (curLevel < minLevel) {
            return minLevel;
        }
        return curLevel;
    }

    int toDisplayLevel(int level) {
        // For example, level 80 shows as 30 and level 20 as -30.
        return twoWayMode ? level - DEFAULT_MAX_LEVEL / 10 : level;
    }


    boolean isTouchOnThumb(float curX, float curY) {
        // The hit box is a square extending 2.5 slider radii on each side of the thumb center, so
        // it is larger than the drawn thumb.
        if (Math.abs(curX - (paddingStart + level * unitWidth)) <= 2.5 * defaultSliderRadius) {
            if (Math.abs(curY - centerY) <= 2.5 * defaultSliderRadius) {
                return true;
            }
        }
        return false;
    }

    int roundToStep(int level) {
        // Rounds half up to the nearest multiple. With step 5, 12 has remainder 2 (below 2.5) and
        // gives 10, while 13 has remainder 3 and gives 15.
        return level % step >= step / 2.0f ? (level / step + 1) * step : level / step * step;
    }

    public void setLevelHint(boolean show, int value) {
        this.showFlag = show;
        this.defaultValue = value;
        // Changing the hint also starts the label fade-out.
        startTextFadeOut();
        postInvalidate();
    }

    /**
     * Goes through animateLevel so the value is clamped and redrawn; touch is blocked for the
     * length of the animation.
     */
    public void setFaceModelLevel(int value) {
        level = value;
        animateLevel(level, level);
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        levelListener = listener;
    }

    public void setTextVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            textVisible = true;
        } else {
            textVisible = false;
        }

        invalidate();
    }

    public void fadeOut() {
        // setVisibility(INVISIBLE) runs right after the alpha animation starts, not when it ends.
        if (getVisibility() == View.INVISIBLE) {
            return;
        }
        // make sure cancel previous animation
        clearAnimation();
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0f);
        objAnim.setDuration(200);
        objAnim.start();
        setVisibility(View.INVISIBLE);
    }

    public void fadeIn() {
        if (getVisibility() == View.VISIBLE && getAlpha() == 1.0f) {
            return;
        }
        // make sure cancel previous animation
        clearAnimation();
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1f);
        objAnim.setDuration(200);
        objAnim.start();
        setVisibility(View.VISIBLE);
    }

    public void fadeToHalf() {
        if (getVisibility() == View.INVISIBLE) {
            return;
        }
        // Dims to half alpha but keeps the view visible. Nothing happens when the view is already
        // invisible.
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.5f);
        objAnim.setDuration(200);
        objAnim.start();
        setVisibility(View.VISIBLE);
    }

    /** the looks page's name for setLevelHint */
    public void setDefaultLevel(boolean show, int value) {
        setLevelHint(show, value);
    }

    /** draws the bar again with its current level */
    public void refreshDisplay() {
        postInvalidate();
    }

    public void setDefaultValue(int value) {
        defaultValue = value;
        postInvalidate();
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        // The long cast keeps width times height times four from overflowing int. Below Android M,
        // the cache is skipped when this product reaches the limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || getWidth() * (long) getHeight() * 4 < CACHE_AREA_LIMIT) {
            super.buildDrawingCache(autoScale);
        }
    }

    @Override
    public void buildDrawingCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || getWidth() * (long) getHeight() * 4 < CACHE_AREA_LIMIT) {
            super.buildDrawingCache();
        }
    }

    public interface OnLevelChangeListener {
        public void onLevelChanged(int level);

        public void onLevelStop(int level);

        public void onLevelTouchEnd();

    }

    public void setIsTwoWayMode(boolean mode) {
        this.twoWayMode = mode;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    @Override
    public void setVisibility(int visibility) {
        // While canShow is false, requests to become VISIBLE are dropped, so fadeIn and fadeToHalf
        // change only the alpha.
        if (!canShow && visibility == View.VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
    }

}
