/*
 * Base text style for popup items: a string, an ARGB color and a size. applyTo copies all three
 * onto any TextView, and subclasses reuse or extend it.
 */
package com.draletro.beauty.uimodule.popup.model;

import android.widget.TextView;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * 包含文字样式数据的 PopupItem 的基类
 */
public class BaseTextData extends PopupParams {

    public static final int COLOR_BLACK = 0xff000000;
    public static final int COLOR_BLUE = 0xff32dac3;

    public static final int TEXT_SIZE_SMALL = 12;
    public static final int TEXT_SIZE_MEDIUM = 13;
    public static final int TEXT_SIZE_MEDIUM_LARGE = 14;
    public static final int TEXT_SIZE_LARGE = 16;

    // 要设置到 textView 上的文字
    public String text;
    // 文字色
    public int textColor;
    // 文字大小
    public float textSize;

    public BaseTextData(String text, int textColor, float textSize) {
        super();

        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    // 设置文字样式
    public void applyTo(TextView textView) {
        textView.setText(text);
        textView.setTextColor(textColor);
        // The one-argument TextView.setTextSize reads the value as scaled pixels, so
        // TEXT_SIZE_LARGE means 16 sp.
        textView.setTextSize(textSize);
    }
}
