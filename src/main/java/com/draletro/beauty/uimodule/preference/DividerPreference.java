/*
 * Preference that renders its divider layout; every constructor chains to the three-argument one,
 * which sets that layout.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.draletro.beauty.uimodule.UiResources;

public class DividerPreference extends Preference {

    public DividerPreference(Context context) {
        this(context, null);
    }

    public DividerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerPreference(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        setLayoutResource(UiResources.LayoutRes.layout_divider_preference);
    }
}
