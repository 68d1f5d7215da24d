/*
 * Wraps ViewPager with one swappable page-change listener, a switch for touch paging, and a
 * FixedDurationScroller put in place by reflection in the constructor. A single
 * OnPageChangeListener registered at construction forwards every event to whichever
 * PageChangeListener is set at that moment.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lemon.faceu.sdk.utils.Logger;

import java.lang.reflect.Field;

/**
 * The big-picture pager: page changes go to one PageChangeListener, paging by touch can be turned
 * off, and programmatic page turns run for FixedDurationScroller.scrollDuration.
 */
public class GalleryViewPager extends ViewPager {
    static final String TAG = "GalleryViewPager";

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    /**
     * When false, touch events neither start nor continue a page drag.
     */
    boolean scrollable = true;
    PageChangeListener pageChangeListener;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its scroller in the private field mScroller, and swapping it changes how
        // long programmatic page turns take. If reflection fails, the log line is the only sign
        // and the default scroller stays.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(context));
        } catch (Exception e) {
            Logger.e(TAG, "set fixed duration scroller failed: " + e);
        }
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Events that arrive while no listener is set are dropped.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setPageChangeListener(PageChangeListener listener) {
        // Replaces any earlier listener; null stops forwarding.
        this.pageChangeListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void scrollToPage(int position, boolean smooth) {
        // smooth true animates through the scroller; false jumps at once.
        setCurrentItem(position, smooth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so ViewPager sees none of the gesture and child views get
        // the touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
