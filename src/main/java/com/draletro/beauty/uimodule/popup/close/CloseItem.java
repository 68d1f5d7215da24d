/*
 * Defines a fixed close row of height 48 on DefaultActionPopupItem, forwarding its click listener
 * to the parent class; both styles share label and size 16, and only the text colour differs
 * between primary and secondary.
 */
package com.draletro.beauty.uimodule.popup.close;

import android.view.View;

import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.DefaultActionPopupItem;

public class CloseItem extends DefaultActionPopupItem {
    public CloseItem(View.OnClickListener listener) {
        super(listener);
        height = 48;
        BaseTextData norText = new BaseTextData("关闭",0xFF000000,16);
        BaseTextData selText = new BaseTextData("关闭",0xFF32DAC3,16);
        ActionPopupItem.ActionStyle norStyle = new ActionPopupItem.ActionStyle(norText, 0, 0);
        ActionPopupItem.ActionStyle selStyle = new ActionPopupItem.ActionStyle(selText, 0, 0);
        this.setPrimaryStyle(norStyle);
        this.setSecondaryStyle(selStyle);
    }
}
