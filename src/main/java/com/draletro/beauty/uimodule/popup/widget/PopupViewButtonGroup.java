/*
 * Stacks one PopupViewButton per option of an OptionsPopupData in a vertical column and turns each
 * tap into a single callback carrying the option's index and primary text. All buttons share one
 * listener, which finds the tapped option through the item stored in the button.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData;

public class PopupViewButtonGroup extends LinearLayout implements PopupItemView<OptionsPopupData> {
    private OptionsPopupData data;
    private OnClickListener clickListener = new ButtonClickListener();
    public PopupViewButtonGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void setViewData(OptionsPopupData data) {
        this.data = data;
        bind(data);
    }

    private void bind(final OptionsPopupData data) {
        data.applyTo(this);

        for (ActionPopupItem option : data.options) {
            PopupViewButton button = PopupViewButton.create(getContext());
            button.setViewData(option);
            // Replaces the click listener that setViewData installed from the item, so taps reach
            // ButtonClickListener instead.
            button.setOnClickListener(clickListener);
            addView(button);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            PopupViewButton button = (PopupViewButton) v;
            ActionPopupItem holder = button.getHolder();
            // Finds the index by asking data for the item the tapped button holds.
            int which = data.indexOf(holder);
            String text = holder.primaryStyle.text.text;
            data.listener.onOptionSelected(which, text);
        }
    }

}
