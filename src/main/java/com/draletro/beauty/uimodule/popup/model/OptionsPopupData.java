/*
 * Holds a row of action items and one selection listener. indexOf maps an item back to its
 * position in the array.
 */
package com.draletro.beauty.uimodule.popup.model;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * OptionsPopupData 类型的菜单项的数据
 */
public class OptionsPopupData extends PopupParams {

    // 所有选项
    public ActionPopupItem[] options;
    // 选中状态回调监听
    public OptionSelectedListener listener;

    public OptionsPopupData(OptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setOptions(ActionPopupItem[] options) {
        this.options = options;
    }

    /**
     * 获取 options 中 popupItem 对应的下标, 如果找不到对应的 item, 则返回 -1
     */
    public int indexOf(ActionPopupItem item) {
        // Compares references, not contents, so a look-alike copy gives -1. setOptions must have
        // run first, since the array is read directly.
        for (int i = 0; i < options.length; i++) {
            if (item == options[i]) return i;
        }
        return -1;
    }

    public interface OptionSelectedListener {
        void onOptionSelected(int index, String title);
    }
}
