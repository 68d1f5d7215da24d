/*
 * Lets the user drag this layout up and down by moving its top margin, and reports a tap as an
 * edit request. A down event records the touch point. Each move event turns the finger's offset
 * into a new margin through setUpViewLocation, which adds it to yLocation and clamps the result.
 * An up event within 2dp of the down point on both axes calls the edit listener. Set the listener
 * with setOnEditContent before touches arrive.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.io.MiscUtil;

/**
 * 文件名 MoveRelativeLayout
 */
public class MoveRelativeLayout extends RelativeLayout {
    public boolean touchAble = true;
    public boolean limit = false;
    float downX, upX;
    float downY, upY, moveY, deltaY;
    /**
     * Both sizes default to the screen, so while limit is set, the screen-based clamp is chosen
     * until setParentHeight supplies a different height.
     */
    int screenWidth = MiscUtil.getScreenWidth();
    Context mContext;
    public int yLocation;
    int parentHeight = MiscUtil.getScreenHeight();
    int initWidth;
    int minOffset;
    OnEditContentListener editListener;

    public MoveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWidth = screenWidth;
        minOffset = MiscUtil.dpToPxApp(40);
    }

    public interface OnEditContentListener {
        void onEditContent();
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void setYLocation(int yLocation) {
        this.yLocation = yLocation;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // super.onTouchEvent has already seen the event, but returning false leaves the gesture
        // unconsumed, so no later events reach this view.
        if (!touchAble) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                // Keeps a scrolling parent from taking over the gesture once the drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                upY = event.getY();
                upX = event.getX();
                // A tap counts only if both axes moved less than 2dp. For example, a 1dp jitter
                // still opens editing, while a 3dp drag on either axis does not.
                if (Math.abs(upY - downY) < MiscUtil.dpToPxApp(2)
                        && Math.abs(upX - downX) < MiscUtil.dpToPxApp(2)) {
                    editListener.onEditContent();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                // 根据手指的移动,计算View的新的位置,并设置给该View
                moveY = event.getY();
                // getY is relative to this view, which moves with its margin, so this offset is
                // added to yLocation on every move event rather than used as a total.
                deltaY = moveY - downY;
                setUpViewLocation(deltaY);
                break;
        }
        return true;
    }

    public void setUpViewLocation(float offSetY) {
        int maxMove;
        int minMove;
        yLocation += (int) offSetY;

        // With the limit on and the parent at screen height, the top may go from 0 to the screen
        // height minus 90dp. Otherwise the whole view stays inside the parent: a parent of 1000px
        // and a view of 200px give a range of 0 to 800.
        if (limit && parentHeight == MiscUtil.getScreenHeight()) {
            maxMove = MiscUtil.getScreenHeight() - MiscUtil.dpToPxApp(90);
            minMove = 0;
            if (yLocation > maxMove) {
                yLocation = maxMove;
            } else if (yLocation < minMove) {
                yLocation = minMove;
            }
        } else {
            maxMove = parentHeight - getHeight();
            minMove = 0;
            if (yLocation > maxMove) {
                yLocation = maxMove;
            } else if (yLocation < minMove) {
                yLocation = minMove;
            }
        }


        // The cast needs the parent to supply RelativeLayout.LayoutParams. The top margin alone
        // positions the view.
        LayoutParams param = (LayoutParams) getLayoutParams();
        param.setMargins(0, yLocation, 0, 0);
        setLayoutParams(param);
    }

    public void setOnEditContent(OnEditContentListener editListener){
        this.editListener = editListener;
    }

    public void setTouchAble(Boolean touchAble) {
        this.touchAble = touchAble;
    }
}
