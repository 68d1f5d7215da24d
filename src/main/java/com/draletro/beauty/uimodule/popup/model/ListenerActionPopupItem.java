/*
 * ActionPopupItem subtype; its constructor just hands the click listener to the parent.
 */
package com.draletro.beauty.uimodule.popup.model;

import android.view.View;

/**
 * 带点击监听
 */
public class ListenerActionPopupItem extends ActionPopupItem {

    public ListenerActionPopupItem(View.OnClickListener listener) {
        super(listener);
    }
}
