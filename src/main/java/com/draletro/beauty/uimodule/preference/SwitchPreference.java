/*
 * Preference row with an image button that acts as an on/off switch, its state shown as the
 * button's selected flag, plus a tip icon. State set before the row is bound lives in checked, tag
 * and tipShown, and onBindView copies it onto the freshly found views. A tap toggles the button,
 * syncs checked, and notifies the OnSwitchChangeListener with the button and the new state.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.draletro.beauty.uimodule.UiResources;

public class SwitchPreference extends Preference implements View.OnClickListener {

    boolean tipShown;
    String tag;
    boolean checked = false;
    ImageButton button;
    ImageView tipView;
    View.OnClickListener clickListener;
    OnSwitchChangeListener listener;

    public SwitchPreference(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(UiResources.LayoutRes.layout_switch_preference);
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        button = (ImageButton)view.findViewById(UiResources.IdRes.switch_btn);
        button.setSelected(checked);
        button.setTag(tag);
        button.setOnClickListener(clickListener);
        view.setVisibility(View.VISIBLE);

        tipView = (ImageView)view.findViewById(UiResources.IdRes.switch_pre_iv_tip);
        // tipShown is read only here, so setTipShown takes effect at the next bind, while
        // setTipVisible changes just the current view.
        if (tipShown) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }

        button.setOnClickListener(this);
    }

    public void setChecked(boolean _check) {
        if (button != null) {
            button.setSelected(_check);
        }
        checked = _check;
    }

    /**
     * When bound, the button's selected flag wins and is copied back into checked; before binding
     * the stored value is returned.
     */
    public boolean isChecked() {
        if (button != null) {
            checked = button.isSelected();
        }
        return checked;
    }

    public void setButtonClickListener(View.OnClickListener _listener) {
        if (button != null) {
            this.button.setOnClickListener(_listener);
        }
        clickListener = _listener;
    }

    public void setTaggedListener(OnSwitchChangeListener _listener, String _tag) {
        if (button != null) {
            button.setTag(_tag);
        }
        tag = _tag;
        listener = _listener;
    }

    /**
     * Returns without storing anything if the row has not been bound yet.
     */
    public void setTipVisible(boolean _visible) {
        if (tipView == null) {
            return;
        }
        if (_visible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Flips the button first, then setChecked reselects it with the same value to keep checked
        // in step, so the listener sees the state after the toggle.
        button.setSelected(!button.isSelected());
        setChecked(button.isSelected());
        if (listener != null) {
            listener.onSwitched(button, button.isSelected());
        }
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }

    public interface OnSwitchChangeListener {
        void onSwitched(View button, boolean checked);
    }
}
