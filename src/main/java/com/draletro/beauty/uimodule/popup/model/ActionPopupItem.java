/*
 * Data for a tappable text item: a click listener plus two text-and-background styles, one for the
 * normal state and one for the selected state. ActionStyle.applyTo writes its text style onto a
 * TextView, then sets either a background resource or a plain background color.
 */
package com.draletro.beauty.uimodule.popup.model;

import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * PopupItem 类型的菜单项 的数据
 * 由一个带有单击事件的 TextView 实现
 */
public class ActionPopupItem extends PopupParams {

    // 默认高度
    public static final int DEFAULT_HEIGHT = 48;

    // 普通状态文字样式
    public ActionStyle primaryStyle;
    // 选中状态文字样式
    public ActionStyle selectedStyle;

    // 点击监听
    public View.OnClickListener clickListener;


    /**
     * The listener is stored as given and may be null, as OptionsData passes.
     */
    public ActionPopupItem(View.OnClickListener listener) {

        this.clickListener = listener;
    }

    public void setPrimaryStyle(ActionStyle actionStyle) {

        this.primaryStyle = actionStyle;
    }

    /**
     * Stores the style in selectedStyle, the style for the selected state.
     */
    public void setSecondaryStyle(ActionStyle actionStyle) {

        this.selectedStyle = actionStyle;
    }

    /**
     * Item 的文字样式
     */
    public static class ActionStyle {

        // 按钮内显示的文字
        public BaseTextData text;
        // 按钮背景
        public int backgroundResId;
        // 按钮背景色
        public int backgroundColor;

        public ActionStyle(BaseTextData baseTextData, int backgroundRes, int backgroundColor) {

            this.text = baseTextData;
            this.backgroundResId = backgroundRes;
            this.backgroundColor = backgroundColor;
        }

        public void applyTo(TextView textView) {
            text.applyTo(textView);

            // Only a positive resource id is used. With 0, as OptionsData passes, the color is set
            // instead; for example 0xffffffff gives opaque white.
            if (backgroundResId > 0) {
                textView.setBackgroundResource(backgroundResId);
            } else {
                textView.setBackgroundColor(backgroundColor);
            }
        }
    }
}
