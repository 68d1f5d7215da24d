/*
 * Non-selectable preference that shows its line layout as the whole row and keeps the inflated
 * view in contentView.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.uimodule.UiResources;

public class LinePreference extends Preference {

    private View contentView;
    private Context mContext;
    static final int lineHeight = 25;

    public LinePreference(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init();
        mContext = context;
    }

    public LinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinePreference(Context context) {
        super(context);
        init();
    }

    /**
     * Turning off selection keeps taps on the row from being handled as clicks.
     */
    void init() {
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against parent without attaching, so the framework can add the row itself;
        // contentView is replaced each time the framework creates a new view.
        contentView = inflater.inflate(UiResources.LayoutRes.layout_line_preference, parent, false);

        return contentView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

}
