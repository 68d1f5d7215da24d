/*
 * RelativeLayout that only inflates the divider layout resource into itself, through any of the
 * three standard view constructors.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.UiResources;

public class AppDividerBar extends RelativeLayout {

    public AppDividerBar(Context context) {
        this(context, null);
    }

    public AppDividerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppDividerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views as children of the bar.
        layoutInflater.inflate(UiResources.LayoutRes.layout_app_divider, this);
    }
}
