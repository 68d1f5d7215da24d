/*
 * Holds a check-box item's two text styles and a CheckBoxState. The listener set on this data is
 * stored inside the state, and each setChecked call on the state updates the flag, then notifies
 * that listener.
 */
package com.draletro.beauty.uimodule.popup.model;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * CheckBoxPopupData 类型的菜单项的数据
 */
public class CheckBoxPopupData extends PopupParams {

    public static final int DEFAULT_HEIGHT = 48;

    private CheckBoxState state;

    // 默认状态的文字样式
    public BaseTextData normalText;
    // 选中状态的文字样式
    public BaseTextData selectedText;

    public CheckBoxPopupData(CheckBoxState state) {
        this.state = state;
    }

    public void setNormalText(BaseTextData normalText) {
        this.normalText = normalText;
    }

    public void setSelectedText(BaseTextData selectedText) {
        this.selectedText = selectedText;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        // The state passed to the constructor must be non-null, since the listener is written into
        // it.
        state.listener = listener;
    }

    /**
     * 当前选中状态
     */
    public static class CheckBoxState {

        private CheckedChangeListener listener;
        // true 则为选中状态
        public boolean checked;

        public void setChecked(boolean check) {
            this.checked = check;
            // A listener must be set before setChecked is called. It fires on every call, even
            // when the value does not change.
            listener.onCheckedChanged(check);
        }
    }

    /**
     * 选中状态变化回调监听
     */
    public interface CheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
