/*
 * Renders a switch item as a PopupViewCheckBox: each call builds a new checkbox for the context,
 * binds the item's data to it, and returns it as the item's popup view.
 */
package com.draletro.beauty.uimodule.popup.noremind;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem;
import com.draletro.beauty.uimodule.popup.widget.PopupViewCheckBox;

public class NoRemindViewFactory implements PopupViewFactory<SwitchPopupItem> {
    @Override
    public PopupItemView<SwitchPopupItem> createView(Context context, SwitchPopupItem popupParams) {
        PopupViewCheckBox checkBox = new PopupViewCheckBox(context);
        checkBox.setViewData(popupParams);
        return checkBox;
    }
}
