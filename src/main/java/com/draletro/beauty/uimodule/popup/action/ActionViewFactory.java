/*
 * Builds the on-screen view for a listener-backed action item: a new PopupViewButton is created
 * for the context and bound to the item, and PopupLayoutBuilder later casts that view to TextView.
 */
package com.draletro.beauty.uimodule.popup.action;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.ListenerActionPopupItem;
import com.draletro.beauty.uimodule.popup.widget.PopupViewButton;

public class ActionViewFactory implements PopupViewFactory<ListenerActionPopupItem> {
    @Override
    public PopupItemView<ActionPopupItem> createView(Context context, ListenerActionPopupItem popupData) {
        PopupViewButton button = PopupViewButton.create(context);
        button.setViewData(popupData);
        return button;
    }
}
