/*
 * Renders one ActionPopupItem as a centered, clickable text button that switches between the
 * item's primary and selected styles as its pressed state changes. Instances come from create,
 * which inflates the layout. setViewData must run before the button is pressed, because setPressed
 * reads the stored item.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.ActionPopupItem;

public class PopupViewButton extends TextView implements PopupItemView<ActionPopupItem> {

    private ActionPopupItem holder;

    /**
     * Inflates with no parent, so the caller must attach the returned view; the cast holds only if
     * the layout's root element is this class.
     */
    public static PopupViewButton create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (PopupViewButton) inflater.inflate(UiResources.LayoutRes.popup_view_button, null);
    }

    public PopupViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewData(ActionPopupItem holder) {
        this.holder = holder;
        holder.applyTo(this);
        applyState(holder.primaryStyle);
        setOnClickListener(this.holder.clickListener);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            applyState(this.holder.selectedStyle);
        } else {
            applyState(this.holder.primaryStyle);
        }
    }

    public ActionPopupItem getHolder() {
        return holder;
    }

    /**
     * Lets the given style write itself onto this button.
     */
    private void applyState(ActionPopupItem.ActionStyle state) {
        state.applyTo(PopupViewButton.this);
    }

    @Override
    public View getView() {
        return this;
    }

}
