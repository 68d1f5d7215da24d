/*
 * Turns off paging by finger until setEnable(true) is called, while page changes made from code
 * still work. Paging is off when the pager is created.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollControlViewPager extends ViewPager {
    private boolean scrollEnabled = false;
    public ScrollControlViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollControlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable){
        this.scrollEnabled = enable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // When disabled, returning false leaves the touch unhandled, so it passes back to the
        // parent.
        if (scrollEnabled){
            return super.onTouchEvent(motionEvent);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        // Not intercepting while disabled lets child views keep their own touches.
        if (scrollEnabled){
            return super.onInterceptTouchEvent(motionEvent);
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps to the page without smooth scrolling. Use the two-argument form to animate.
        super.setCurrentItem(item, false);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
