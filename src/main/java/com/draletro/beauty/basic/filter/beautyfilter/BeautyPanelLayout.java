/*
 * Shows a panel that holds two horizontal lists, one for beauty items and one for makeup items,
 * plus a centred retry message and a small loading spinner, all stacked in one FrameLayout.
 * applyStatus makes exactly one of the four views visible, and the other three are set to GONE.
 * setPanelType records which list is current in mType, and showLoading and showError leave mType
 * unchanged. So scrollToItem and centerItem keep acting on the list that was last chosen by panel
 * type. setAdapter must be called before the lists can show anything.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Preconditions;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.ExpandLinearLayoutManager;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.FilterAdapterContract;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

/**
 * 该类包含了滤镜面板的从属元素
 */

public class BeautyPanelLayout extends FrameLayout {
    private static final String TAG = BeautyPanelLayout.class.getSimpleName();

    /**
     * These are the four display states that applyStatus understands. Only STATUS_BEAUTY and
     * STATUS_MAKEUP are ever stored in mType.
     */
    private static final int STATUS_BEAUTY = 1;
    private static final int STATUS_MAKEUP = 2;
    private static final int STATUS_LOADING = 3;
    private static final int STATUS_ERROR = 4;

    /**
     * This field stays 0 until setPanelType runs. Because 0 is not STATUS_BEAUTY, getCurrentRv and
     * getCurrentLm fall back to the makeup list and its layout manager until then.
     */
    private int mType;
    private AVLoadingIndicatorView loadingView;

    private TextView errorView;

    private RecyclerView beautyRv;
    private RecyclerView makeupsRv;

    private LinearLayoutManager beautyLayoutManager;
    private LinearLayoutManager makeupsLayoutManager;

    public BeautyPanelLayout(@NonNull Context context) {
        this(context, null);
    }

    public BeautyPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both lists start hidden. They are added before the error text and the spinner, so those two
     * draw above the lists in the FrameLayout's child order.
     */
    private void initViews(Context context) {
        beautyRv = new RecyclerView(context);
        makeupsRv = new RecyclerView(context);

        LayoutParams fLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        beautyLayoutManager = new ExpandLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        makeupsLayoutManager = new ExpandLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        // With no item animator, adapter updates swap items in place instead of animating them.
        beautyRv.setItemAnimator(null);
        beautyRv.setVisibility(View.GONE);
        beautyRv.setHorizontalFadingEdgeEnabled(false);
        beautyRv.setLayoutManager(beautyLayoutManager);
        beautyRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        makeupsRv.setItemAnimator(null);
        makeupsRv.setVisibility(View.GONE);
        makeupsRv.setHorizontalFadingEdgeEnabled(false);
        makeupsRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        makeupsRv.setLayoutManager(makeupsLayoutManager);

        addView(beautyRv, fLp);
        addView(makeupsRv, fLp);

        LayoutParams werlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        werlp.gravity = Gravity.CENTER;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_reset_n_w);
        // setCompoundDrawables uses the bounds already set on the drawable, so without this line
        // the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(getResources().getText(R.string.str_network_failed));
        errorView.setTextColor(Color.parseColor("#818181"));
        errorView.setVisibility(View.GONE);
        errorView.setClickable(true);
        errorView.setCompoundDrawables(drawable, null, null, null);
        errorView.setCompoundDrawablePadding(10);

        addView(errorView, werlp);

        // The spinner is a fixed 25dp square placed in the centre of the panel.
        LayoutParams loadinglp = new LayoutParams(MiscUtil.dpToPxApp(25), MiscUtil.dpToPxApp(25));
        loadinglp.gravity = Gravity.CENTER;

        loadingView = new AVLoadingIndicatorView(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, loadinglp);

    }

    /**
     * Type 0 selects the beauty list, and any other value selects the makeup list.
     */
    public void setPanelType(int type){
        if(type == 0){
            mType = STATUS_BEAUTY;
        }else{
            mType = STATUS_MAKEUP;
        }
        applyStatus(mType);
    }

    public void showLoading() {
        applyStatus(STATUS_LOADING);
    }

    public void showError() {
        applyStatus(STATUS_ERROR);
    }

    public void setRetryClickLsn(OnClickListener lsn) {
        if (null != errorView) {
            errorView.setOnClickListener(lsn);
        }
    }

    /**
     * The call throws if the contract is null. The filter adapter feeds the beauty list and the
     * child adapter feeds the makeup list.
     */
    public void setAdapter(FilterAdapterContract filterAdapter){
        Preconditions.checkNotNull(filterAdapter);
        beautyRv.setAdapter(filterAdapter.getFilterAdapter());
        makeupsRv.setAdapter(filterAdapter.getChildAdapter());
    }

    /**
     * An unknown status code falls through to the default branch and changes no visibility.
     */
    private void applyStatus(int statusCode) {
        Logger.d(TAG, "updateStatus:" + statusCode);

        switch (statusCode) {
            case STATUS_BEAUTY:
                setViewVisibility(beautyRv, VISIBLE);
                setViewVisibility(makeupsRv, GONE);
                setViewVisibility(errorView, GONE);
                setViewVisibility(loadingView, GONE);
                break;
            case STATUS_MAKEUP:
                setViewVisibility(beautyRv, GONE);
                setViewVisibility(makeupsRv, VISIBLE);
                setViewVisibility(errorView, GONE);
                setViewVisibility(loadingView, GONE);
                break;
            case STATUS_LOADING:
                setViewVisibility(beautyRv, GONE);
                setViewVisibility(makeupsRv, GONE);
                setViewVisibility(errorView, GONE);
                setViewVisibility(loadingView, VISIBLE);
                break;
            case STATUS_ERROR:
                setViewVisibility(beautyRv, GONE);
                setViewVisibility(makeupsRv, GONE);
                setViewVisibility(errorView, VISIBLE);
                setViewVisibility(loadingView, GONE);
                break;
            default:
                break;
        }

    }

    /**
     * setVisibility is only called when the value actually differs.
     */
    private void setViewVisibility(View targetView, int nextStatus) {
        if (targetView.getVisibility() != nextStatus) {
            targetView.setVisibility(nextStatus);
        }
    }

    /**
     * 将当前列表滑动到第pos个item
     */
    public void scrollToItem(int pos) {
        // The position is checked against the range of items now on screen.
        int firstVisible = getCurrentLm().findFirstVisibleItemPosition();
        int lastVisible = getCurrentLm().findLastVisibleItemPosition();
        Logger.i(TAG, "firstItem lastItem " + firstVisible + "  " + lastVisible);
        // When the target is at or before the first visible item, or past the last one, the code
        // relies on smoothScrollToPosition.
        if (pos <= firstVisible) {
            getCurrentRv().smoothScrollToPosition(pos);
        } else if (pos <= lastVisible) {
            // Child views are indexed from the first visible item. For example, if firstVisible is
            // 3 and pos is 5, the code reads child 2 and scrolls by its left edge, which brings
            // that item's left edge to the list's start.
            int left = getCurrentRv().getChildAt(pos - firstVisible).getLeft();
            getCurrentRv().smoothScrollBy(left, 0);
        } else {
            getCurrentRv().smoothScrollToPosition(pos);
        }
    }

    /**
     * 使某个位置居中
     *
     * @param position 下标
     */
    public void centerItem(final int position, boolean fromClick, boolean isCenter) {
        // When isCenter is false, the call does nothing at all.
        if (!isCenter) {
            return;
        }
        Logger.i(TAG, "checkPosition:" + position);
        // A click delays the work by 50 ms, and other callers run it on the next post.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCurrentRv().getChildAt(0) != null) {
                    // Every item is assumed to be as wide as the first child.
                    int itemWidth = getCurrentRv().getChildAt(0).getWidth();
                    int middle = itemWidth * position + itemWidth / 2;
                    int offset = BeautyPanelLayout.this.computeFirstItemOffset((LinearLayoutManager) getCurrentRv().getLayoutManager());
                    // For example, with items 100 px wide, position 5, offset 230 and a 600 px
                    // list: middle is 550, so dx = 550 - 230 - 300 = 20. The list scrolls 20 px
                    // right so that the item's centre meets the list's centre.
                    int dx = middle - offset - getCurrentRv().getWidth() / 2;
                    if (dx != 0) {
                        getCurrentRv().smoothScrollBy(dx, 0);
                    }
                }
            }
        }, fromClick ? 50 : 0);
    }

    public RecyclerView getBeautyRv() {
        return beautyRv;
    }

    public RecyclerView getMakeupsRv() {
        return makeupsRv;
    }



    /**
     * 获取第一条Item到左边的距离
     *
     * @param layoutManager 线性布局
     * @return 左边距离
     */
    private int computeFirstItemOffset(LinearLayoutManager layoutManager) {
        // This returns how far the list has scrolled, assuming all items share one width. For
        // example, if the first visible position is 2, items are 100 px wide and that view's left
        // is -30, the result is 200 + 30 = 230.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        //获取到指定的item View
        View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
        //第一个Item的左边距等于间距乘上position
        return firstVisibleItemPosition * view.getWidth() - view.getLeft();
    }

    private RecyclerView getCurrentRv(){
        return mType == STATUS_BEAUTY ? beautyRv : makeupsRv;
    }

    private LinearLayoutManager getCurrentLm(){
        return mType == STATUS_BEAUTY ? beautyLayoutManager : makeupsLayoutManager;
    }
}
