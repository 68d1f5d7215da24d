/*
 * Preference whose row is inflated from its info layout each time the framework asks for a view.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.uimodule.UiResources;

public class InfoPreference extends Preference {

    public InfoPreference(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public InfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passes parent with attachToRoot false, so the root's layout parameters are resolved
        // against the list while the framework stays in charge of adding the row.
        View view = inflater.inflate(UiResources.LayoutRes.layout_info_preference, parent, false);
        return view;
    }
}
