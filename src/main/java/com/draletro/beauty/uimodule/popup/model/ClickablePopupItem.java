/*
 * Action item type that adds nothing to ActionPopupItem; it only passes the click listener up.
 */
package com.draletro.beauty.uimodule.popup.model;

import android.view.View;

/**
 * PopupItem 的数据 (只包含单击回调监听)
 */
public class ClickablePopupItem extends ActionPopupItem {

    public ClickablePopupItem(View.OnClickListener listener) {
        super(listener);
    }
}
