/*
 * Draws a thin bar across the screen width whose length shows the music stream volume mapped onto
 * 16 levels, and changes that volume one level per call. Each step cancels any running fade,
 * writes the new volume to AudioManager, and redraws the bar at full opacity. After 500 ms it
 * starts a one-second fade. The listener hears "shown" on each step and "hidden" when the fade
 * ends. The view starts transparent and reads the current volume once at construction.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.common.io.MiscUtil;

// 此view提供声音调节控制功能

public class SoundControlView extends View {

    /**
     * Number of bar steps, independent of how many volume indices the stream has.
     */
    static final int maxLevel = 16;
    /**
     * Bar thickness, also used as the view's measured height.
     */
    static final int lineHeight = MiscUtil.dpToPxApp(0.5f);
    int level;
    int currentVolume;

    int minVolume;
    int maxVolume;
    /**
     * Stream volume per level; for example, a maximum of 15 gives 15/16 = 0.9375.
     */
    float volumeStep;
    RectF barRect;

    AudioManager audioManager;

    Paint paint;

    Animation fadeAnimation;

    Handler handler;

    Runnable fadeStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-attaches the listener that cancelFade removes, so only a fade that runs to its
            // end reports hidden.
            fadeAnimation.setAnimationListener(animationListener);
            startAnimation(fadeAnimation);
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            notifyHidden();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public SoundControlView(Context context) {
        this(context, null);
    }

    public SoundControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    SoundControlListener soundControlListener;

    public void setSoundControlListener(SoundControlListener soundControlListener) {
        this.soundControlListener = soundControlListener;
    }

    public interface SoundControlListener {
        void onVisibilityChanged(boolean isShow);
    }

    public SoundControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, UiResources.ColorRes.app_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        fadeAnimation = AnimationUtils.loadAnimation(context, UiResources.AnimRes.fadeout);
        fadeAnimation.setDuration(1000);
        // fillAfter keeps the end state of the fade applied after it finishes.
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(animationListener);

        handler = new Handler(Looper.getMainLooper());

        // Starts fully transparent; only a volume step makes the bar appear.
        setAlpha(0);
        readVolumeState();
        updateBarRect();
    }

    void readVolumeState() {
        if (audioManager == null) {
            return;
        }
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        minVolume = 0;
        volumeStep = maxVolume / (float) maxLevel;
        // With a maximum of 15 and a current volume of 7, the level is (int)(7 / 0.9375) = 7.
        level = volumeToLevel(currentVolume);
    }

    public void refresh() {
        readVolumeState();
    }

    void updateBarRect() {
        if (barRect == null) {
            barRect = new RectF();
        }
        // Width is the screen width split into 16 parts, times the level. For example, 1080 / 16 *
        // 7 gives 472 pixels.
        int width = (int) (MiscUtil.getScreenWidth() / (float) maxLevel * level);
        barRect.set(0, 0, width, lineHeight);
        invalidate();
    }

    int volumeToLevel(int volume) {
        int levelForVolume = (int) (volume / volumeStep);
        // Results at or above 16 clamp to 16, and any non-positive volume maps to level 0.
        if (levelForVolume >= maxLevel) {
            return maxLevel;
        } else if (volume <= 0) {
            return 0;
        }
        return levelForVolume;
    }

    int levelToVolume(int level) {
        // Truncates, so with step 0.9375, level 7 gives (int)6.5625 = 6. The result is then
        // clamped into minVolume..maxVolume.
        int volumeForLevel = (int) (volumeStep * level);
        if (volumeForLevel >= maxVolume) {
            return maxVolume;
        } else if (volumeForLevel <= minVolume) {
            return minVolume;
        }
        return volumeForLevel;
    }

    public void increaseVolume() {
        if (level == maxLevel) {
            return;
        }
        // Cancels before changing the level, so a fade that is already running or queued does not
        // hide the bar mid-adjustment.
        cancelFade();

        ++level;
        if (level >= maxLevel) {
            level = maxLevel;
        }

        // Rounded up, so a step up always raises the stream index below the maximum.
        currentVolume = Math.min((int) Math.ceil(volumeStep * level), maxVolume);
        // Flags 0 sets the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        updateBarRect();
        setAlpha(1);
        // Each step re-posts the fade after cancelFade removed the previous one. Rapid presses
        // therefore keep the bar visible until 500 ms after the last press.
        handler.postDelayed(fadeStartRunnable, 500);
    }

    public void decreaseVolume() {
        if (level == 0) {
            return;
        }
        cancelFade();

        --level;
        if (level <= 0) {
            level = 0;
        }

        // Rounded down here, unlike increaseVolume. With step 0.9375, going from level 8 to 7 sets
        // the volume to 6.
        currentVolume = levelToVolume(level);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        updateBarRect();
        setAlpha(1);
        handler.postDelayed(fadeStartRunnable, 500);
    }

    void cancelFade() {
        // The listener is removed before clearAnimation, so ending a running fade here does not
        // report the view as hidden; notifyShown follows instead.
        fadeAnimation.setAnimationListener(null);
        clearAnimation();
        handler.removeCallbacks(fadeStartRunnable);
        notifyShown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barRect == null || paint == null) {
            return;
        }

        canvas.drawRect(barRect, paint);
    }

    void notifyShown() {
        if (soundControlListener != null) {
            soundControlListener.onVisibilityChanged(true);
        }
    }

    void notifyHidden() {
        if (soundControlListener != null) {
            soundControlListener.onVisibilityChanged(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Drops a queued fade so it does not run after the view leaves the window.
            handler.removeCallbacks(fadeStartRunnable);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the full screen width, with one bar
        // thickness as its height.
        int measureWidth = MiscUtil.getScreenWidth();
        int measureHeight = lineHeight;
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
