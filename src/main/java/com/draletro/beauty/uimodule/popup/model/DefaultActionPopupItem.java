/*
 * ActionPopupItem subtype with no fields of its own; its constructor only forwards the listener.
 */
package com.draletro.beauty.uimodule.popup.model;

import android.view.View;

/**
 * PopupItem 的数据 (只包含单击回调监听)
 */
public class DefaultActionPopupItem extends ActionPopupItem {

    public DefaultActionPopupItem(View.OnClickListener listener) {
        super(listener);
    }
}
