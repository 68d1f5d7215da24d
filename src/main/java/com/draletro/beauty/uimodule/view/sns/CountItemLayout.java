/*
 * A compound view that inflates a title and subtitle layout into itself and sets the two texts
 * through setters.
 */
package com.draletro.beauty.uimodule.view.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

public class CountItemLayout extends RelativeLayout{

    TextView titleText;
    TextView subtitleText;

    public CountItemLayout(Context context) {
        this(context, null);
    }

    public CountItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view, so the TextViews looked up next are its own
        // children.
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_home_page_count_item, CountItemLayout.this);

        titleText = findViewById(UiResources.IdRes.tv_count_item_title);
        subtitleText = findViewById(UiResources.IdRes.tv_count_item_subtitle);
    }

    /**
     * Both setters rely on the constructor having found the views in the inflated layout.
     */
    public void setUpTitle(String title) {
        titleText.setText(title);
    }

    public void setUpSubTitle(String subTitle) {
        subtitleText.setText(subTitle);
    }
}
