package com.draletro.beauty.decorate;

import android.content.Context;
import android.util.AttributeSet;

import com.draletro.beauty.uimodule.view.common.CommonButton;

/**
 * Save button of the decorate page; after a successful save it shows its saved state.
 */
public class SaveButton extends CommonButton {

    public SaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The saved state is the view's selected state, so a selector drawable or color list can style
     * it.
     */
    public void setSaveState(boolean saved) {
        setSelected(saved);
    }
}
