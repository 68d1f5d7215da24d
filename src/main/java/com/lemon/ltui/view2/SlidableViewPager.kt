/*
 * A ViewPager whose swiping can be switched off through slidable.
 */
package com.lemon.ltui.view2

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class SlidableViewPager : ViewPager {

    var slidable = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * When slidable is false, the event is reported as unhandled without reaching ViewPager. Any
     * exception from ViewPager is swallowed and also treated as unhandled.
     */
    override fun onTouchEvent(touchEvent: MotionEvent): Boolean {
        try {
            return if (slidable) super.onTouchEvent(touchEvent) else slidable
        } catch (e: Exception) { return false }
    }


    /**
     * The same rule applies to interception, so while slidable is off the pager never takes
     * touches from its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?):Boolean{
        try {
            return if (slidable) super.onInterceptTouchEvent(ev) else slidable
        } catch (e: Exception) { return false }
    }
}
