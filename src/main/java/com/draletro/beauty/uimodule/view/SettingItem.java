/*
 * Builds one settings row from an inflated layout. The constructor reads the styled attributes
 * once to set the title, the optional subtitle and tips text, the divider, and the single
 * right-hand control: a check button, a toggle, or an arrow as the fallback. After that, callers
 * drive state through the toggle and check setters. The matching getters re-read the live widget,
 * so a user's tap is reflected in what they return. Listeners attach straight to those widgets,
 * and the tip icon and tips text can be changed later without re-inflating.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * 暂时只支持右侧出现一个控件，checkbox, toggle, imageview
 */
public class SettingItem extends RelativeLayout {
    private static final String TAG = "SettingItem";

    private TextView titleView;
    private TextView subtitleView;
    private ToggleButton toggleButton;
    private Button checkButton;
    private ImageView dividerLine;
    private ImageView tipIcon;

    private ImageView arrowView;
    private TextView tipsView;

    /**
     * Cached copies of the toggle and check-button states. The widgets are the source of truth
     * whenever they exist, and these fields are returned as-is only if a widget lookup came back
     * null.
     */
    private boolean toggleChecked;
    private boolean checkButtonSelected;

    private String itemTitle;
    private String subTipsText;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this RelativeLayout itself, so every findViewById below searches the
        // inflated children. The casts assume the layout holds those ids with these widget types.
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.item_cameara_setting, this);

        titleView = (TextView) findViewById(UiResources.IdRes.tv_item_title);
        subtitleView = (TextView) findViewById(UiResources.IdRes.tv_item_subtitle);
        toggleButton = (ToggleButton) findViewById(UiResources.IdRes.toggle_btn_switch);
        checkButton = (Button) findViewById(UiResources.IdRes.btn_choose_item);
        dividerLine = (ImageView) findViewById(UiResources.IdRes.iv_divider_line);
        arrowView = (ImageView) findViewById(UiResources.IdRes.iv_item_arrow);
        tipIcon = (ImageView) findViewById(UiResources.IdRes.iv_tip);
        tipsView = (TextView) findViewById(UiResources.IdRes.tv_tips);

        // Attributes are read with defStyleAttr and no default style resource. The finally block
        // recycles the array even if a cast or lookup below throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.SettingItem, defStyleAttr, 0);
        try {
            itemTitle = typedArray.getString(UiResources.StyleableRes.SettingItem_setting_item_title);
            subTipsText = typedArray.getString(UiResources.StyleableRes.SettingItem_setting_sub_tips);
            String subtitle = typedArray.getString(UiResources.StyleableRes.SettingItem_subtitle);
            boolean isChecked = typedArray.getBoolean(UiResources.StyleableRes.SettingItem_isCheck, false);
            boolean isDivider = typedArray.getBoolean(UiResources.StyleableRes.SettingItem_isDivider, true);
            boolean isSwitch = typedArray.getBoolean(UiResources.StyleableRes.SettingItem_isSwitch, false);
            int titleMarginLeft = typedArray.getDimensionPixelSize(UiResources.StyleableRes.SettingItem_titleMarginLft, 0);
            // The fallback 6 is taken as raw pixels, not dp, when the attribute is absent.
            int subTitleMarginTop = typedArray.getDimensionPixelSize(UiResources.StyleableRes.SettingItem_subTitleMarginTop, 6);
            typedArray.getDimensionPixelSize(UiResources.StyleableRes.SettingItem_toggleMarginRight, 0);
            // The arrow's right margin reuses the title's left margin, so both ends of the row
            // share one inset.
            RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
            ivLp.setMargins(0, 0, titleMarginLeft, 0);
            arrowView.setLayoutParams(ivLp);
            // Both null and empty tips text hide the tips view with GONE, so it takes no space in
            // the row.
            if (!TextUtils.isEmpty(subTipsText)) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setText(subTipsText);
            } else {
                tipsView.setVisibility(GONE);
            }

            if (StringUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                // The cast requires the subtitle's parent in the layout to be a LinearLayout. The
                // margin is applied only when a subtitle is actually shown.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
                layoutParams.setMargins(titleMarginLeft, subTitleMarginTop, 0, 0);
                subtitleView.setLayoutParams(layoutParams);

                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText("" + subtitle);
            }


            // Same LinearLayout parent requirement as the subtitle. The title always gets the left
            // margin, whether or not a subtitle exists.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.setMargins(titleMarginLeft, 0, 0, 0);
            titleView.setLayoutParams(layoutParams);
            titleView.setText("" + itemTitle);

            // Only one right-hand control is made visible, and isCheck wins over isSwitch. For
            // example, both true shows the check button, and neither true shows the arrow.
            if (isChecked) {
                checkButton.setVisibility(VISIBLE);
                toggleButton.setVisibility(GONE);
                arrowView.setVisibility(GONE);

            } else if(isSwitch){
                checkButton.setVisibility(GONE);
                toggleButton.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
            } else {
                checkButton.setVisibility(GONE);
                toggleButton.setVisibility(GONE);
                arrowView.setVisibility(VISIBLE);
            }
            if (isDivider) {
                dividerLine.setVisibility(VISIBLE);

            } else {
                dividerLine.setVisibility(GONE);
            }

        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Hides all three right-hand controls. The arrow uses INVISIBLE, so it still reserves its
     * space, while the check and toggle buttons collapse with GONE.
     */
    public void resetControls() {
        checkButton.setVisibility(GONE);
        toggleButton.setVisibility(GONE);
        arrowView.setVisibility(INVISIBLE);
    }

    /**
     * 开关类型此属性即为开与关的标志
     */
    public void setToggleChecked(boolean checked) {
        // Setting checked on the widget fires any listener attached through
        // setOnToggleSwitchChangeListener when the state actually changes.
        if (toggleButton != null) {
            toggleButton.setChecked(checked);
        }
        this.toggleChecked = checked;
    }

    /**
     * Refreshes the cached flag from the widget, so a state the user changed by tapping is
     * returned rather than the last value passed to the setter.
     */
    public boolean isToggleChecked() {
        if (toggleButton != null) {
            this.toggleChecked = toggleButton.isChecked();
        }
        return toggleChecked;
    }

    /**
     * 选择类型此属性即为选中与否的标志
     */
    public void setCheckButtonSelected(boolean checkButtonSelected) {
        if (checkButton != null) {
            checkButton.setSelected(checkButtonSelected);
        }
        this.checkButtonSelected = checkButtonSelected;
    }

    public boolean isCheckButtonSelected() {
        // Same refresh as isToggleChecked, reading the button's selected state.
        if (checkButton != null) {
            this.checkButtonSelected = checkButton.isSelected();
        }
        return checkButtonSelected;
    }

    public void setOnToggleSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (toggleButton != null) {
            toggleButton.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Tapping a Button does not change its selected state. A listener added here must call
     * setCheckButtonSelected itself to flip it.
     */
    public void setOnSelectCheckListener(View.OnClickListener listener) {
        if (checkButton != null) {
            checkButton.setOnClickListener(listener);
        }
    }

    public void setTipIconVisible(boolean isVisible) {
        if (isVisible) {
            tipIcon.setVisibility(VISIBLE);
        } else {
            tipIcon.setVisibility(GONE);
        }
    }

    public void setItemTipsText(String subTipsText) {
        // Null or empty text is ignored and leaves the current tips untouched; this method never
        // hides the tips view.
        if (!TextUtils.isEmpty(subTipsText) && tipsView != null) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(subTipsText);
        }
    }

    public void setItemTipTextColor(int color) {
        tipsView.setTextColor(color);
    }
}
