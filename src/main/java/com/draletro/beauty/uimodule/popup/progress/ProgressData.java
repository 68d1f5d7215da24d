/*
 * Progress preset: default type, small black text reading "progress", and a width of 230 set on
 * the inherited field.
 */
package com.draletro.beauty.uimodule.popup.progress;

import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData;

/**
 * Progress 类型菜单项的数据
 */
public class ProgressData extends ProgressPopupData {

    public ProgressData(ProgressState state) {
        super(TYPE_DEFAULT, state);

        BaseTextData textData = new BaseTextData("progress", 0xff000000, BaseTextData.TEXT_SIZE_SMALL);
        setTextStyle(textData);

        width = 230;
    }
}
