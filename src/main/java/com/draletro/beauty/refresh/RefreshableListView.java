/*
 * Turns a ListView into a pull-to-refresh list whose refresh header, added by enableRefresh, grows
 * and shrinks as the user drags while the list is at its top. dispatchTouchEvent sends down, move
 * and up events to onActionDown, onActionMove and onActionUp before passing each one on to
 * ListView. Moves resize the header and choose a state from its height; release animates the
 * header to a rest height, and that animation's listener may then advance the state. refreshState
 * is changed only in setRefreshState, which informs the RefreshableHelper and switches the header
 * spinner. Until enableRefresh runs, the touch handlers return early.
 */
package com.draletro.beauty.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.view.RefreshHeaderBase;

public abstract class RefreshableListView extends ListView {
    static final String TAG = "RefreshableListView";

    /** 普通状态 */
    public static final int STATE_NORMAL = 1;
    /** 松手即将刷新 */
    public static final int STATE_PRE_ARRIVE = STATE_NORMAL + 1;
    /** 松手可以刷新 */
    public static final int STATE_ARRIVED = STATE_PRE_ARRIVE + 1;
    /** 更新中 */
    public static final int STATE_REFRESHING = STATE_ARRIVED + 1;
    /** 更新完毕*/
    public static final int STATE_COMPLETE_PULL = STATE_REFRESHING + 1;
    /** 更新返回中 */
    public static final int STATE_COMPLETE_BACK = STATE_COMPLETE_PULL + 1;
    /** 更新按住不动中 */
    public static final int STATE_COMPLETE_ARRIVED = STATE_COMPLETE_BACK + 1;

    /** touch是否可用 */
    boolean touchEnabled = true;

    /**
     * Raw screen Y of the previous event in the current gesture; each drag step is measured from
     * it, and Float.MAX_VALUE means no gesture is in progress.
     */
    float lastY;
    float downY;
    /** 刷新的header */
    View headerView;
    /** header普通状态下的高度 */
    int normalHeight;
    /** 超过此高度松手可以刷新 */
    int arriveHeight;
    /** 刷新中的height */
    int refreshHeight;

    // 当前刷新状态
    int refreshState;

    Context mContext;
    /**
     * May stay null; every call into it is guarded.
     */
    RefreshableHelper refreshableHelper;

    public RefreshableListView(Context context) {
        super(context);

        // Start with no gesture in progress; the other two constructors do the same.
        lastY = Float.MAX_VALUE;
        downY = Float.MAX_VALUE;

        initContext(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lastY = Float.MAX_VALUE;
        downY = Float.MAX_VALUE;

        initContext(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lastY = Float.MAX_VALUE;
        downY = Float.MAX_VALUE;

        initContext(context);
    }

    /**
     * Installed only by enableRefresh after the header has been added, so headerView is non-null
     * inside it.
     */
    OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) { // do nothing
        }

        @Override
        public void onScroll(final AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (null != refreshableHelper) {
                // Measured height plus top gives the header's bottom edge: a 100 px header
                // scrolled up by 40 has top -40, so 60 is reported.
                refreshableHelper.onHeaderOffsetChanged(headerView.getMeasuredHeight() + headerView.getTop());
            }
        }
    };

    void initContext(Context context) {
        mContext = context;
    }

    public void setRefreshableHelper(RefreshableHelper helper) {
        refreshableHelper = helper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, "[onSizeChanged]w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        Logger.d(TAG, "[onSizeChanged]child counts: " + getChildCount());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set again at the start of every event; only a move that resizes the header clears it.
        touchEnabled = true;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Posted, so the release logic runs after super.dispatchTouchEvent below has
                // finished the list's own up or cancel handling.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onActionUp();
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(ev);
                break;
        }

        // Every event still reaches ListView's own handling, including moves that resized the
        // header.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the first visible child with the list's top edge; that child is the refresh header
     * when the list is at its first position and no other header was added before it.
     */
    boolean isHeaderAtTop() {
        View childView = getChildAt(0);
        return childView.getTop() == 0;
    }

    void onActionDown(MotionEvent ev) {
        if (null == headerView) {
            return;
        }

        // Raw screen coordinates keep the drag delta independent of the list's own position.
        downY = ev.getRawY();
        lastY = downY;
    }

    void onActionMove(MotionEvent ev) {
        if (null == headerView) {
            return;
        }

        // If no down event arrived since the last release, lastY is still Float.MAX_VALUE, so the
        // offset is hugely negative, its int cast saturates to Integer.MIN_VALUE, and the height
        // is clamped back to normalHeight.
        float curY = ev.getRawY();
        float offset = curY - lastY;

        int curHeight = headerView.getHeight();
        // The header follows the finger one to one: a 120 px header and a 15 px step down give
        // 135.
        int newHeight = curHeight + (int) offset;
        // A step of exactly zero counts as a pull up, which changes nothing because both branches
        // below apply the same rules.
        boolean bPullDown = curY - lastY > 0;
        boolean bIsAtTop = isHeaderAtTop();
        boolean bPullUp = !bPullDown;

        // The state is chosen from curHeight, the height before this step, so it lags the resize
        // by one move event.
        if (bIsAtTop && bPullDown) {

            // Outside a refresh, the height chooses among NORMAL, PRE_ARRIVE and ARRIVED: with
            // normalHeight 100 and arriveHeight 200, a header at 200 is PRE_ARRIVE and one at 201
            // is ARRIVED.
            if (refreshState == STATE_NORMAL
                    || refreshState == STATE_PRE_ARRIVE
                    || refreshState == STATE_ARRIVED) {

                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_NORMAL);
                } else if (curHeight <= arriveHeight) {
                    setRefreshState(STATE_PRE_ARRIVE);
                    // 可以刷新的高度
                } else if (curHeight > arriveHeight) {
                    setRefreshState(STATE_ARRIVED);
                }
            } else if (refreshState == STATE_COMPLETE_PULL
                            || refreshState == STATE_COMPLETE_BACK
                            || refreshState == STATE_COMPLETE_ARRIVED
                            || refreshState == STATE_REFRESHING) {

                // During a refresh, dragging moves into the COMPLETE states instead, and the
                // spinner stays on because setRefreshState turns it off only on NORMAL; with
                // refreshHeight 150, a height of 149 gives COMPLETE_BACK and 150 gives
                // COMPLETE_ARRIVED.
                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_COMPLETE_PULL);
                } else if (curHeight < refreshHeight) {
                    setRefreshState(STATE_COMPLETE_BACK);
                } else if (curHeight >= refreshHeight) {
                    setRefreshState(STATE_COMPLETE_ARRIVED);
                }
            }

            // Clamped so the header never shrinks below normalHeight, however far the finger moves
            // up.
            setHeaderHeight(headerView, Math.max(normalHeight, newHeight));
            touchEnabled = false;
        }

        // A pull up gets the same handling; this is how the user pushes an expanded header back
        // down.
        if (bIsAtTop && bPullUp) {

            if (refreshState == STATE_NORMAL
                    || refreshState == STATE_PRE_ARRIVE
                    || refreshState == STATE_ARRIVED) {

                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_NORMAL);
                } else if (curHeight <= arriveHeight) {
                    setRefreshState(STATE_PRE_ARRIVE);
                } else if (curHeight > arriveHeight) {
                    setRefreshState(STATE_ARRIVED);
                }
            } else if (refreshState == STATE_COMPLETE_PULL
                            || refreshState == STATE_COMPLETE_BACK
                            || refreshState == STATE_COMPLETE_ARRIVED
                            || refreshState == STATE_REFRESHING) {

                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild heigth, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_COMPLETE_PULL);
                } else if (curHeight < refreshHeight) {
                    setRefreshState(STATE_COMPLETE_BACK);
                } else if (curHeight >= refreshHeight) {
                    setRefreshState(STATE_COMPLETE_ARRIVED);
                }
            }

            setHeaderHeight(headerView, Math.max(normalHeight, newHeight));
            touchEnabled = false;
        }

        // Updated on every move, including moves made while the list is not at its top, so the
        // next step's delta starts from here.
        lastY = curY;
    }

    void onActionUp() {
        if (null == headerView) {
            return;
        }

        // Back to the no-gesture sentinel before the state-based animation is chosen.
        downY = Float.MAX_VALUE;
        lastY = downY;
        Logger.logFormat(TAG, "onActionUp, mLastDownY: %f, mRefreshState: %d, getHeight: %d, getTop: %d", lastY, refreshState, headerView.getHeight(), headerView.getTop());

        // Below the arrive height, the header springs back to normalHeight and
        // resetAnimatorListener then sets NORMAL.
        if (STATE_NORMAL == refreshState) {
            animateHeight(headerView, headerView.getHeight(), normalHeight, resetAnimatorListener);
        } else if (STATE_PRE_ARRIVE == refreshState) {
            animateHeight(headerView, headerView.getHeight(), normalHeight, resetAnimatorListener);
        } else if (STATE_ARRIVED == refreshState) {
            // Past the arrive height, the header settles at refreshHeight, and the refresh starts
            // only if the state is still ARRIVED when the 300 ms animation ends.
            animateHeight(headerView, headerView.getHeight(), refreshHeight, arriveAnimatorListener);
        } else if (STATE_REFRESHING == refreshState) {
            // A release during a refresh, or in COMPLETE_ARRIVED, returns the header to
            // refreshHeight with no listener, so the state is left as it is.
            animateToHeight(headerView, headerView.getHeight(), refreshHeight);
        } else if (STATE_COMPLETE_PULL == refreshState) {
            // COMPLETE_PULL and COMPLETE_BACK fold the header to normalHeight;
            // completeAnimatorListener then turns COMPLETE_BACK into COMPLETE_PULL, which
            // onRefreshComplete treats as already collapsed.
            animateHeight(headerView, headerView.getHeight(), normalHeight, completeAnimatorListener);
        } else if (STATE_COMPLETE_BACK == refreshState) {
            animateHeight(headerView, headerView.getHeight(), normalHeight, completeAnimatorListener);
        } else if (STATE_COMPLETE_ARRIVED == refreshState) {
            animateToHeight(headerView, headerView.getHeight(), refreshHeight);
        }
    }

    /**
     * A non-null header means refresh is already enabled, so a second call adds no second header.
     */
    public void enableRefresh() {
        if (headerView != null) {
            return;
        }

        addHeader();
        // AbsListView keeps a single scroll listener, so a later setOnScrollListener call by other
        // code replaces this one and stops the offset reports.
        setOnScrollListener(scrollListener);
    }

    /**
     * 获取刷新的headerView
     * @return RefreshHeaderBase
     */
    public abstract RefreshHeaderBase getRefreshHeaderLayout();

    void addHeader() {
        // The subclass must return a RefreshHeaderBase, because the casts below and in
        // setRefreshState depend on it.
        headerView = getRefreshHeaderLayout();
        addHeaderView(headerView);

        normalHeight = ((RefreshHeaderBase)headerView).getNormalHeight();
        arriveHeight = ((RefreshHeaderBase)headerView).getArriveHeight();
        refreshHeight = ((RefreshHeaderBase)headerView).getRefreshHeight();
        // refreshState still holds its default 0 here, so setting NORMAL counts as a change: the
        // helper is told NORMAL and the spinner is switched off.
        setHeaderHeight(headerView, normalHeight);
        setRefreshState(STATE_NORMAL);

        Logger.logFormat(TAG, "addHeaderView, mNormalHeight:%d, mArrivedHeight:%d, mRefreshHeight:%d", normalHeight, arriveHeight, refreshHeight);
    }

    //动态设置  refresh header高度
    void setHeaderHeight(View view, int height) {
        // A header that has not been laid out may have no params; a full-width
        // AbsListView.LayoutParams is made, and its 0 height is replaced just below.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        }
        layoutParams.height = height;
        // setLayoutParams requests a new layout, and that layout is what resizes the header row.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Used where no state change should follow the animation.
     */
    void animateToHeight(final View view, int from, int to) {
        animateHeight(view, from, to, null);
    }

    /**
     * from is only the animation's start value; the check below compares to with the current
     * height.
     */
    void animateHeight(final View view, int from, final int to, Animator.AnimatorListener animatorListener) {
        // When the view is already at the target height, no animation runs and the listener is
        // told at once, so its state change still happens.
        if (to == view.getHeight()) {
            if (null != animatorListener) {
                animatorListener.onAnimationEnd(null);
            }
            return;
        }

        // Each frame writes the animated value through setHeaderHeight; going from 200 to 100 over
        // 300 ms with a linear interpolator puts the header at about 150 after 150 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                if (null == value) {
                    return;
                }

                setHeaderHeight(view, value);
            }
        });

        if (null != animatorListener) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Ends every collapse to normalHeight by setting NORMAL, whatever the state became in the
     * meantime, and that also turns the spinner off.
     */
    AnimatorListenerAdapter resetAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            setRefreshState(STATE_NORMAL);

            Logger.i(TAG, "onRefreshStateChanged, onAnimationEnd");
        }
    };

    /**
     * The guard matters because a new drag during the animation may have changed the state, and in
     * that case no refresh starts.
     */
    AnimatorListenerAdapter arriveAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (refreshState != STATE_ARRIVED) {
                return;
            }

            setRefreshState(STATE_REFRESHING);
        }
    };

    /**
     * Only COMPLETE_BACK advances; any other state left by a new drag is kept.
     */
    AnimatorListenerAdapter completeAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (refreshState != STATE_COMPLETE_BACK) {
                return;
            }

            setRefreshState(STATE_COMPLETE_PULL);
        }
    };

    void setRefreshState(int newState) {
        // Repeated states are dropped, so the helper hears each change once even though
        // onActionMove sets the state on every move.
        if (newState == refreshState) {
            return;
        }

        refreshState = newState;
        if (null != refreshableHelper) {
            // The helper is notified before the spinner is updated, and it receives headerView as
            // the view.
            refreshableHelper.onRefreshStateChanged(headerView, refreshState);
        }

        // 设置进度条变化
        if (refreshState == STATE_REFRESHING) {
            ((RefreshHeaderBase)headerView).setRefreshing(true);
        } else if (refreshState == STATE_NORMAL) {
            ((RefreshHeaderBase)headerView).setRefreshing(false);
        }
    }

    /**
     * Ends a refresh from any state. In COMPLETE_PULL the header already sits at normalHeight, so
     * only the state is reset. Otherwise the header animates from its measured height to
     * normalHeight and resetAnimatorListener sets NORMAL, immediately if the header is already at
     * that height.
     */
    public void onRefreshComplete() {
        if (refreshState == STATE_COMPLETE_PULL) {
            setRefreshState(STATE_NORMAL);
        } else {
            animateHeight(headerView, headerView.getMeasuredHeight(), normalHeight, resetAnimatorListener);
        }
        Logger.i(TAG, "onRefreshStateChanged, onCompleteRefresh");
    }
}
