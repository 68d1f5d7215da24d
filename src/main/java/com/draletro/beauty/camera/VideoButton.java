/*
 * Draws and drives a round camera shutter button that tells a tap from a press-and-hold and shows
 * hold-to-record progress as an arc. onTouchEvent picks a behaviour from btnStatus and calls
 * startPress and finishPress; startPress starts a main-looper TickTimer. On each tick,
 * pressTimerCallback reads the time since pressStartTime, moves recordState from pressed to
 * recording to done, and updates radii, bounds and paints. onDraw paints those values. Colour
 * setters, lock/unlock and a camera-ratio EventBus listener change the same Paint objects, so the
 * next invalidate shows the change. ButtonListener gets the click, press and record callbacks.
 */
package com.draletro.beauty.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.CameraRatioChangeEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.uimodule.widget.AppToast;

/**
 * A fixed-size view whose visuals live in shared fields: fillRadius, currentRadius, strokeRadius,
 * ringBounds, sweepAngle and the paints. onDraw reads them, and the timer, reset paths and colour
 * setters write them.
 */
public class VideoButton extends View {
    static final String TAG = "VideoButton";


    /**
     * btnStatus (set from outside) and recordState (set inside) both use these values. btnStatus
     * also shares the integers 1 to 3 with MODE_TAP, MODE_HOLD and MODE_LOCKED, so onTouchEvent
     * and startPress read the same field against both sets.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_DONE = 3;
    /**
     * Milliseconds of recording after the 300 ms hold threshold that fill the whole arc; onTick
     * divides by duration.
     */
    public static final float DEFAULT_DURATION = 10000;
    public static final float SHORT_DURATION = 6000;

    /**
     * Callbacks the button relies on. Several paths call the listener with no null check, so one
     * must be set before touches reach the button.
     */
    public interface ButtonListener {
        void onClick();

        /**
         * Asked on ACTION_DOWN only when btnStatus is 0; returning true stops that down from
         * starting a press.
         */
        boolean shouldConsumePress();

        void onPressDown();

        void onRecordStarted();

        void onRecordStopped();

        void onPressFinished();
    }

    final static float FULL_CIRCLE_DEGREES = 360;

    /**
     * A hold shorter than this ends as a click; from this point onward each tick counts as
     * recording time.
     */
    final static long PRESS_THRESHOLD_MS = 300;

    final static int MODE_TAP = 1;
    final static int MODE_HOLD = 2;
    final static int MODE_LOCKED = 3;

    /**
     * Shadow blur in pixels, used for the ring shadow layer and to pull the shadow circle inward
     * by half this value.
     */
    int SHADOW_RADIUS = MiscUtil.dpToPxApp(3);
    final static int BUTTON_SIZE = MiscUtil.dpToPxApp(96);
    final static int RING_STROKE_WIDTH = MiscUtil.dpToPxApp(5);
    /**
     * Radius of the backdrop disc drawn first in onDraw; 0 hides it until a recording tick grows
     * it.
     */
    int fillRadius = 0;

    float centerX;
    float centerY;
    //半径
    float baseRadius;
    //长度
    int pulseRange;
    //正常半径
    float normalRadius;
    //按下时半径
    float pressedRadius;
    /**
     * Reused each frame to hold ringBounds shrunk by scale, so onDraw creates no new rectangle.
     */
    private RectF arcBounds;
    /**
     * Radius of the inner fill disc and the half-width of the square hit test in isInsideButton.
     */
    float currentRadius;
    /**
     * Outer edge of the ring: baseRadius plus half the stroke, plus the pulse while recording.
     */
    float strokeRadius;
    //从哪开始
    float startAngle;
    //转多少度
    float sweepAngle;
    //进度条
    Paint progressPaint;
    //绘制圆环
    Paint ringPaint;
    Paint ringShadowPaint;
    Paint fillPaint;
    Paint backgroundPaint;
    RectF ringBounds;

    //颜色
    int translucentColor;
    int deepTranslucentColor;
    int accentColor;
    int colorDark;
    int inactiveColor;
    int ringColor;
    int lockedRingColor;
    int shadowColor;
    int shallowTranslucentColor;
    int yellowColor;

    /**
     * Wall-clock start of the current press. onTick subtracts it from the current time for both
     * the record decision and the progress.
     */
    long pressStartTime;
    /**
     * Ticks every 16 ms on the main looper once started, so onTick can change paints and
     * invalidate directly.
     */
    TickTimer pressTimer;

    boolean touchEnabled = true;
    boolean videoEnabled = true;
    boolean ratioFull = true;

    ButtonListener listener;
    /**
     * Chosen from outside; selects how touches and startPress behave. See the value notes on the
     * state constants.
     */
    int btnStatus;
    /**
     * Press progress as seen by the timer. finishPress uses it to decide between onClick and
     * onRecordStopped.
     */
    int recordState;
    Context mContext;

    /**
     * Draw-time shrink factor for every circle and arc, about the centre; 1 draws at full size.
     */
    private float scale = 1.0f;

    /**
     * While true, reset and the fill-colour restores keep the locked colours, and ratio changes
     * skip their redraw.
     */
    private boolean locked = false;

    /**
     * Hold time for a full arc. Starts at DEFAULT_DURATION in every constructor and can be changed
     * with setDuration.
     */
    float duration;

    public VideoButton(Context context) {
        super(context);
        btnStatus = STATE_IDLE;
        duration = DEFAULT_DURATION;
        mContext = context;
        init();
    }

    public VideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        btnStatus = STATE_IDLE;
        duration = DEFAULT_DURATION;
        mContext = context;
        init();
    }

    public VideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        btnStatus = STATE_IDLE;
        duration = DEFAULT_DURATION;
        mContext = context;
        init();
    }

    public void setBtnStatus(int mode) {
        btnStatus = mode;
    }

    public void setVideoButtonLsn(ButtonListener listener) {
        this.listener = listener;
    }

    public void setVideoAble(boolean enabled) {
        videoEnabled = enabled;
    }

    public void setTouchAble(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Resolves colours, builds the five paints and sets the resting geometry. Every constructor
     * calls it after mContext is set, because every colour lookup uses mContext.
     */
    void init() {
        accentColor = ContextCompat.getColor(mContext, R.color.app_color);
        ringColor = ContextCompat.getColor(mContext, R.color.white);
        lockedRingColor = ContextCompat.getColor(mContext, R.color.white);
        colorDark = ContextCompat.getColor(mContext, R.color.black);
        yellowColor = ContextCompat.getColor(mContext, R.color.gif_yellow);
        inactiveColor = ContextCompat.getColor(mContext, R.color.white);
        translucentColor = ContextCompat.getColor(mContext, R.color.white_thirty_percent);
        shadowColor = ContextCompat.getColor(mContext, R.color.black_thirty_percent);
        shallowTranslucentColor = ContextCompat.getColor(mContext, R.color.circle_shallow_translucent_bg);
        deepTranslucentColor = ContextCompat.getColor(mContext, R.color.circle_deep_translucent_bg);

        progressPaint = new Paint();
        progressPaint.setColor(accentColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(RING_STROKE_WIDTH);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(RING_STROKE_WIDTH);
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(translucentColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(shallowTranslucentColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringShadowPaint = new Paint();
        ringShadowPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        ringShadowPaint.setStyle(Paint.Style.STROKE);
        ringShadowPaint.setStrokeWidth(MiscUtil.dpToPxApp(2.5f));
        ringShadowPaint.setAntiAlias(true);
        ringShadowPaint.setShadowLayer(SHADOW_RADIUS, 0, 0, shadowColor);

        // BUTTON_SIZE is an int, so the centre comes from integer division. The widest pulse, 37.5
        // + 7 + 2.5 dp = 47 dp, stays inside the 48 dp half-size.
        centerX = BUTTON_SIZE / 2;
        centerY = BUTTON_SIZE / 2;
        baseRadius = MiscUtil.dpToPxApp(37.5f);
        pulseRange = MiscUtil.dpToPxApp(7);
        normalRadius = MiscUtil.dpToPxApp(35);
        pressedRadius = MiscUtil.dpToPxApp(35);

        arcBounds = new RectF();

        currentRadius = normalRadius;
        // The ring stroke is centred on baseRadius, so its outer edge sits half a stroke further
        // out: 37.5 + 2.5 = 40 dp.
        strokeRadius = baseRadius + RING_STROKE_WIDTH / 2.0f;
        startAngle = 270;
        sweepAngle = 0;
        // The square that the full ring and the progress arc are drawn in; its width is 2 ×
        // baseRadius.
        ringBounds = new RectF(centerX - baseRadius, centerY - baseRadius, centerX + baseRadius, centerY + baseRadius);

        // The timer is built with pressTimerCallback, a field initializer. Field initializers run
        // before the constructor body calls init, so the callback already exists here.
        pressTimer = new TickTimer(Looper.getMainLooper(), pressTimerCallback);
        // Software layer so the shadow layer on ringShadowPaint renders on shapes, which hardware
        // acceleration on older API levels does not draw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, ringShadowPaint);
    }

    /**
     * Ring colour, shadow and fill follow camera-ratio events only between this call and
     * unregisterRatioListener.
     */
    public void registerRatioListener() {
        EventBus.getInstance().addListener("CameraRatioChangeEvent", cameraRatioListener);
    }

    public void unregisterRatioListener() {
        EventBus.getInstance().removeListener("CameraRatioChangeEvent", cameraRatioListener);
    }

    /**
     * Layers are drawn back to front: backdrop disc, fill disc, shadow circle, full ring, then the
     * progress arc on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //填充
        canvas.drawCircle(centerX, centerY, fillRadius * scale, backgroundPaint);
        //填充器，用来填充颜色
        canvas.drawCircle(centerX, centerY, currentRadius * scale, fillPaint);
        // draw outer ring
        //阴影
        canvas.drawCircle(centerX, centerY, (strokeRadius - SHADOW_RADIUS / 2) * scale, ringShadowPaint);
        // Shrinks ringBounds about its centre by scale. For example, a 75 dp wide ring at scale
        // 0.8 is pulled in by 7.5 dp on each side.
        arcBounds.set(ringBounds.left + (ringBounds.width() * (1f - scale)) / 2, ringBounds.top + (ringBounds.height() * (1f - scale)) / 2,
                ringBounds.right - (ringBounds.width() * (1f - scale)) / 2, ringBounds.bottom - (ringBounds.height() * (1f - scale)) / 2);

        // In Canvas angles 270° is twelve o'clock, so the ring and the progress arc both start at
        // the top and the progress runs clockwise.
        canvas.drawArc(arcBounds, startAngle, FULL_CIRCLE_DEGREES, false, ringPaint);
        //目前是当前百分比的长度弧
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
    }

    /**
     * Touch handling depends on btnStatus. With 3, touches are ignored. With 1, the button acts as
     * a plain tap. With 2, only ACTION_DOWN starts a press. With 0, a full press/hold/release
     * cycle runs through finishPress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (btnStatus == MODE_LOCKED) {
            return false;
        }
        // A down outside the hit square is refused. The view then gets none of the rest of that
        // gesture, so no up or cancel follows it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isInsideButton(ev.getX(), ev.getY())) {
            return false;
        }

        if (btnStatus == MODE_TAP) {              //只响应点击
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onPressDown();
                    fillPaint.setColor(translucentColor);
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    listener.onClick();
                    break;
            }
            return true;
        }

        // In this branch ACTION_UP is consumed without calling finishPress, so the press ends only
        // through other calls.
        if (btnStatus == MODE_HOLD) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                startPress();
            }
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener == null || !listener.shouldConsumePress()) {
                    startPress();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishPress();
                break;
        }

        return true;
    }

    /**
     * The test is a square of half-width currentRadius, so taps in the corners just outside the
     * circle also count.
     */
    private boolean isInsideButton(float x, float y) {
        return Math.abs(x - centerX) < currentRadius && Math.abs(y - centerY) < currentRadius;
    }

    /**
     * With btnStatus 3 nothing happens. With 1 the listener gets a press and a click at once. Any
     * other value arms the timer from now; with 2, touch input is also turned off.
     */
    public void startPress() {
        if (btnStatus == STATE_DONE) {
            return;
        }
        if (btnStatus == STATE_PRESSED) {
            listener.onPressDown();
            listener.onClick();
        } else {
            if (btnStatus == STATE_RECORDING) {
                touchEnabled = false;
            }
            listener.onPressDown();
            recordState = STATE_PRESSED;
            pressStartTime = System.currentTimeMillis();
            pressTimer.stop();
            // Restarting after stop clears any earlier run, so only one tick sequence drives the
            // visuals.
            pressTimer.start(0, 16);
        }
    }

    /**
     * The same as startPress, except the start time is pushed back by the threshold. The first
     * tick then sees 300 ms elapsed and starts recording right away when video is allowed.
     */
    public void startPressResumed() {
        if (btnStatus == STATE_DONE) {
            return;
        }
        if (btnStatus == STATE_PRESSED) {
            listener.onPressDown();
            listener.onClick();
        } else {
            if (btnStatus == STATE_RECORDING) {
                touchEnabled = false;
            }
            listener.onPressDown();
            recordState = STATE_PRESSED;
            pressStartTime = System.currentTimeMillis() - PRESS_THRESHOLD_MS;
            pressTimer.stop();
            pressTimer.start(0, 16);
        }
    }

    /**
     * With a non-zero btnStatus, finishPress only reports onPressFinished. With 0 it puts back the
     * resting visuals first; if the timer was still running, it reports a click for a short press
     * or a stop for a recording.
     */
    public void finishPress() {
        if (btnStatus != 0) {
            listener.onPressFinished();

            return;
        } else {
            sweepAngle = 0;
            fillPaint.setColor(translucentColor);
            ringPaint.setColor(locked ? lockedRingColor : ringColor);

            currentRadius = normalRadius;
            fillRadius = 0;
            ringBounds = new RectF(centerX - baseRadius, centerY - baseRadius,
                    centerX + baseRadius, centerY + baseRadius);
            resetStrokeWidths();
            invalidate();
            // After the recording duration ends, onTick has already stopped the timer, so a
            // release then adds no second onRecordStopped.
            if (!pressTimer.isStopped()) {
                pressTimer.stop();
                if (recordState == STATE_PRESSED) {
                    listener.onClick();
                } else if (recordState == STATE_RECORDING) {
                    listener.onRecordStopped();
                    recordState = STATE_DONE;
                }
            }
        }
        if (listener != null) {
            listener.onPressFinished();
        }
    }

    /**
     * Puts back the resting look and the timer state without calling any listener. Setting
     * recordState to pressed lets the next run start from the press stage.
     */
    public void reset() {
        pressTimer.stop();
        recordState = STATE_PRESSED;
        sweepAngle = 0;
        if (locked) {
            fillPaint.setColor(shallowTranslucentColor);
            ringPaint.setColor(lockedRingColor);
        } else {
            fillPaint.setColor(ratioFull ? translucentColor : inactiveColor);
            ringPaint.setColor(ringColor);
        }
        progressPaint.setColor(accentColor);
        currentRadius = normalRadius;
        fillRadius = 0;
        strokeRadius = baseRadius + RING_STROKE_WIDTH / 2.0f;
        ringBounds = new RectF(centerX - baseRadius, centerY - baseRadius,
                centerX + baseRadius, centerY + baseRadius);
        resetStrokeWidths();
        invalidate();
    }

    /**
     * The measure specs are ignored; the view is always a BUTTON_SIZE square, which the fixed
     * centre in init depends on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(BUTTON_SIZE, BUTTON_SIZE);
    }

    public void restoreFillColor() {
        if (!locked) {
            fillPaint.setColor(ratioFull ? translucentColor : inactiveColor);
            invalidate();
        }
    }

    public void resetFillColor() {
        if (!locked) {
            fillPaint.setColor(ratioFull ? translucentColor : inactiveColor);
            invalidate();
        }
    }

    /**
     * resets the progress and ring stroke widths to default
     */
    private void resetStrokeWidths() {
        progressPaint.setStrokeWidth(RING_STROKE_WIDTH);
        ringPaint.setStrokeWidth(RING_STROKE_WIDTH);
        strokeRadius = baseRadius + RING_STROKE_WIDTH / 2.0f;
    }

    /**
     * sets the button colors and resets the button
     *
     * @param fillColor   fill color of the button
     * @param ringColor   fill color used when the ratio is not full
     * @param statusColor deep translucent color
     * @param accentColor progress color
     */
    public void setColorScheme(int fillColor, int ringColor, int statusColor, int accentColor) {
        translucentColor = fillColor;
        this.accentColor = accentColor;
        deepTranslucentColor = statusColor;
        inactiveColor = ringColor;
        reset();
    }

    /**
     * resets colors to app's default
     */
    public void resetColorsToDefault() {
        translucentColor = ContextCompat.getColor(mContext, R.color.white_thirty_percent);
        accentColor = ContextCompat.getColor(mContext, R.color.app_color);
        deepTranslucentColor = ContextCompat.getColor(mContext, R.color.circle_shallow_translucent_bg);
        inactiveColor = ContextCompat.getColor(mContext, R.color.white);
        reset();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void resetDuration() {
        duration = DEFAULT_DURATION;
    }

    /**
     * Sets the locked colours at once. The flag keeps later reset and ratio events from replacing
     * them until unlockButton.
     */
    public void lockButton(boolean isYellowType) {
        locked = true;
        if (isYellowType) {
            fillPaint.setColor(yellowColor);
        } else {
            fillPaint.setColor(shallowTranslucentColor);
        }
        ringPaint.setColor(lockedRingColor);
        invalidate();
    }

    public void unlockButton(boolean isYellowType) {
        locked = false;
        if (isYellowType) {
            fillPaint.setColor(yellowColor);
            ringPaint.setColor(colorDark);
        } else {
            // Without the yellow style, a non-full ratio uses the inactive fill with the dark
            // ring.
            fillPaint.setColor(ratioFull ? shallowTranslucentColor : inactiveColor);
            ringPaint.setColor(ratioFull ? ringColor : colorDark);
        }
        invalidate();
    }

    @Keep
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
    }

    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }

    //监听相机比例变化，改变颜色
    EventListener cameraRatioListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            // Paints and the ratio flag are updated even while locked. Only the redraw is skipped,
            // so the new colours appear at the next invalidate.
            boolean keepRatio = ((CameraRatioChangeEvent) eventData).keepRatio;
            ratioFull = keepRatio;
            ringColor = ContextCompat.getColor(mContext, keepRatio ? R.color.white : R.color.black);
            ringPaint.setColor(ringColor);
            ringShadowPaint.setShadowLayer(keepRatio ? SHADOW_RADIUS : 0, 0, 0, shadowColor);
            //填充颜色，全屏比例时为半透明白色，否则为inactiveColor
            fillPaint.setColor(keepRatio ? translucentColor : inactiveColor);
            if (!locked) {
                invalidate();
            }
            return false;
        }
    };

    //按下时状态的定时回调
    TickTimer.TickListener pressTimerCallback = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            // For example, with a duration of 10000, 1300 ms elapsed gives percent 0.1 and a 36°
            // sweep, and 800 ms gives 0.05 and 18°.
            long pressElapsed = System.currentTimeMillis() - pressStartTime;
            //超过300毫秒但不能录制视频
            if (pressElapsed >= PRESS_THRESHOLD_MS && !videoEnabled) {
                pressTimer.stop();
                AppToast.makeText(mContext, "安卓系统版本低于4.3无法录制视频", Toast.LENGTH_SHORT).show();
            }
            //按下超过300毫秒，进入录制
            if (pressElapsed >= PRESS_THRESHOLD_MS && videoEnabled) {
                // The change from pressed to recording happens once, so onRecordStarted is sent
                // only on the first tick past the threshold.
                if (recordState == STATE_PRESSED) {                    //开始录制
                    recordState = STATE_RECORDING;
                    listener.onRecordStarted();
                }

                fillPaint.setColor(accentColor);

                ringPaint.setColor(ringColor);
                //当前进度百分比
                float percent = (pressElapsed - PRESS_THRESHOLD_MS) / duration;
                sweepAngle = percent * FULL_CIRCLE_DEGREES;
                // 脉冲率 之类 从0到1 ，当进度在10%以内的时候为0-1，大于10%为1
                float pulseFactor = (percent <= 0.1f) ? percent / 0.1f : 1.0f;
                //圆环外扩的大小
                float pulseSize = pulseRange * pulseFactor;

                float strokePulse = RING_STROKE_WIDTH;
                progressPaint.setStrokeWidth(strokePulse);
                ringPaint.setStrokeWidth(strokePulse);
                strokeRadius = baseRadius + pulseSize + strokePulse / 2;
                ringBounds = new RectF(centerX - baseRadius - pulseSize,
                        centerY - baseRadius - pulseSize,
                        centerX + baseRadius + pulseSize,
                        centerY + baseRadius + pulseSize);


                // The backdrop disc is grown to the widened ring, so it fills the gap that the
                // pulse opens.
                fillRadius = (int) (baseRadius + pulseSize);

                // At the first recording tick the factor is 0, so the inner fill disc starts at
                // radius 0 and grows back to pressedRadius by 10% progress.
                currentRadius = pressedRadius * pulseFactor;
                //录制时长已满，结束录制
                if (percent > 1f && recordState != STATE_DONE) {
                    if (!pressTimer.isStopped()) {
                        pressTimer.stop();
                        listener.onRecordStopped();
                    }

                    sweepAngle = 0;
                    fillPaint.setColor(translucentColor);

                    ringPaint.setColor(locked ? lockedRingColor : ringColor);

                    currentRadius = normalRadius;
                    fillRadius = 0;
                    ringBounds = new RectF(centerX - baseRadius, centerY - baseRadius,
                            centerX + baseRadius, centerY + baseRadius);
                    resetStrokeWidths();
                    invalidate();
                    recordState = STATE_DONE;
                }
                invalidate();
            }
        }
    };
}
