/*
 * Defines a switch row with a do-not-remind-again confirmation label in size 14, passing its
 * listener to SwitchPopupItem.
 */
package com.draletro.beauty.uimodule.popup.noremind;

import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem;

public class NoRemindItem extends SwitchPopupItem {
    public NoRemindItem(SwitchPopupItem.SwitchListener listener) {
        super(0, listener);
        this.setTextStyle(new BaseTextData("确认，不再提示",0xFF000000,14));
    }
}
