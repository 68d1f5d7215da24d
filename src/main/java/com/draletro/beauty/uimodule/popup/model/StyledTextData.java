/*
 * Extends the base text style with a bold flag, set once by the constructor along with text, color
 * and size.
 */
package com.draletro.beauty.uimodule.popup.model;

/**
 * 风格化文字 PopupItem 的数据
 */
public class StyledTextData extends BaseTextData {

    // 是否加粗
    public boolean bold;

    public StyledTextData(String text, int textColor, float textSize, boolean bold) {
        super(text, textColor, textSize);

        this.bold = bold;
    }
}
