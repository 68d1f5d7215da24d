/*
 * Defines a fixed clear-action popup row: the click listener goes to the parent class, the row
 * height is set to 48, and primary and secondary text styles with the same label, colour and size
 * are installed.
 */
package com.draletro.beauty.uimodule.popup.action;

import android.view.View;

import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.ListenerActionPopupItem;

public class ClearItem extends ListenerActionPopupItem {
    public ClearItem(View.OnClickListener listener) {
        super(listener);
        height = 48;
        BaseTextData norText = new BaseTextData("清空",0xFF32DAC3,16);
        // Identical to the primary text, so the row looks the same in either style.
        BaseTextData selText = new BaseTextData("清空",0xFF32DAC3,16);
        ActionPopupItem.ActionStyle norStyle = new ActionPopupItem.ActionStyle(norText, 0, 0);
        ActionPopupItem.ActionStyle selStyle = new ActionPopupItem.ActionStyle(selText, 0, 0);
        this.setPrimaryStyle(norStyle);
        this.setSecondaryStyle(selStyle);
    }
}
