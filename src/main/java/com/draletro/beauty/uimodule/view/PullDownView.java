/*
 * Wraps content in a frame whose children are stacked vertically between two inflated loading
 * views, one added as the first child and one as the last. The view's scroll offset is used to
 * reveal those loading views. At rest the offset equals topHeight, which hides the top view. Drags
 * recognised by the GestureDetector move the offset at half speed and turn the children's touch
 * stream into a cancel. On release, settle() animates the Scroller either back to rest or to a
 * position that shows a loading view. When the Scroller finishes, computeScroll schedules
 * scrollRunner, whose tick fires the PullDownCallback and re-enables touch. A ListInfoProvider
 * must be set before any touch, since every dispatched event queries it.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.TickTimer;

public class PullDownView extends FrameLayout implements GestureDetector.OnGestureListener {
    final static String TAG = "FuPullDownView";
    final static int SCROLL_DURATION = 400;
    final static int STATE_TOP = 0;
    final static int STATE_BOTTOM = 1;

    Scroller scroller;
    GestureDetector gestureDetector;
    /**
     * Reloaded from listInfoProvider on each dispatched event, and forced true in onTouchEvent
     * when a release happens past an edge.
     */
    boolean canPullDown = false;
    boolean canPullUp = false;
    int bottomHeight;
    int topHeight;
    /**
     * Set when settle or a startScroll method begins an animation toward a loading view;
     * computeScroll clears it and schedules scrollRunner, so the tick runs once per such
     * animation.
     */
    boolean animating = false;
    /**
     * False from the start of that animation until animationCallback runs; meanwhile
     * dispatchTouchEvent swallows every event.
     */
    boolean touchEnabled = true;
    /**
     * Selects which PullDownCallback method animationCallback invokes.
     */
    int targetState;
    TickTimer scrollRunner;
    boolean initialScrollDone = false;
    boolean loadingViewsAdded = false;
    /**
     * When false, onScroll keeps the offset between 0 and topHeight * 2 and ignores drags toward a
     * loading view that is not visible.
     */
    boolean canOverScroll = true;
    /**
     * Requested visibility; onLayout applies it, and dispatchTouchEvent toggles the real
     * visibility only while the request is VISIBLE.
     */
    int bottomViewVisibility = View.INVISIBLE;
    int topViewVisibility = View.INVISIBLE;
    PullDownCallback pullDownCallback;
    ListInfoProvider listInfoProvider;
    Context mContext;

    // views:
    View topView;
    View bottomView;

    TickTimer.TickListener animationCallback = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            switch (targetState) {
                case STATE_TOP:
                    if (pullDownCallback != null) {
                        pullDownCallback.onTopPulled();
                    }

                    // 保证scroller不会回弹过头
                    if (topView.getVisibility() == View.VISIBLE) {
                        // topHeight is the rest offset, so this hides the top view again after the
                        // callback.
                        scrollTo(0, topHeight);
                    }
                    break;
                case STATE_BOTTOM:
                    if (pullDownCallback != null) {
                        pullDownCallback.onBottomPulled();
                    }
                    // 保证scroller不会回弹过头
                    if (bottomView.getVisibility() == View.VISIBLE) {
                        scrollTo(0, topHeight);
                    }
            }
            touchEnabled = true;
        }
    };

    public interface PullDownCallback {
        void onTopPulled();

        void onBottomPulled();
    }

    public interface ListInfoProvider {
        boolean canPullDown();

        boolean canPullUp();

        boolean isTopHidden();

        boolean isBottomHidden();
    }

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context, new AccelerateInterpolator());
        gestureDetector = new GestureDetector(context, this);
        mContext = context;

        // Ticks run on the looper of the thread that built the view.
        scrollRunner = new TickTimer(Looper.myLooper(), animationCallback);
    }

    /**
     * Both views inflate the same layout; the top one is inserted at index 0 and the bottom one
     * appended, so onLayout finds them as the first and last child.
     */
    void addLoadingViews() {
        View targetTopView = inflate(mContext, UiResources.LayoutRes.pull_down_loading_view, null);
        View targetBottomView = inflate(mContext, UiResources.LayoutRes.pull_down_loading_view, null);
        addView(targetTopView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(targetBottomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    public void setCanOverScrool(boolean canOverScroll) {
        this.canOverScroll = canOverScroll;
    }

    public void setPullDownCallback(PullDownCallback callback) {
        pullDownCallback = callback;
    }

    public void setListInfoProvider(ListInfoProvider provider) {
        listInfoProvider = provider;
    }

    public void setBottomViewVisible(boolean isVisible) {
        bottomViewVisibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        if (bottomView != null) {
            bottomView.setVisibility(bottomViewVisibility);
        }
    }

    public void setTopViewVisible(boolean isVisible) {
        topViewVisibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        if (topView != null) {
            topView.setVisibility(topViewVisibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Loading views are added lazily on the first layout pass, so any children from XML
        // already exist and end up between them.
        if (!loadingViewsAdded) {
            addLoadingViews();
            loadingViewsAdded = true;
        }

        int currentHeight = 0;
        int childCount = getChildCount();

        // Stacks children top to bottom at their measured heights, with GONE children taking no
        // space; heights 150, 800 and 150 give tops 0, 150 and 950.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();

            if (child.getVisibility() == GONE) {
                continue;
            }
            try {
                child.layout(0, currentHeight, child.getMeasuredWidth(),
                        currentHeight + childHeight);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.e(TAG, "childCount: %d, i:%d, childHeight:%d", childCount, i, childHeight);
            }

            currentHeight += childHeight;
        }

        topView = getChildAt(0);

        int index = getChildCount() - 1;
        bottomView = getChildAt(index);

        // 拿到初始的visibility
        topView.setVisibility(topViewVisibility);
        bottomView.setVisibility(bottomViewVisibility);

        // Heights are read after layout and serve as the scroll bounds used by settle, onScroll
        // and the start methods.
        topHeight = topView.getHeight();
        bottomHeight = bottomView.getHeight();

        // Scrolls to rest only once, and only after the top view has a nonzero height; until then
        // later layout passes retry.
        if (!initialScrollDone && topHeight != 0) {
            initialScrollDone = true;
            scrollTo(0, topHeight);
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current offset and requests another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else {
            if (animating) {
                animating = false;
                // Reached on the first frame after an animation that set animating ends; it hands
                // off to the TickTimer.
                scrollRunner.schedule(SCROLL_DURATION);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // A release beyond either edge sets the matching flag and then settles; returning true
        // keeps this view receiving the rest of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (getScrollY() - topHeight < 0) {
                canPullDown = true;
            }

            if (getScrollY() > bottomHeight) {
                canPullUp = true;
            }

            settle();
        }

        return true;
    }

    boolean touchCancelled = false;

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // During a settle animation, touches are consumed without reaching the children.
        if (!touchEnabled) {
            return true;
        }

        canPullDown = listInfoProvider.canPullDown();
        canPullUp = listInfoProvider.canPullUp();

        // While the top view is requested visible, the provider decides on every event whether it
        // is actually shown.
        if (topViewVisibility == View.VISIBLE) {
            if (listInfoProvider.isTopHidden()) {
                topView.setVisibility(INVISIBLE);
            } else {
                topView.setVisibility(VISIBLE);
            }
        }

        if (bottomViewVisibility == View.VISIBLE) {
            if (listInfoProvider.isBottomHidden()) {
                bottomView.setVisibility(INVISIBLE);
            } else {
                bottomView.setVisibility(VISIBLE);
            }
        }

        // Up and cancel settle the offset before the children see the event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            settle();
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            settle();
            return super.dispatchTouchEvent(ev);
        }

        // When onScroll moved this view, the event is rewritten as a cancel for the children so
        // the inner list abandons its own gesture.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            touchCancelled = true;
            return super.dispatchTouchEvent(ev);
        }

        // Exceptions thrown by children during dispatch are printed, and the event counts as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * If the provider hides the top view, it animates back to rest with no target state, so no
     * callback fires and touch stays enabled. Otherwise it goes to rest when the top view is
     * invisible, or to offset 0 when it is visible, and then the STATE_TOP callback follows. Half
     * of SCROLL_DURATION is 200 ms.
     */
    public void startScrollToTop() {
        if (listInfoProvider.isTopHidden()) {
            scroller.startScroll(0, getScrollY(), 0, -getScrollY() + topHeight,
                    SCROLL_DURATION / 2);
        } else {
            if (topView.getVisibility() == INVISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY() + topHeight,
                        SCROLL_DURATION / 2);
            }

            if (topView.getVisibility() == VISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
                        SCROLL_DURATION / 2);
            }
            targetState = STATE_TOP;
            animating = true;
            touchEnabled = false;
        }
        postInvalidate();
    }

    /**
     * The visible case ends at bottomHeight * 2: with bottomHeight 100 and scrollY 130, dy = 100 -
     * 130 + 100 = 70, which lands at 200.
     */
    public void startScrollToBottom() {
        if (listInfoProvider.isBottomHidden()) {
            scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY(),
                    SCROLL_DURATION / 2);
        } else {
            if (bottomView.getVisibility() == INVISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY(),
                        SCROLL_DURATION / 2);
            }

            if (bottomView.getVisibility() == VISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY() + bottomHeight,
                        SCROLL_DURATION / 2);
            }

            targetState = STATE_BOTTOM;
            animating = true;
            touchEnabled = false;
        }
        postInvalidate();
    }

    /**
     * Uses the same branches as the start methods, but each runs only when the offset is past its
     * edge: below topHeight for the top, above bottomHeight for the bottom. At rest neither runs.
     */
    void settle() {
        if (getScrollY() - topHeight < 0) {
            if (listInfoProvider.isTopHidden()) {
                // 这种情况表示头部view没必要显示, 直接往上推
                scroller.startScroll(0, getScrollY(), 0, -getScrollY() + topHeight,
                        SCROLL_DURATION / 2);
            } else {
                if (topView.getVisibility() == INVISIBLE) {
                    // 这种情况表示头部view没显示，直接往上推
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY() + topHeight,
                            SCROLL_DURATION / 2);
                }

                if (topView.getVisibility() == VISIBLE) {
                    // 这种情况表示头部view显示了, 往下推
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
                            SCROLL_DURATION / 2);
                }

                targetState = STATE_TOP;
                animating = true;
                touchEnabled = false;
            }
            postInvalidate();
        }

        if (getScrollY() > bottomHeight) {
            if (listInfoProvider.isBottomHidden()) {
                scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY(),
                        SCROLL_DURATION / 2);
            } else {
                if (bottomView.getVisibility() == INVISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY(),
                            SCROLL_DURATION / 2);
                }

                if (bottomView.getVisibility() == VISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, bottomHeight - getScrollY() + bottomHeight,
                            SCROLL_DURATION / 2);
                }

                targetState = STATE_BOTTOM;
                animating = true;
                touchEnabled = false;
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running animation so the finger takes over; returning false lets
        // the detector continue without consuming the down event.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector reports distance as previous minus current position, so a positive value
        // means the finger moved up and the offset grows.
        boolean isDown = distanceY > 0;

        if (canPullUp && (isDown || getScrollY() - topHeight > 0)) {
            // 在向下拉或者在头部view后面
            if (!canOverScroll) {
                // Without overscroll, the drag is consumed but ignored when the bottom view is not
                // visible, or when it is already at topHeight * 2 and the drag would go further.
                if (bottomView.getVisibility() != VISIBLE || (isDown && getScrollY() >= topHeight * 2)) {
                    return true;
                }
            }
            // Drags move at half speed, so distanceY 7 gives 3; values that truncate to 0 become 1
            // or -1 so tiny moves still count.
            int dis = (int) (distanceY * 0.5);

            if (dis == 0) {
                dis = distanceY > 0 ? 1 : -1;
            }

            // Dragging back cannot pass rest: with topHeight 150, scrollY 155 and distanceY -20,
            // dis is -10, 145 < 150, so dis becomes -5 and the offset lands on 150.
            if (getScrollY() + dis < topHeight && !isDown) {
                dis = topHeight - getScrollY();
            } else if (!canOverScroll && getScrollY() + dis >= topHeight * 2) {
                dis = topHeight * 2 - getScrollY();
            }
            scrollBy(0, dis);
            return true;
        } else if (canPullDown && (!isDown || getScrollY() - topHeight < 0)) {
            if (!canOverScroll) {
                if (topView.getVisibility() != VISIBLE || (!isDown && getScrollY() <= 0)) {
                    return true;
                }
            }
            int dis = (int) (distanceY * 0.5);

            if (dis == 0) {
                dis = distanceY > 0 ? 1 : -1;
            }

            // The offset cannot rise above rest: with topHeight 150, scrollY 140 and distanceY 30,
            // dis 15 would reach 155, so it becomes 10.
            if (getScrollY() + dis > topHeight) {
                dis = topHeight - getScrollY();
            } else if (!canOverScroll && getScrollY() + dis < 0) {
                dis = -getScrollY();
            }
            scrollBy(0, dis);
            return true;
        }
        // Unconsumed drags go on to the children untouched.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
