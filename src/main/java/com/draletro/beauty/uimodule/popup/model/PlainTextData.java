/*
 * Plain text item style; it only forwards text, color and size to BaseTextData.
 */
package com.draletro.beauty.uimodule.popup.model;

/**
 * 普通的文字 PopupItem 的数据
 */
public class PlainTextData extends BaseTextData {

    public PlainTextData(String text, int textColor, float textSize) {
        super(text, textColor, textSize);
    }

}
