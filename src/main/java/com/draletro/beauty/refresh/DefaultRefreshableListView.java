/*
 * Supplies the concrete refresh header for RefreshableListView, building a RefreshHeaderContact
 * from the context returned by AppCore.getInstance() rather than from the context the view was
 * created with.
 */
package com.draletro.beauty.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.uimodule.view.RefreshHeaderBase;
import com.draletro.beauty.uimodule.view.RefreshHeaderContact;

public class DefaultRefreshableListView extends RefreshableListView {
    public DefaultRefreshableListView(Context context) {
        this(context, null);
    }

    public DefaultRefreshableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultRefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public RefreshHeaderBase getRefreshHeaderLayout() {
        // A new header is built on each call, and the base class calls this only once, from
        // enableRefresh.
        return new RefreshHeaderContact(AppCore.getInstance().getContext());
    }
}
