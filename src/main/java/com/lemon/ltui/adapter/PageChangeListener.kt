/*
 * Adapts ViewPager's page-change callbacks to optional lambdas set through the setters, usually
 * from the constructor block, which runs in init with this listener as receiver. It also tracks
 * whether a scroll is in progress and the last selected page, so the selected callback gets both
 * the previous and the new position. Unset listeners are skipped.
 */
package com.lemon.ltui.adapter

import android.support.v4.view.ViewPager

/**
 * 关联 Page 在视图变更或切换时的回调 <br></br>
 * 回调接口均不可空
 */
class PageChangeListener(block: PageChangeListener.() -> Unit) :
    ViewPager.OnPageChangeListener {

    //是否正在滚动
    var scrolling: Boolean = false
        private set
    //滚动中
    private var scrolledListener: ((curPosition: Int, rateOffset: Float, pixelOffset: Int) -> Unit)? =
        null
    //选中
    private var selectedListener: ((oldPosition: Int, newPosition: Int) -> Unit)? =
        null
    //滚动状态变更
    private var scrollStateListener: ((state: Int) -> Unit)? =
        null
    //当前页
    private var currentPage: Int = -1

    init {
        // The block runs during construction, so setters called inside it are in place before any
        // callback can arrive.
        block()
    }
    //滚动状态改变
    override fun onPageScrollStateChanged(state: Int) {
        // Any state other than idle, meaning dragging or settling, counts as scrolling.
        scrolling = state != ViewPager.SCROLL_STATE_IDLE
        scrollStateListener?.invoke(state)
    }
    //页面滚动
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        scrolledListener?.invoke(
            position,
            positionOffset,
            positionOffsetPixels
        )
    }
    //选中页面
    override fun onPageSelected(position: Int) {
        // currentPage starts at -1, so the first selection reports -1 as the old position, for
        // example (-1, 0).
        selectedListener?.invoke(currentPage, position)
        currentPage = position
    }

    /**
     * 设置滚动中的监听
     */
    fun setScrolledListener(doOnPageScrolledBlock: (curPosition: Int, rateOffset: Float, pixelOffset: Int) -> Unit) {
        scrolledListener = doOnPageScrolledBlock
    }

    /**
     * 设置选中的监听
     */
    fun setSelectedListener(doOnPageSelectedBlock: (from: Int, to: Int) -> Unit) {
        selectedListener = doOnPageSelectedBlock
    }

    /**
     * 设置状态变更的监听
     */
    fun setScrollStateListener(doOnPageScrollStateChangedBlock: (state: Int) -> Unit) {
        scrollStateListener = doOnPageScrollStateChangedBlock
    }
}
