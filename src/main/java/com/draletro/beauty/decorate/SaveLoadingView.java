package com.draletro.beauty.decorate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

/**
 * Loading indicator shown while the decorate page saves; it animates only while shown.
 */
public class SaveLoadingView extends AVLoadingIndicatorView {

    public SaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Showing it is only a visibility change; the indicator animates whenever it is visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE also gives up the indicator's layout space.
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
