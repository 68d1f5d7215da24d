/*
 * A layout that turns one down-up touch into a swipe left, swipe down, swipe right or click for an
 * OnGestureListener. Only gestures shorter than 500 ms count. Swipes are checked in that order,
 * and the first match ends the check, so a click is reported only when no swipe matched. A swipe
 * needs 20 dp of horizontal or 90 dp of vertical travel, and its direction must be within 45
 * degrees of the axis. The event is always passed on to the base class afterwards.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;

public class GestureRelativeLayout extends RelativeLayout {
    public static final String TAG = "GestureRelativeLayout";

    OnGestureListener listener;
    PointF downPoint = new PointF();
    long downTime;

    int swipeMinX = MiscUtil.dpToPxApp(20);
    int swipeMinY = MiscUtil.dpToPxApp(90);
    int clickSlop =  MiscUtil.dpToPxApp(10);
    /**
     * Maximum deviation in degrees allowed between the swipe direction and the expected axis.
     */
    int angleLimit = 45;

    public GestureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureRelativeLayout(Context context) {
        this(context, null);
    }

    public void setOnGestureEventListener(OnGestureListener onGestureEventListener) {
        listener = onGestureEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - downTime < 500) {
                    // Angles are measured on the vector from the up point back to the down point.
                    // For example, a press at (200, 100) released at (100, 130) gives atan2(-30,
                    // 100), about -16.7 degrees, which is a left swipe.
                    float leftAngle = angleDeviation(downPoint, event, 0);
                    float downAngle = angleDeviation(downPoint, event, -90);
                    // A rightward swipe gives an angle near plus or minus 180 degrees, so 180
                    // minus its absolute value is the deviation from the right direction.
                    float rightAngle = 180 - absoluteAngle(downPoint, event);
                    if (downPoint.x - event.getX() > swipeMinX && leftAngle < angleLimit) {
                        if (listener != null) {
                            listener.onSwipeLeft();
                        }
                        break;
                    }
                    if (event.getY() - downPoint.y > swipeMinY && downAngle < angleLimit) {
                        if (listener != null) {
                            listener.onSwipeDown();
                        }
                        break;
                    }
                    if (event.getX() - downPoint.x > swipeMinX && rightAngle < angleLimit) {
                        if (listener != null) {
                            listener.onSwipeRight();
                        }
                        break;
                    }
                    // short press that barely moved counts as a click
                    if (System.currentTimeMillis() - downTime < 300 && Math.abs(downPoint.x - event.getX()) < clickSlop
                            && Math.abs(downPoint.y - event.getY()) < clickSlop && listener != null) {
                        listener.onClick();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    // absolute difference between the swipe direction and the reference angle, in degrees
    float angleDeviation(PointF start, MotionEvent event, float referenceAngle) {
        if (start == null) {
            Logger.e(TAG, "Touch point is null");
            return 0;
        }
        if (event == null) {
            Logger.e(TAG, "MotionEvent is null");
            return 0;
        }
        double dx = start.x - event.getX(0);
        // A downward swipe makes start.y minus the up y negative, so its angle is near -90. That
        // is why the down check passes -90 as the reference.
        return Math.abs(referenceAngle - (float) Math.toDegrees(Math.atan2(start.y - event.getY(0), dx)));
    }

    float absoluteAngle(PointF start, MotionEvent event) {
        if (start == null) {
            Logger.e(TAG, "Touch point is null");
            return 0;
        }
        if (event == null) {
            Logger.e(TAG, "MotionEvent is null");
            return 0;
        }
        double dx = start.x - event.getX(0);
        // Folds the atan2 result into the range 0 to 180, so the sign of the vertical movement is
        // ignored.
        return Math.abs((float) Math.toDegrees(Math.atan2(start.y - event.getY(0), dx)));
    }

    public interface OnGestureListener {
        public void onSwipeLeft();
        public void onSwipeRight();
        public void onSwipeDown();
        public void onClick();
    }
}
