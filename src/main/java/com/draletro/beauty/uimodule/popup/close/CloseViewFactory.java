/*
 * Creates a PopupViewButton for a default action item and binds the item to it; PopupLayoutBuilder
 * gives items of this type a zero top margin.
 */
package com.draletro.beauty.uimodule.popup.close;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.DefaultActionPopupItem;
import com.draletro.beauty.uimodule.popup.widget.PopupViewButton;

public class CloseViewFactory implements PopupViewFactory<DefaultActionPopupItem> {
    @Override
    public PopupItemView<ActionPopupItem> createView(Context context, DefaultActionPopupItem defaultActionPopupItem) {
        PopupViewButton button = PopupViewButton.create(context);
        button.setViewData(defaultActionPopupItem);
        return button;
    }
}
