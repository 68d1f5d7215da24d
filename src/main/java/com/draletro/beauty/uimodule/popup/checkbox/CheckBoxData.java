/*
 * Check-box preset whose normal and selected text show the same label at the large size and
 * default item height, differing only in color.
 */
package com.draletro.beauty.uimodule.popup.checkbox;

import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData;

/**
 * CheckBox 类型的菜单项数据, 文本内容为 "已选择"
 */
public class CheckBoxData extends CheckBoxPopupData {

    public CheckBoxData(CheckBoxState state) {
        super(state);

        height = DEFAULT_HEIGHT;
        // The selected style uses the same value as BaseTextData.COLOR_BLUE in place of black; the
        // label and size match the normal style.
        BaseTextData normal = new BaseTextData("已选择", 0xff000000, BaseTextData.TEXT_SIZE_LARGE);
        BaseTextData selected = new BaseTextData("已选择", 0xff32dac3, BaseTextData.TEXT_SIZE_LARGE);

        setNormalText(normal);
        setSelectedText(selected);
    }
}
