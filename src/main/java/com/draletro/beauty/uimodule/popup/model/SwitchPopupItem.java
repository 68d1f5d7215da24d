/*
 * Holds a switch item's type, text style and toggle listener. Unlike the check-box and progress
 * data, the listener sits on this object itself rather than in a separate state.
 */
package com.draletro.beauty.uimodule.popup.model;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * 开关类型菜单项的数据
 */
public class SwitchPopupItem extends PopupParams {

    public static final int TYPE_DEFAULT = 0;

    // 类型
    public int type;
    // 文字样式
    public BaseTextData textStyle;

    // 状态切换的回调
    public SwitchListener listener;

    public SwitchPopupItem(int type, SwitchListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public void setTextStyle(BaseTextData textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * 开关切换回调监听
     */
    public interface SwitchListener {
        void onToggle(boolean checked);
    }
}
