/*
 * Preference shown with its own category layout; the one- and two-argument constructors chain to
 * the three-argument one, so each path sets that layout.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.beauty.uimodule.UiResources;

public class CategoryPreference extends Preference {

    public CategoryPreference(Context context) {
        this(context, null);
    }

    public CategoryPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(UiResources.LayoutRes.layout_category_preference);
    }

    /**
     * Defers wholly to the framework binding, which fills the standard title and summary views if
     * the layout has them.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

}
