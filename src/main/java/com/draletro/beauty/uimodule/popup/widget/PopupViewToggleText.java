/*
 * Shows a CheckBoxPopupData as centered text that starts in its normal style and switches to the
 * selected style whenever the data reports a checked change. The view keeps no field. The listener
 * it registers on the data holds the data and drives every later restyle.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData;

public class PopupViewToggleText extends TextView implements PopupItemView<CheckBoxPopupData> {

    public PopupViewToggleText(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewData(final CheckBoxPopupData data) {
        data.applyTo(this);
        // Starts from normalText whatever the current checked state, until the first change
        // arrives.
        data.normalText.applyTo(this);

        data.setOnCheckedChangeListener(new CheckBoxPopupData.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    bindStyle(data.selectedText);
                } else {
                    bindStyle(data.normalText);
                }
            }
        });
    }

    private void bindStyle(BaseTextData style) {
        style.applyTo(PopupViewToggleText.this);
    }

    @Override
    public View getView() {
        return this;
    }
}
