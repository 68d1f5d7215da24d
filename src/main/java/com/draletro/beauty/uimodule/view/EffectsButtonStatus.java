package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An EffectsButton that steps through statuses; its status iterator keeps the status and shows
 * the matching background.
 */
public class EffectsButtonStatus extends EffectsButton {
    RefreshHeader statusIterator;

    public EffectsButtonStatus(Context context) {
        super(context);
    }

    public EffectsButtonStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The status is kept by the iterator. Without one, the getters return 0 and setStatus does
     * nothing.
     */
    public void setStatusIteraor(RefreshHeader iterator) {
        statusIterator = iterator;
    }

    /** moves to the next status and returns it */
    public int getPullHeight() {
        return statusIterator == null ? 0 : statusIterator.getPullHeight();
    }

    public int getStatus() {
        return statusIterator == null ? 0 : statusIterator.getStatus();
    }

    public void setStatus(int status) {
        if (statusIterator != null) {
            // init is handed the new status directly instead of stepping to it.
            statusIterator.init(status);
        }
    }
}
