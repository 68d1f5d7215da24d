package com.draletro.beauty.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Scroller;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.uimodule.view.RefreshHeaderBase;
import com.draletro.beauty.uimodule.view.RefreshHeaderContact;

/**
 * Refreshable list whose eligible rows can be dragged right by up to 55dp to reveal a read or
 * unread background. Crossing that distance notifies OnSlideListener once per gesture.
 */
public class SwipeableListView extends RefreshableListView {
    static final String TAG = "RefreshableListView";

    private int slideDownY;
    private int downX;
    private Scroller scroller;

    private boolean isSliding = false;
    private boolean slideTriggered = false;

    private int screenWidth;
    private int touchSlop;

    private OnSlideListener slideListener;
    private String talkerId;
    private int touchedPosition;
    private View slidingView;

    public interface OnSlideListener {
        void onSlideTriggered(String talkerId);
    }

    public void setFinishListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public SwipeableListView(Context context) {
        super(context);
        initSlide(context);
    }

    public SwipeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlide(context);
    }

    public SwipeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSlide(context);
    }

    void initSlide(Context context) {
        mContext = context;

        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public RefreshHeaderBase getRefreshHeaderLayout() {
        return new RefreshHeaderContact(AppCore.getInstance().getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent's refresh handling runs first and slide tracking follows. Only ACTION_UP
        // starts the slide back.
        boolean result = super.dispatchTouchEvent(ev);

        int index = ev.getAction();
        switch (index) {
            case MotionEvent.ACTION_DOWN:
                onSlideDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                onSlideUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onSlideMove(ev);
                break;
        }

        return result;
    }

    void onSlideDown(MotionEvent ev) {
        // While a previous row is still scrolling back, a new press keeps that row as slidingView
        // and starts no slide.
        if (!scroller.isFinished()) {
            return;
        }

        downX = (int) ev.getX();
        slideDownY = (int) ev.getY();

        touchedPosition = pointToPosition(downX, slideDownY);
        // Header rows and points outside any row never slide. A row must also have view type tag 0
        // and allow-slide tag 1.
        if (touchedPosition == ListView.INVALID_POSITION || touchedPosition < getHeaderViewsCount()) {
            slidingView = null;
            return;
        }

        slidingView = getChildAt(touchedPosition - getFirstVisiblePosition());
        if ((Integer) slidingView.getTag(R.id.sessionlist_tag_viewtype) != 0) {
            slidingView = null;
            return;
        }

        if (1 == (Integer) slidingView.getTag(R.id.sessionlist_tag_allow_slide)) {
            talkerId = (String) slidingView.getTag(R.id.sessionlist_tag_talkerid);

            if (AppCore.getInstance().getLoginInfo().getMsgInfoStore().countUnread(talkerId) > 0) {
                slidingView.setBackgroundResource(R.drawable.chat_ic_slide_text_unread);
            } else {
                slidingView.setBackgroundResource(R.drawable.chat_ic_slide_text_readed);
            }

            // Padding is zeroed and the child painted white so the background shows only in the
            // strip the drag exposes.
            slidingView.setPadding(0, 0, 0, 0);
            View view = (View) (slidingView.getTag(R.id.sessionlist_tag_slide_child));
            if (null != view) {
                view.setBackgroundColor(Color.WHITE);
            }
        } else {
            slidingView = null;
        }
    }

    void onSlideMove(MotionEvent ev) {
        if (null == slidingView) {
            return;
        }

        int curX = (int) ev.getX();
        int curY = (int) ev.getY();
        int offX = curX - downX;
        int offY = curY - slideDownY;

        int absOffY = Math.abs(offY);

        // A slide starts only on a rightward move beyond touchSlop while vertical movement stays
        // under it. Once started, every move is followed.
        if (!isSliding && (offX <= touchSlop || absOffY >= touchSlop)) {
            return;
        }

        isSliding = true;
        ViewParent parent = getParent();
        parent.requestDisallowInterceptTouchEvent(true);
        int moveX = downX - curX;
        // downX advances on each move, so moveX is the delta since the last event, not since the
        // press.
        downX = curX;
        offX = moveX;

        if (slidingView.getScrollX() + offX > 0) {  // check boundary
            offX = -slidingView.getScrollX();
        }

        // scrollX stays between -55dp and 0. For example, with 55dp = 55 px and scrollX -40, a 30
        // px move right clamps to -15, so scrollX stops at -55.
        if (slidingView.getScrollX() + offX < -MiscUtil.dpToPxApp(55.0F)) {
            offX = -MiscUtil.dpToPxApp(55.0F) - slidingView.getScrollX();
        }

        slidingView.scrollBy(offX, 0);
        // Fires once per gesture; slideTriggered is cleared on ACTION_UP.
        if (!slideTriggered && Math.abs(moveX) > touchSlop && Math.abs(slidingView.getScrollX()) >= MiscUtil.dpToPxApp(55.0F)) {
            slideTriggered = true;
            if (null != slideListener) {
                slideListener.onSlideTriggered(talkerId);
            }
        }
    }

    void onSlideUp(MotionEvent ev) {
        if (null == slidingView) {
            return;
        }

        resetSlide();
        isSliding = false;
        slideTriggered = false;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset() || null == slidingView) {
            return;
        }

        // postInvalidate keeps computeScroll running until the scroller finishes. The row and its
        // child then drop the slide backgrounds.
        slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
        postInvalidate();

        if (scroller.isFinished()) {
            slidingView.scrollTo(0, 0);
            slidingView.setBackgroundResource(0);

            View bgView = (View) (slidingView.getTag(R.id.sessionlist_tag_slide_child));
            if (null != bgView) {
                bgView.setBackgroundResource(0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        return isSliding ? true : result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows the event while a row slides or the header is being dragged, so the list does
        // not scroll.
        return isSliding || !touchEnabled || super.onTouchEvent(event);
    }

    @Override
    void setRefreshState(int newState) {
        super.setRefreshState(newState);
    }

    private void resetSlide() {
        if (slidingView != null) {
            // The duration in ms equals the distance in px; for example, 55 px back takes 55 ms.
            scroller.startScroll(slidingView.getScrollX(), 0, -slidingView.getScrollX(), 0,
                    Math.abs(-slidingView.getScrollX()));
            postInvalidate();
        }
    }

    @Override
    boolean isHeaderAtTop() {
        // The header is not resized while a row is sliding.
        return super.isHeaderAtTop() && !isSliding;
    }

    public boolean isInNormalState() {
        return refreshState == STATE_NORMAL;
    }
}
