/*
 * Shows a SwitchPopupItem as a check box: the item and its text style are applied to the box, and
 * each change of the checked state is forwarded to the item's listener.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem;

public class PopupViewCheckBox extends CheckBox implements PopupItemView<SwitchPopupItem> {

    private SwitchPopupItem data;

    public PopupViewCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setViewData(SwitchPopupItem data) {
        this.data = data;
        bind(data);
    }

    private void bind(final SwitchPopupItem data) {
        data.applyTo(this);
        applyStyle(data.textStyle);
        // Installed after the item is applied, so on first binding any checked state set there is
        // not reported; it reads the field rather than the parameter, so it reports to whichever
        // item was bound last.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupViewCheckBox.this.data.listener.onToggle(isChecked);
            }
        });
    }

    private void applyStyle(BaseTextData textStyle) {
        textStyle.applyTo(PopupViewCheckBox.this);
    }

    @Override
    public View getView() {
        return this;
    }
}
