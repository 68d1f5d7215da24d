/*
 * Builds options data from a list of titles. For each title it makes an action item with a black
 * normal style and a selected style in the COLOR_BLUE value, both at the large size on a white
 * background, then stores the array.
 */
package com.draletro.beauty.uimodule.popup.options;

import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData;

/**
 * ButtonGroup 类型的默认菜单栏, 由若干个文字按钮排列组成
 */
public class OptionsData extends OptionsPopupData {

    public OptionsData(String[] titles, OptionSelectedListener listener) {
        super(listener);

        // The array matches titles one to one, so the item at position i is the one for which
        // indexOf later returns i.
        ActionPopupItem[] items = new ActionPopupItem[titles.length];

        for (int i = 0; i < titles.length; i++) {
            ActionPopupItem popupItem = new ActionPopupItem(null);
            String text = titles[i];
            BaseTextData normalText = new BaseTextData(text, 0xff000000, BaseTextData.TEXT_SIZE_LARGE);
            BaseTextData selectedText = new BaseTextData(text, 0xff32dac3, BaseTextData.TEXT_SIZE_LARGE);

            // Resource id 0 makes ActionStyle.applyTo set the opaque white color instead of a
            // background resource.
            ActionPopupItem.ActionStyle normalAction = new ActionPopupItem.ActionStyle(normalText, 0, 0xffffffff);
            ActionPopupItem.ActionStyle selectedAction = new ActionPopupItem.ActionStyle(selectedText, 0, 0xffffffff);

            popupItem.setPrimaryStyle(normalAction);
            popupItem.setSecondaryStyle(selectedAction);

            items[i] = popupItem;
        }

        setOptions(items);
    }
}
