/*
 * A 32 dp circular progress indicator driven by TickTimers on the main looper. Each tick adds a
 * step to the shared progress value (0–100) and invalidates, and onDraw paints the part of the
 * circle not yet covered. Stages one to three each climb toward a random target in their own band
 * over a fixed duration. startFinish climbs to 100 in one second, resets the view and reports the
 * result. The expected order is stage one, two, three, then finish, with each start stopping the
 * previous stage's timer.
 */
package com.draletro.beauty.uimodule.view.sns;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.uimodule.UiResources;

import java.util.Random;

public class FeedProgressView extends View{

    Paint mPaint;
    RectF arcBounds;

    TickTimer stageOneTimer;
    TickTimer stageTwoTimer;
    TickTimer stageThreeTimer;
    TickTimer finishTimer;

    Random random;

    /**
     * Milliseconds between ticks. The durations below are divided by it to get tick counts, for
     * example 5000 / 50 = 100 ticks.
     */
    int tickInterval = 50;

    int longDuration = 5000;
    int shortDuration = 3000;
    int stageTwoDuration = 5000;
    int stageThreeDuration = 5000;
    int finishDuration = 1000;

    /**
     * These are the lower bounds of the random targets. nextInt(20) adds 0–19, so the bands are
     * 30–49, 50–69 and 70–89, and they never overlap.
     */
    int stageOneMin = 30;
    int stageTwoMin = 50;
    int stageThreeMin = 70;

    /**
     * Progress in percent. It is shared by every tick listener, reset and onDraw.
     */
    float progress;
    float stageOneTarget;
    float stageTwoTarget;
    float stageThreeTarget;

    float stageOneStep;
    float stageTwoStep;
    float stageThreeStep;
    float stageFourStep;

    int fullSweep = 360;
    int maxProgress = 100;
    int startAngle = -90;

    /**
     * A fixed pixel size used both by onMeasure and by the arc bounds, so the drawing always fills
     * the view.
     */
    public static final int PROGRESS_SIZE = MiscUtil.dpToPxApp(32);

    ProgressFinishListener progressListener;

    public FeedProgressView(Context context) {
        this(context, null);
    }

    public FeedProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        arcBounds = new RectF(0, 0, PROGRESS_SIZE, PROGRESS_SIZE);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, UiResources.ColorRes.white_sixty_percent));
        mPaint.setStyle(Paint.Style.FILL);
        random = new Random();
    }

    public void setProgressLsn(ProgressFinishListener progressLsn) {
        this.progressListener = progressLsn;
    }

    public void clearProgressListener() {
        progressListener = null;
    }

    /**
     * Stops all four timers before zeroing progress, so no late tick can push the value back up.
     */
    public void reset() {
        if (stageOneTimer != null) {
            stageOneTimer.stopTimer();
        }

        if (stageTwoTimer != null) {
            stageTwoTimer.stopTimer();
        }

        if (stageThreeTimer != null) {
            stageThreeTimer.stopTimer();
        }

        if (finishTimer != null) {
            finishTimer.stopTimer();
        }
        progress = 0;
        invalidate();
    }

    TickTimer.TickListener stageOneTick = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            progress += stageOneStep;

            if (progress >= stageOneTarget) {
                progress = stageOneTarget;
                stageOneTimer.stopTimer();
            }
            FeedProgressView.this.invalidate();
        }
    };

    public void startStageOne(boolean isLong) {
        // Stage one always starts from zero, because reset stops every timer first.
        reset();
        // Worked example with a target of 42: a long run uses a step of 42 / 100 = 0.42 per tick,
        // and a short run uses 42 / 60 = 0.7.
        stageOneTarget = stageOneMin + random.nextInt(20);

        if (isLong) {
            stageOneStep = stageOneTarget / (longDuration / tickInterval);
        } else {
            stageOneStep = stageOneTarget / (shortDuration / tickInterval);
        }

        // Each stage timer is created once and reused on later runs.
        if (stageOneTimer == null) {
            stageOneTimer = new TickTimer(Looper.getMainLooper(), stageOneTick);
        } else {
            stageOneTimer.stopTimer();
        }

        stageOneTimer.startTimer(0, tickInterval);
    }

    TickTimer.TickListener stageTwoTick = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            progress += stageTwoStep;

            if (progress >= stageTwoTarget) {
                progress = stageTwoTarget;
                stageTwoTimer.stopTimer();
            }
            FeedProgressView.this.invalidate();
        }
    };

    public void startStageTwo() {
        stageTwoTarget = stageTwoMin + random.nextInt(20);
        // The step covers only the remaining distance from wherever stage one stopped. For
        // example, progress 42 and target 61 give 19 / 100 = 0.19 per tick. Because the bands do
        // not overlap, the step is positive when the stages are called in order.
        stageTwoStep = (stageTwoTarget - progress) / (stageTwoDuration / tickInterval);

        if (stageOneTimer != null) {
            stageOneTimer.stopTimer();
        }

        if (stageTwoTimer == null) {
            stageTwoTimer = new TickTimer(Looper.getMainLooper(), stageTwoTick);
        } else {
            stageTwoTimer.stopTimer();
        }

        stageTwoTimer.startTimer(0, tickInterval);
    }

    TickTimer.TickListener stageThreeTick = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            progress += stageThreeStep;

            if (progress >= stageThreeTarget) {
                progress = stageThreeTarget;
                stageThreeTimer.stopTimer();
            }
            FeedProgressView.this.invalidate();
        }
    };

    public void startStageThree() {
        stageThreeTarget = stageThreeMin + random.nextInt(20);
        // This is computed like stage two, from the current progress. For example, 61 to 80 gives
        // 0.19 per tick.
        stageThreeStep = (stageThreeTarget - progress) / (stageThreeDuration / tickInterval);

        if (stageTwoTimer != null) {
            stageTwoTimer.stopTimer();
        }

        if (stageThreeTimer == null) {
            stageThreeTimer = new TickTimer(Looper.getMainLooper(), stageThreeTick);
        } else {
            stageThreeTimer.stopTimer();
        }

        stageThreeTimer.startTimer(0, tickInterval);
    }

    public void startFinish(boolean success, int nType) {
        // The step closes the gap to 100 in 1000 / 50 = 20 ticks. For example, from 80 the step is
        // 1 per tick.
        stageFourStep = (maxProgress - progress) / (finishDuration / tickInterval);

        if (stageThreeTimer != null) {
            stageThreeTimer.stopTimer();
        }

        if (finishTimer != null) {
            finishTimer.stopTimer();
        }

        // A new timer and listener are made on each call, so this run's success flag and type
        // reach the listener.
        finishTimer = new TickTimer(Looper.getMainLooper(), new FinishTickListener(success, nType));
        finishTimer.startTimer(0, tickInterval);
    }

    /**
     * Carries the result of one startFinish call until progress reaches 100.
     */
    class FinishTickListener implements TickTimer.TickListener{
        boolean success;
        int reasonId;

        FinishTickListener(boolean success, int nType) {
            this.success = success;
            this.reasonId = nType;
        }

        @Override
        public void onTick() {
            progress += stageFourStep;

            if (progress >= maxProgress) {
                progress = maxProgress;
                finishTimer.stopTimer();
                /**
                 * 重置圆形
                 */
                reset();
                // reset has already zeroed progress when the listener runs, so the listener sees
                // an empty indicator.
                if (progressListener != null) {
                    progressListener.onFinish(success, reasonId);
                }
            }

            FeedProgressView.this.invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example at progress 25: sweep is 90, so a 270° wedge is drawn from 0° back round
        // to −90°. At 0 the full circle is drawn, and at 100 nothing is drawn.
        float sweep =  progress * fullSweep / 100;
        canvas.drawArc(arcBounds, startAngle + sweep, fullSweep - sweep, true, mPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always PROGRESS_SIZE square, whatever the
        // parent offers.
        final int widthSize = PROGRESS_SIZE;
        final int heightSize = PROGRESS_SIZE;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Timers stop when the view leaves the window, but progress is kept and nothing is
        // reported.
        if (stageOneTimer != null) {
            stageOneTimer.stopTimer();
        }

        if (stageTwoTimer != null) {
            stageTwoTimer.stopTimer();
        }

        if (stageThreeTimer != null) {
            stageThreeTimer.stopTimer();
        }

        if (finishTimer != null) {
            finishTimer.stopTimer();
        }
    }

    /**
     * Called once progress reaches 100, with the values passed to startFinish.
     */
    public interface ProgressFinishListener{
        void onFinish(boolean success, int nType);
    }
}
