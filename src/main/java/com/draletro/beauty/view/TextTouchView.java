package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The text sticker on the decorate page: placed in the middle of the content at first, dragged
 * with a finger, and slid in from where the text was typed (the bottom of the content) to its
 * place.
 */
public class TextTouchView extends TouchableView {
    float targetX;
    float targetY;
    float downX;
    float downY;
    boolean dragged;

    public TextTouchView(Context context) {
        super(context);
    }

    public TextTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** height of the content the sticker sits on */
    public void setUpLayoutHeight(int height) {
        viewHeight = height;
    }

    /** puts the sticker in the middle of the content */
    public void initLocation() {
        // Example: content 1000 px high and a sticker 200 px high puts the top at 400.
        setLocation((viewHeight - bitmapHeight) / 2f);
    }

    /** puts the sticker, centred across, with its top at y */
    public void setLocation(float y) {
        transMatrix.reset();
        // Starts from an identity matrix, so any earlier move is dropped.
        transMatrix.postTranslate((viewWidth - bitmapWidth) / 2f, y);
        drawMatrix.set(transMatrix);
        invalidate();
    }

    /**
     * Keeps the sticker's place as the target and moves it to the start, the bottom of the
     * content below the given top offset, from where it slides in.
     */
    public void setStartLocation(int contentTopOffset) {
        // The target must be read before setLocation replaces the matrix.
        PointF target = getLeftPoint();
        targetX = target.x;
        targetY = target.y;
        // Example: content 1000, offset 100 and sticker 200 put the start top at 900.
        setLocation(viewHeight + contentTopOffset - bitmapHeight);
        PointF start = getLeftPoint();
        // Lines the start up with the target across, so the slide is vertical only and
        // getDistanceX is then 0.
        translate(targetX - start.x, 0);
    }

    public float getDistanceX() {
        // The distance still left to the target, measured from where the sticker is now.
        return targetX - getLeftPoint().x;
    }

    public float getDistanceY() {
        return targetY - getLeftPoint().y;
    }

    public void moveBy(float dx, float dy) {
        translate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Untouchable or empty stickers let the touch pass through.
        if (!touchable || bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the sticker is not taken, so views below get the gesture.
                if (!containsPoint(event.getX(), event.getY())) {
                    return false;
                }
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                if (clickListener != null) {
                    clickListener.onItemDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                translate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                // The gesture becomes a drag once the finger is more than 10 px (x plus y
                // distance) from the press. It stays a drag even if the finger comes back.
                dragged |= Math.abs(lastX - downX) + Math.abs(lastY - downY) > 10;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && clickListener != null) {
                    // A tap always reports index 0.
                    clickListener.onItemClick(0);
                }
                return true;
            default:
                return true;
        }
    }
}
