/*
 * Defines a fixed confirm-action row of height 48 that forwards its click listener to the parent
 * class; its two styles share the label and size 16 and differ only in text colour.
 */
package com.draletro.beauty.uimodule.popup.action;

import android.view.View;

import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.ListenerActionPopupItem;

public class ConfirmItem extends ListenerActionPopupItem {
    public ConfirmItem(View.OnClickListener listener) {
        super(listener);
        height = 48;
        BaseTextData norText = new BaseTextData("确定",0xFF000000,16);
        // Only the colour changes from the primary style, and it is the colour the clear row uses
        // for both of its styles.
        BaseTextData selText = new BaseTextData("确定",0xFF32DAC3,16);
        ActionPopupItem.ActionStyle norStyle = new ActionPopupItem.ActionStyle(norText, 0, 0);
        ActionPopupItem.ActionStyle selStyle = new ActionPopupItem.ActionStyle(selText, 0, 0);
        this.setPrimaryStyle(norStyle);
        this.setSecondaryStyle(selStyle);
    }
}
