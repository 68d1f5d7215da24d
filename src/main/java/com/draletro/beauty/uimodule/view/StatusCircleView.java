/*
 * Draws a round status button that animates from a start state, optionally through a processing
 * spinner, to a success or error end state, then reports the outcome to a StatusListener. Callers
 * begin with beginProcessing or endProcess and may later call stopProcessing. One shared update
 * listener turns each animated value into fill alpha, colour and image inset, and onDraw paints
 * the circle and image for the current status. When any animator ends, one shared end listener
 * picks the next status with getNextStatus and starts the matching animator, so running, status,
 * succeeded and processRequested act as a single state machine.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.support.v4.content.ContextCompat;
import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;

public class StatusCircleView extends View {
    private static final String TAG = "StatusCircleView";

    private enum CircleStatus {
        start,
        processing,
        endErr,
        endSus
    }

    public interface StatusListener {

        void end(boolean isSuccess);
    }

    /**
     * 笔触
     */
    Paint fillPaint = null;
    Paint strokePaint = null;

    /**
     * Set when a sequence starts and cleared only when the end animation finishes; while it is
     * true, beginProcessing and endProcess are ignored.
     */
    private boolean running = false;
    /**
     * Negative until first needed, then filled with half the view width; centerX is also used as
     * the y coordinate of the centre.
     */
    private float centerX = -1;
    private float radius = -1;
    private Bitmap startImage = null;
    private Bitmap endErrImage = null;
    private Bitmap endSuccessImage = null;
    private Bitmap processingImage = null;
    private CircleStatus status = CircleStatus.start;
    private int currentColor;
    /**
     * Pixels by which the image is inset from the circle edge on every side; 0 draws it at full
     * circle size.
     */
    private int shrink = 0;
    private boolean succeeded;
    /**
     * Whether leaving the start state should enter the processing spinner rather than go straight
     * to an end state; read by getNextStatus.
     */
    private boolean processRequested;
    private StatusListener statusListener;
    private boolean clickable = true;
    /**
     * Fill alpha (0–255) of the circle while processing, taken from the last start-animation frame
     * or from minBgAlpha when retrying after an error.
     */
    private int processingAlpha = 0;

    float normalAlpha = 1f;
    float pressedAlpha = 0.5f;

    private int processAngle;


    private boolean editMode = true;

    public StatusCircleView(Context context) {
        this(context, null);
    }

    public StatusCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads images, colours, durations and the minimum alpha from XML, falling back to the shown
     * defaults. If reading throws, the exception is logged and fields not yet assigned keep their
     * Java default of 0, durations included. initAnimators has to run after this block because it
     * reads the durations and minBgAlpha.
     */
    public StatusCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusCircleView, defStyle, 0);
        try {
            Drawable d = typedArray.getDrawable(R.styleable.StatusCircleView_imageStartResource);
            if (d != null) {
                startImage = MiscUtil.drawableToBitmap(d);
            }
            d = typedArray.getDrawable(R.styleable.StatusCircleView_imageProccessingResource);
            if (d != null) {
                processingImage = MiscUtil.drawableToBitmap(d);
            }
            d = typedArray.getDrawable(R.styleable.StatusCircleView_imageEndErrorResource);
            if (d != null) {
                endErrImage = MiscUtil.drawableToBitmap(d);
            }
            d = typedArray.getDrawable(R.styleable.StatusCircleView_imageEndSuccessResource);
            if (d != null) {
                endSuccessImage = MiscUtil.drawableToBitmap(d);
            }
            normalBgColor = typedArray.getColor(R.styleable.StatusCircleView_normalBackgroundColor, getResources().getColor(R.color.app_color));
            errorBgColor = typedArray.getColor(R.styleable.StatusCircleView_errorBackgroundColor, getResources().getColor(R.color.app_loading_error));
            startDuration = typedArray.getInt(R.styleable.StatusCircleView_startDuration, 200);
            endDuration = typedArray.getInt(R.styleable.StatusCircleView_endDuration, 100);
            processDuration = typedArray.getInt(R.styleable.StatusCircleView_processDuration, 500);
            minBgAlpha = typedArray.getFloat(R.styleable.StatusCircleView_minBackgroundAlpha, 0.5f);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            typedArray.recycle();
        }
        initAnimators();
    }


    private int normalBgColor;
    private int errorBgColor;
    private int startDuration;
    private int endDuration;
    private int processDuration;
    private float minBgAlpha;

    /**
     * These image setters decode at once but do not redraw; the new image appears on the next
     * invalidate.
     */
    public void setStartImage(int ResourceId) {
        startImage = BitmapFactory.decodeResource(getResources(), ResourceId);
    }

    public void setProcessingImage(int ResourceId) {
        processingImage = BitmapFactory.decodeResource(getResources(), ResourceId);
    }

    public void setEndErrImage(int ResourceId) {
        endErrImage = BitmapFactory.decodeResource(getResources(), ResourceId);
    }

    public void setSuccessImage(int ResourceId) {
        endSuccessImage = BitmapFactory.decodeResource(getResources(), ResourceId);
    }

    public void setNormalBgColor(int colorId) {
        normalBgColor = ContextCompat.getColor(getContext(), colorId);
        currentColor = normalBgColor;
    }

    /**
     * Only false changes anything: it loads the fixed edit icons and a black background and
     * redraws. Passing true just stores the flag.
     */
    public void setMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            setStartImage(R.drawable.edit_ic_down);
            setProcessingImage(R.drawable.edit_ic_again);
            setEndErrImage(R.drawable.edit_ic_again);
            setSuccessImage(R.drawable.edit_ic_succeed);
            setNormalBgColor(R.color.black);
            invalidate();
        }
    }

    /**
     * The start animator ends at 1 - minBgAlpha (0.5 with the default), the end animator runs from
     * minBgAlpha up to 1, and the processing animator sweeps linearly to 1 and repeats until
     * cancelled. All three share one update listener and one end listener that branch on status,
     * so status must be set before an animator starts.
     */
    private void initAnimators() {
        currentColor = normalBgColor;
        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setColor(currentColor);
        strokePaint.setColor(currentColor);
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        bounds = new RectF(0, 0, 0, 0);
        startAnimator = ValueAnimator.ofFloat(1.0f - minBgAlpha);
        startAnimator.setDuration(startDuration);
        startAnimator.addUpdateListener(animatorUpdateListener);
        startAnimator.addListener(animatorListener);
        endAnimator = ValueAnimator.ofFloat(minBgAlpha, 1.0f);
        endAnimator.setDuration(endDuration);
        endAnimator.addUpdateListener(animatorUpdateListener);
        endAnimator.addListener(animatorListener);
        processAnimator = ValueAnimator.ofFloat(1.0f);
        processAnimator.setDuration(processDuration);
        processAnimator.setInterpolator(new LinearInterpolator());
        processAnimator.setRepeatCount(Animation.INFINITE);
        processAnimator.addUpdateListener(animatorUpdateListener);
        processAnimator.addListener(animatorListener);
    }

    public void endProcess(boolean sucess) {
        startAnimation(sucess, false);
    }

    public void beginProcessing() {
        startAnimation(true, true);
    }

    /**
     * From the error state it retries without replaying the start animation. A processing request
     * jumps straight to the spinner at minBgAlpha fill (0.5 gives 127). Otherwise the end
     * animation replays, switching to the success colour and status only when sucess is true. From
     * any other state the start animation runs first, and the end listener takes over from there.
     */
    private void startAnimation(boolean sucess, boolean process) {
        if (running) {
            return;
        }
        succeeded = sucess;
        processRequested = process;
        if (status == CircleStatus.endErr) {
            running = true;
            if (process) {
                currentColor = normalBgColor;
                processingAlpha = (int) (minBgAlpha * 255);
                status = CircleStatus.processing;
                if (processAnimator != null) {
                    processAnimator.start();
                }
            } else {
                if (sucess) {
                    currentColor = normalBgColor;
                    status = CircleStatus.endSus;
                }
                if (endAnimator != null) {
                    endAnimator.start();
                }
            }
        } else {
            if (startAnimator != null) {
                running = true;
                status = CircleStatus.start;
                startAnimator.start();
            }
        }
    }

    /**
     * If the spinner is not running yet, only the flags change, so when the start animation ends
     * getNextStatus goes straight to an end state. On success the spinner is cancelled at once. On
     * failure the circle turns the error colour, and the cancel is posted to the main looper 500
     * ms later so the error-coloured spinner shows first. Cancelling fires the shared end
     * listener, which starts the end animation.
     */
    public void stopProcessing(boolean sucess) {
        //由于有500ms的动画，Processing动画（首个）还没开始isRunning就会为false。
        if (processAnimator != null && !processAnimator.isRunning()) {
            processRequested = false;
            succeeded = sucess;
            return;
        }
        succeeded = sucess;
        if (succeeded) {
            if (processAnimator != null) {
                processAnimator.cancel();
            }
        } else {
            currentColor = errorBgColor;
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    removeMessages(1);
                    if (processAnimator != null) {
                        processAnimator.cancel();
                    }
                }
            }.sendEmptyMessageDelayed(1, 500);

        }
    }

    //////////////////////////////animate end////////////////////////////////

    //////////////////////////////true animate part////////////////////////////////

    ValueAnimator startAnimator;
    ValueAnimator endAnimator;
    ValueAnimator processAnimator;

    /**
     * In start, value v eats into the circle: alpha is (1 - v) * 255 and the inset is radius * v.
     * With radius 100 and minBgAlpha 0.5, the last frame gives alpha 127 and inset 50. In
     * processing, v becomes an angle of v * 360. In the end states, v is the alpha, clamped at
     * minBgAlpha, and the inset is radius * (1 - v), so the image grows from half size back to
     * full. The radius is filled here too because animation can begin before the first draw.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (status == CircleStatus.start) {
                float erodePix = (float) valueAnimator.getAnimatedValue();
                fillPaint.setColor(Color.BLACK);
                int alpha = (int) ((1 - erodePix) * 255);
                fillPaint.setAlpha(alpha);
                if (radius < 0) {
                    radius = getWidth() / 2;
                    centerX = getWidth() / 2;
                }
                processingAlpha = alpha;
                shrink = (int) (radius * erodePix);
            } else if (status == CircleStatus.processing) {
                float i = (float) valueAnimator.getAnimatedValue();
                processAngle = (int) (i * 360);
            } else {
                float alpha = (float) valueAnimator.getAnimatedValue();
                if (alpha < minBgAlpha) {
                    alpha = minBgAlpha;
                }
                fillPaint.setColor(currentColor);
                fillPaint.setAlpha((int) (alpha * 255));
                if (radius < 0) {
                    radius = getWidth() / 2;
                    centerX = getWidth() / 2;
                }
                shrink = (int) (radius * (1 - alpha));
            }
            invalidate();
        }
    };

    /**
     * Runs when an animator finishes or is cancelled. Ending in an end state clears running and
     * reports succeeded. Otherwise the next status is chosen and its animator started; before the
     * end animation starts, the fill colour is chosen from succeeded. For example, start with
     * processRequested leads to processing, and a later cancel of the spinner leads to endSus or
     * endErr.
     */
    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (status == CircleStatus.endErr || status == CircleStatus.endSus) {
                running = false;
                if (statusListener != null) {
                    statusListener.end(succeeded);
                }
            } else {
                status = getNextStatus();
                if (status == CircleStatus.processing) {
                    if (processAnimator != null) {
                        processAnimator.start();
                    }
                } else if (status == CircleStatus.endErr || status == CircleStatus.endSus) {
                    if (!succeeded) {
                        currentColor = errorBgColor;
                    } else {
                        currentColor = normalBgColor;
                    }
                    if (endAnimator != null) {
                        endAnimator.start();
                    }
                }
            }
        }
    };

    //////////////////////////////////////animate end///////////////////////////////////////

    //////////////////////////////clickable part///////////////////////////////////

    private View.OnClickListener clickListener;

    /**
     * The listener is only stored, not passed to View, so clicks come solely from onTouchEvent on
     * ACTION_UP.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    /**
     * A disabled view consumes touches without reacting, while a non-clickable one returns false
     * so the touch passes on. Otherwise the view dims to pressedAlpha on down and restores on up
     * or cancel. Every up fires the stored listener wherever the finger is lifted, so
     * setOnClickListener must be called before the view can be tapped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return true;
        }

        if (!clickable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(normalAlpha);
                clickListener.onClick(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(normalAlpha);
                break;
        }

        return true;
    }


    private RectF bounds;

    /**
     * Fills the circle with currentColor and, in the start and end states, scales the status image
     * into a square of half-side radius - shrink around the centre. With radius 100 and shrink 50,
     * that square is 100 by 100. Missing start or end images fall back to fixed drawables on first
     * use. During processing only the circle is drawn, at processingAlpha.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius < 0) {
            radius = getWidth() / 2;
            centerX = getWidth() / 2;
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        if (strokePaint == null) {
            strokePaint = new Paint();
        }
        if (status == CircleStatus.start) {
            if (startImage == null) {
                startImage = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_down);
            }
            fillPaint.setColor(currentColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerX, radius, fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            int offset = (int) (radius - shrink);
            if (bounds == null) {
                bounds = new RectF(centerX - offset, centerX - offset, centerX + offset, centerX + offset);
            } else {
                bounds.set(centerX - offset, centerX - offset, centerX + offset, centerX + offset);
            }
            canvas.drawBitmap(startImage, null, bounds, strokePaint);
        } else if (status == CircleStatus.processing) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(currentColor);
            fillPaint.setAlpha(processingAlpha);
            canvas.drawCircle(centerX, centerX, radius, fillPaint);
        } else {
            if (!succeeded && endErrImage == null) {
                endErrImage = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_again);
            }
            if (succeeded && endSuccessImage == null) {
                endSuccessImage = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_succeed);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerX, radius, fillPaint);
            int offset = (int) (radius - shrink);
            if (bounds == null) {
                bounds = new RectF(centerX - offset, centerX - offset, centerX + offset, centerX + offset);
            } else {
                bounds.set(centerX - offset, centerX - offset, centerX + offset, centerX + offset);
            }
            if (succeeded) {
                canvas.drawBitmap(endSuccessImage, null, bounds, fillPaint);
            } else {
                canvas.drawBitmap(endErrImage, null, bounds, fillPaint);
            }
        }
    }


    /**
     * processRequested matters only when leaving start; in every other case succeeded alone
     * decides between endSus and endErr.
     */
    private CircleStatus getNextStatus() {
        if (status == CircleStatus.start && processRequested) {
            return CircleStatus.processing;
        }
        if (succeeded) {
            return CircleStatus.endSus;
        }
        return CircleStatus.endErr;
    }

    public void setStautsLinstener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Turns true as soon as the end animation toward success begins, not only once it finishes.
     */
    public boolean isSucceeded() {
        return status == CircleStatus.endSus;
    }

    /***
     * 重置状态
     */
    public void reset() {
        status = CircleStatus.start;
        currentColor = normalBgColor;
        postInvalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void setStartInnerImageResource(int resId) {
        startImage = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }
}
