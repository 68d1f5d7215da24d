/*
 * Turns check-box data into a toggle-text view. The factory keeps no state, so every call returns
 * a new view already given the data object passed in.
 */
package com.draletro.beauty.uimodule.popup.checkbox;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewToggleText;

/**
 * Checkbox 类型的菜单项的工厂类
 */
public class CheckBoxPopupFactory implements PopupViewFactory<CheckBoxPopupData> {
    @Override
    public PopupItemView<CheckBoxPopupData> createView(Context context, CheckBoxPopupData data) {
        // A new view per call, so one factory can serve any number of check-box items.
        PopupViewToggleText toggleText = new PopupViewToggleText(context);
        toggleText.setViewData(data);
        return toggleText;
    }


}
