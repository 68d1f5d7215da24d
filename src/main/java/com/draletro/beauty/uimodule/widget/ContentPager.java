package com.draletro.beauty.uimodule.widget;

import android.content.Context;

/**
 * The pager of a tab's content; swiping can be turned off with setEnable.
 */
public class ContentPager extends ScrollControlViewPager {
    /**
     * With only this constructor the pager can be built in code only, since XML inflation needs a
     * constructor that takes an AttributeSet.
     */
    public ContentPager(Context context) {
        super(context);
    }
}
