/*
 * Draws a vertical line with a round knob whose height stands for a level from 0 to 100, and turns
 * finger drags into levels. A down event reports the level before any change. Each move that lands
 * on a different level stores it, redraws and reports it. Up or cancel reports the end. setIsWhite
 * and refreshLevel only redraw and do not tell the listener.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical exposure slider: a line with a sun-like knob. The level runs from 0 at the top to 100
 * at the bottom and starts in the middle; dragging tells the listener the new level.
 */
public class DecorateExposureBar extends View {
    public static final int MAX_LEVEL = 100;
    public static final int DEFAULT_LEVEL = 50;

    public interface OnLevelChangeListener {
        void onLevelChangeStarted(int offset);

        void onLevelChanged(int offset);

        void onLevelChangeFinished();
    }

    OnLevelChangeListener listener;
    int level = DEFAULT_LEVEL;
    boolean isWhite = true;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Eight density-independent pixels; it also insets both line ends so the knob fits at the
     * extremes, and the stroke is a quarter of it.
     */
    final float knobRadius;

    public DecorateExposureBar(Context context) {
        this(context, null);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobRadius = 8 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(knobRadius / 4);
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    /** white knob and line on a dark preview, yellow otherwise */
    public void setIsWhite(boolean white) {
        isWhite = white;
        invalidate();
    }

    /** back to the middle level */
    public void refreshLevel() {
        level = DEFAULT_LEVEL;
        invalidate();
    }

    /**
     * Maps a level to the knob's centre y. With height 216 and radius 8, level 50 gives 8 + 200 *
     * 50 / 100 = 108.
     */
    float levelToY(int value) {
        return knobRadius + (getHeight() - 2 * knobRadius) * value / MAX_LEVEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isWhite ? 0xFFFFFFFF : 0xFFFFD200);
        float cx = getWidth() / 2f;
        canvas.drawLine(cx, knobRadius, cx, getHeight() - knobRadius, paint);
        canvas.drawCircle(cx, levelToY(level), knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Length of the track the knob centre can travel; it is zero or negative when the view is
        // shorter than the knob, and then the touch keeps the current level instead of dividing by
        // it.
        float usable = getHeight() - 2 * knobRadius;
        // Inverse of levelToY, rounded and clamped: with radius 8 and usable 200, y = 58 gives 50
        // * 100 / 200 = 25, and a finger above or below the track gives 0 or 100.
        int touched = usable <= 0 ? level
                : Math.max(0, Math.min(MAX_LEVEL, Math.round((event.getY() - knobRadius) * MAX_LEVEL / usable)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // A down event never moves the knob, so a tap without dragging leaves the
                    // level as it was.
                    listener.onLevelChangeStarted(level);
                }
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that round to the same level are not reported, so the listener only sees
                // real changes.
                if (touched != level) {
                    level = touched;
                    invalidate();
                    if (listener != null) {
                        listener.onLevelChanged(level);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onLevelChangeFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
