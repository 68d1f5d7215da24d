/*
 * A RecyclerView that pages tab content and stops scrolling for gestures that move mostly across
 * its paging axis. onInterceptTouchEvent records where the tracked pointer went down. On each move
 * it sets scrollDisabled on the PagerLayoutManager, whose canScroll methods then report false.
 * setLayoutManager accepts only that manager type or null.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class TabPagerView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private val touchSlop: Int
    private var downX: Int = 0
    private var downY: Int = 0
    private var pointerId: Int = 0

    init {
        val vc = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val action = e.actionMasked
        val actionIndex = e.actionIndex

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Adding 0.5 before truncating rounds the coordinate to the nearest pixel.
                downX = (e.x + 0.5).toInt()
                downY = (e.y + 0.5).toInt()
                pointerId = e.getPointerId(0)
            }
            // A new finger becomes the tracked pointer, and its position becomes the baseline.
            MotionEvent.ACTION_POINTER_DOWN -> {
                downX = (e.getX(actionIndex) + 0.5).toInt()
                downY = (e.getY(actionIndex) + 0.5).toInt()
                pointerId = e.getPointerId(actionIndex)
            }
            MotionEvent.ACTION_MOVE -> {
                var index = e.findPointerIndex(pointerId)
                // If the tracked pointer has gone, the first pointer is used instead.
                if (index == -1) index = 0
                val x = (e.getX(index) + 0.5).toInt()
                val y = (e.getY(index) + 0.5).toInt()
                val dx = Math.abs(x - downX)
                val dy = Math.abs(y - downY)

                val lm = layoutManager
                if (lm is PagerLayoutManager) {
                    // Block scrolling unless the move along the paging axis exceeds the cross-axis move by the touch slop
                    val dd = if (lm.layoutOrientation == HORIZONTAL) dx - dy else dy - dx
                    // With a horizontal layout and a slop of 16, dx 30 and dy 10 give 20, so
                    // scrolling is allowed; dx 12 and dy 2 give 10, so it is blocked until a later
                    // move passes the slop.
                    lm.scrollDisabled = dd < touchSlop
                }
            }
        }
        // RecyclerView still decides interception, but it now sees the updated canScroll answers.
        return super.onInterceptTouchEvent(e)
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        if (layout != null && layout !is PagerLayoutManager) {
            throw IllegalArgumentException("layout manager must extend PagerLayoutManager!!")
        }
        super.setLayoutManager(layout)
    }

    /**
     * layoutOrientation is kept as a property so TabPagerView can tell which axis is the paging
     * axis.
     */
    class PagerLayoutManager @JvmOverloads constructor(context: Context,
                         val layoutOrientation: Int = RecyclerView.HORIZONTAL,
                         reverseLayout: Boolean = false)
        : LinearLayoutManager(context, layoutOrientation, reverseLayout) {

        var scrollDisabled = false

        override fun canScrollVertically(): Boolean {
            return !scrollDisabled && super.canScrollVertically()
        }

        override fun canScrollHorizontally(): Boolean {
            return !scrollDisabled && super.canScrollHorizontally()
        }
    }
}
