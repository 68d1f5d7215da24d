/*
 * Turns a clickable cancel item into a PopupViewButton bound to that item; PopupLayoutBuilder
 * casts the returned view to TextView for its left slot, so the view this returns has to be a
 * TextView.
 */
package com.draletro.beauty.uimodule.popup.cancel;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.ClickablePopupItem;
import com.draletro.beauty.uimodule.popup.widget.PopupViewButton;

public class CancelViewFactory implements PopupViewFactory<ClickablePopupItem> {
    @Override
    public PopupItemView<ActionPopupItem> createView(Context context, ClickablePopupItem popupData) {
        PopupViewButton button = PopupViewButton.create(context);
        button.setViewData(popupData);
        return button;
    }
}
