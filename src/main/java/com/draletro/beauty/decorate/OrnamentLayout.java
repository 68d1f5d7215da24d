/*
 * A RelativeLayout that turns touches on itself into tap callbacks: a confirmed single tap reports
 * onTap(false) and a double tap reports onTap(true). Touches reach the GestureDetector only while
 * touch is enabled and a listener is set; otherwise onTouchEvent returns false and leaves the
 * touch unconsumed.
 */
package com.draletro.beauty.decorate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OrnamentLayout extends RelativeLayout {

    public interface OnScreenClickListener {
        // doubleTap: 是否双击
        void onTap(boolean doubleTap);
    }

    OnScreenClickListener listener;
    boolean touchEnabled = true;

    public OrnamentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers run before the constructor body, so both listener fields are already
        // non-null when the detector is built here.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    public void setTouchAble(boolean enable) {
        touchEnabled = enable;
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true on down makes the detector, and so onTouchEvent, claim the gesture,
            // so the later events of the same touch keep arriving here.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Called only after the double-tap timeout passes without a second tap, so single taps
            // are reported with a short delay.
            if (listener != null) {
                listener.onTap(false);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Called on the second tap's down event; onDoubleTapEvent returns false and adds
            // nothing.
            if (listener != null) {
                listener.onTap(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }
    };

    GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled && listener != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public void setOnClkScreen(OnScreenClickListener onClkScreen) {
        listener = onClkScreen;
    }
}
