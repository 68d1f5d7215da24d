/*
 * Non-selectable spacer preference that shows an empty white strip 30 dp tall in place of any
 * layout.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lemon.faceu.common.io.MiscUtil;

public class EmptyPreference extends Preference {

    /**
     * Spacer height in dp, converted to pixels through MiscUtil when the view is created.
     */
    static final int heightDp = 30;

    public EmptyPreference(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EmptyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyPreference(Context context) {
        super(context);
        init();
    }

    void init() {
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The framework view built here is dropped; only the plain layout below is returned, so no
        // title or summary appears.
        super.onCreateView(parent);
        LinearLayout view = new LinearLayout(getContext());
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                MiscUtil.dpToPxApp(heightDp));
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(params);
        return view;
    }
}
