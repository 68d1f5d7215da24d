/*
 * Shows a tip panel that animates in, hides itself after two seconds, and can be dismissed early
 * by an upward fling. Touches go through a GestureDetector. A single tap calls the stored click
 * listener, and a steep upward fling cancels the pending auto-hide and hides at once. Every hide,
 * whether from the timer or a fling, plays the out animation and notifies the dismiss listener.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import com.draletro.beauty.uimodule.UiResources;

// 跟app相关，用于显示一些提示
public class SlideUpTipView extends FrameLayout {
    DismissListener dismissListener;

    GestureDetector gestureDetector;
    Handler handler;

    /**
     * Minimum angle in degrees above the horizontal that a fling must make to count as upward.
     */
    int flingAngleThreshold = 30;

    /**
     * Only gates the fling dismissal; the timed auto-hide still runs when this is false.
     */
    boolean cancelable = true;

    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (clickListener != null) {
                clickListener.onClick(SlideUpTipView.this);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            if (!cancelable) {
                return false;
            }
            float dxStart2Up = upEvent.getX() - startEvent.getX();
            float dyStart2Up = upEvent.getY() - startEvent.getY();

            // atan2 on the absolute deltas gives 0 to 90 degrees from horizontal. For example,
            // dx=10 and dy=-20 gives about 63 degrees and hides, while dx=40 and dy=-10 gives
            // about 14 degrees and is ignored. Negative dy means the finger moved up, since screen
            // y grows downward.
            double angle = Math.abs((float) Math.toDegrees(Math.atan2(Math.abs(dyStart2Up), Math.abs(dxStart2Up))));
            if (dyStart2Up < 0 && angle > flingAngleThreshold) {   // 向上滑动
                handler.removeCallbacks(hideRunnable);
                hide();
                return true;
            }
            return false;
        }
    };

    Animation popupInAnim;
    Animation popupOutAnim;

    public SlideUpTipView(@NonNull Context context) {
        this(context, null);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        popupInAnim = AnimationUtils.loadAnimation(getContext(), UiResources.AnimRes.anim_tips_popup_in);
        popupOutAnim = AnimationUtils.loadAnimation(getContext(), UiResources.AnimRes.anim_tips_popup_out);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Runs on the main looper, so the delayed hide touches the view on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // Clearing the animation and the pending hide first lets show be called again while
        // already visible, restarting the two-second countdown.
        clearAnimation();
        handler.removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        startAnimation(popupInAnim);
        scheduleAutoHide();
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        // Visibility becomes GONE before the out animation starts. The dismiss listener is called
        // on every hide, even if the view was already hidden.
        setVisibility(View.GONE);
        startAnimation(popupOutAnim);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void scheduleAutoHide() {
        handler.postDelayed(hideRunnable, 2000);
    }

    public void setCancelAble(boolean cancelAble) {
        cancelable = cancelAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the whole gesture, so the detector keeps receiving move and up
        // events. Touches never reach the parent.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    View.OnClickListener clickListener;
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Overridden to keep the listener for the single-tap callback, because onTouchEvent never
        // passes events on to the View's own click handling.
        clickListener = l;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
