/*
 * Turns options data into a button-group view. Each call builds a new group, gives it the data and
 * returns it; nothing is kept between calls.
 */
package com.draletro.beauty.uimodule.popup.options;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewButtonGroup;

/**
 * OptionsPopupData 类型的菜单项的工厂类
 */
public class OptionsPopupFactory implements PopupViewFactory<OptionsPopupData>  {
    @Override
    public PopupItemView<OptionsPopupData> createView(Context context, OptionsPopupData data) {
        PopupViewButtonGroup group = new PopupViewButtonGroup(context);
        group.setViewData(data);
        return group;
    }
}
