package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * Full-screen layer under the camera controls that turns touches into taps, scrolls, flings,
 * long presses and pinch zoom for its listener.
 */
public class GestureBgLayout extends RelativeLayout {

    /**
     * The camera screen and the gallery each take the callbacks they need; the rest stay no-ops.
     */
    public interface GestureListener {
        default boolean onTouch(MotionEvent event) { return false; }

        default boolean onSingleTap(MotionEvent event) { return false; }

        /** a double tap; the camera screen switches camera on it */
        default void onGestureTap() {}

        default void onClick() {}

        default void onScale(float scale) {}

        default void onGestureStart() {}

        default void onGestureScroll() {}

        default void onScroll(float zoneX) {}

        default void onFlingLeft() {}

        default void onFlingRight() {}

        default void onGestureActionUp() {}

        /** a fling to the left; the camera screen switches filter on it */
        default void onGestureLongPress() {}

        default void onLongPress() {}

        /** a fling to the right; the camera screen switches filter on it */
        default void onGestureDoubleTap() {}
    }

    private GestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null && !listener.onSingleTap(e)) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onGestureTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) {
                    listener.onGestureScroll();
                    listener.onScroll(distanceX);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        listener.onGestureLongPress();
                        listener.onFlingLeft();
                    } else {
                        listener.onGestureDoubleTap();
                        listener.onFlingRight();
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScale(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void setGestureLsn(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        if (listener.onTouch(event)) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            listener.onGestureStart();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onGestureActionUp();
        }
        return true;
    }
}
