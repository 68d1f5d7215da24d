/*
 * Shows a BaseTextData as a plain text view by letting the data apply itself to this view, with no
 * listener of its own.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;

public class PopupViewText extends TextView implements PopupItemView<BaseTextData> {

    /**
     * 普通的文本， 没有点击事件
     */
    public PopupViewText(Context context) {
        super(context);
    }

    /**
     * Keeps no reference to the data, so later changes to it appear only if setViewData is called
     * again.
     */
    @Override
    public void setViewData(BaseTextData data) {
        bind(data);
    }

    private void bind(BaseTextData data) {

        data.applyTo(this);
        data.applyTo(PopupViewText.this);
    }

    @Override
    public View getView() {
        return this;
    }
}
