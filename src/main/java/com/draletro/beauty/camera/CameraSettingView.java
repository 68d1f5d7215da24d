/*
 * Shows one icon and label from an ordered list of setting items and cycles through them on each
 * icon tap. A tap advances the index with wraparound, redraws the icon and label, and notifies the
 * listener with isUserTrigger true, while setState selects an item by its state value and notifies
 * with false. At least one item must be added first, because reading the current item on an empty
 * list throws, and a tap divides by the list size.
 */
package com.draletro.beauty.camera;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.view.EffectsButton;

import java.util.ArrayList;
import java.util.List;

public class CameraSettingView extends RelativeLayout implements EffectsButton.EffectClickListener {
    EffectsButton iconButton;
    TextView textView;
    List<SettingItem> settingItems = new ArrayList<SettingItem>();
    /**
     * Index into settingItems of the item on display; it starts at the first added item.
     */
    int currentIndex = 0;

    public CameraSettingView(Context context) {
        this(context, null);
    }

    public CameraSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The merge layout inflates its children directly into this view, and the icon tap is
        // routed to onClickEffectButton.
        LayoutInflater.from(context).inflate(R.layout.merge_camera_setting_view, this);
        iconButton = (EffectsButton) findViewById(R.id.camera_setting_button_icon);
        textView = (TextView) findViewById(R.id.camera_setting_button_text);
        iconButton.setOnClickEffectButtonListener(this);
    }

    /**
     * Items cycle in insertion order, and duplicate states are allowed; lookups by state use the
     * first match.
     */
    public void addItem(int state, @DrawableRes int iconId, String text, int textColor) {
        settingItems.add(new SettingItem(state, text, iconId, textColor));
    }

    /**
     * Updates the first item whose state matches and returns its index, or -1 if none matches. The
     * view is redrawn only when that item is the one on display.
     */
    public int updateItem(int state, @DrawableRes int iconId, String text, int textColor) {
        int updateIndex = -1;
        for (int i = 0; i < settingItems.size(); i++) {
            if (settingItems.get(i).state == state) {
                updateIndex = i;
                break;
            }
        }
        if (updateIndex != -1) {
            settingItems.get(updateIndex).color = textColor;
            settingItems.get(updateIndex).text = text;
            settingItems.get(updateIndex).iconId = iconId;
            if (updateIndex == currentIndex) {
                refreshView();
            }
        }
        return updateIndex;
    }

    public void setOnCameraSettingListener(OnCameraSettingListener listener) {
        settingListener = listener;
    }

    OnCameraSettingListener settingListener;

    /**
     * An unknown state leaves currentIndex unchanged, but the view is still redrawn and the
     * listener is still notified with the current item's state.
     */
    public void setState(int state) {
        for (int i = 0; i < settingItems.size(); i++) {
            if (settingItems.get(i).state == state) {
                currentIndex = i;
                break;
            }
        }
        refreshView();
        if (settingListener != null) {
            settingListener.onSettingChanged(settingItems.get(currentIndex).state, false);
        }
    }

    public int getState() {
        return settingItems.get(currentIndex).state;
    }

    private void refreshView() {
        SettingItem currentItem = settingItems.get(currentIndex);
        iconButton.setBackgroundResource(currentItem.iconId);
        textView.setText(currentItem.text);
        textView.setTextColor(currentItem.color);
    }

    @Override
    public void onClickEffectButton() {
        // Wraps around to the start; for example, with 3 items, index 2 advances to 0.
        currentIndex = (currentIndex + 1) % settingItems.size();
        refreshView();
        if (settingListener != null) {
            settingListener.onSettingChanged(settingItems.get(currentIndex).state, true);
        }
    }

    /**
     * Clickability is copied to both children so a disabled setting ignores taps on the icon and
     * the label alike.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        iconButton.setClickable(clickable);
        textView.setClickable(clickable);
    }

    private static class SettingItem {
        public int state;
        public String text;
        public int iconId;
        public int color;

        public SettingItem(int state, String text, int iconId, int color) {
            this.state = state;
            this.text = text;
            this.iconId = iconId;
            this.color = color;
        }
    }

    public interface OnCameraSettingListener {
        public void onSettingChanged(int state, boolean isUserTrigger);
    }
}
