/*
 * Abstract RelativeLayout base for refresh headers. Subclasses supply three pixel heights (normal,
 * arrive and refresh) and may override setRefreshing to update their own views. An override must
 * call through so the flag returned by getRefreshing stays in step.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class RefreshHeaderBase extends RelativeLayout {
    final String TAG = "LayoutRefreshHeaderBase";
    public RefreshHeaderBase(Context context) {
        this(context, null);
    }

    public RefreshHeaderBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public abstract int getNormalHeight();

    public abstract int getArriveHeight();

    public abstract int getRefreshHeight();

    private boolean refreshing = false;

    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
    }

    public boolean getRefreshing() {
        return refreshing;
    }
}
