/*
 * A compound view that inflates a light button and label and tracks one of three LightMode values.
 * Each click advances statusMode through getNextMode, redraws, then notifies an optional outside
 * listener. softLightEnabled and flashEnabled, set through setLightAvailability, decide which
 * modes the cycle visits and which icon and label the off state shows. setStatusMode sets a mode
 * directly and does not notify the listener.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.view.EffectsButton;

/**
 * 开关闪光等
 */
public class SwitchLightLayout extends LinearLayout {
    // 3种不同的状态，循环切换，如果有某个功能关闭的话，就跳过
    public enum LightMode {
        SOFT_LIGHT_ON, // 柔光灯
        FLASH_LIGHT_ON, // 闪光灯
        LIGHT_OFF, // 都关闭
    }

    View rootView;
    EffectsButton lightButton;
    TextView lightText;
    /**
     * Starts off, with both availability flags false until setLightAvailability is called.
     */
    LightMode statusMode = LightMode.LIGHT_OFF;
    boolean softLightEnabled = false;
    boolean flashEnabled = false;
    /**
     * May be null; it is checked before each use.
     */
    EffectsButton.EffectClickListener clickListener;

    public SwitchLightLayout(Context context) {
        this(context, null);
    }

    public SwitchLightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLightLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout as children of this LinearLayout and
        // returns this, so rootView is this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.switch_light_layout, this);
        lightButton = rootView.findViewById(R.id.btn_camera_light);
        lightText = rootView.findViewById(R.id.tv_camera_light);
        // Field initializers run before this constructor body, so innerClickListener is already
        // set here.
        lightButton.setOnClickEffectButtonListener(innerClickListener);
    }

    public void setSwitchLightClickLsn(EffectsButton.EffectClickListener lsn) {
        this.clickListener = lsn;
    }

    public void setLightAvailability(boolean haveSoftlight, boolean haveFlashLight) {
        this.softLightEnabled = haveSoftlight;
        this.flashEnabled = haveFlashLight;
        // Only redraws the current mode so the off state shows the new availability. statusMode is
        // not changed, so a mode that is no longer available stays until the next click.
        updateLightView(statusMode);
    }

    EffectsButton.EffectClickListener innerClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onClickEffect() {
            // State and view are updated before the outside listener runs, so a listener calling
            // getCurStatusMode sees the new mode.
            statusMode = getNextMode(statusMode);
            updateLightView(statusMode);
            if (clickListener != null) {
                clickListener.onClickEffect();
            }
        }
    };

    public void setStatusMode(LightMode modeValue) {
        statusMode = modeValue;
        updateLightView(statusMode);
    }

    private void updateLightView(LightMode curMode) {
        switch (curMode) {
            case SOFT_LIGHT_ON: {
                lightButton.setBackgroundResource(R.drawable.ic_soft_on);
                lightText.setText(R.string.str_front_camera_flash);
                lightText.setSelected(true);
                break;
            }
            case FLASH_LIGHT_ON: {
                lightButton.setBackgroundResource(R.drawable.camera_btn_flash_light_on);
                lightText.setText(R.string.str_flash);
                lightText.setSelected(true);
                break;
            }
            case LIGHT_OFF: {
                // Both lights available picks the combined off icon; soft only picks the soft
                // icon; otherwise the flash-off icon is used.
                if (softLightEnabled && flashEnabled) {
                    lightButton.setBackgroundResource(R.drawable.ic_soft_flash_off);
                    lightText.setText(R.string.str_soft_or_flash);
                } else if (softLightEnabled) {
                    lightButton.setBackgroundResource(R.drawable.ic_soft_flash_off);
                    lightText.setText(R.string.str_front_camera_flash);
                } else {
                    lightButton.setBackgroundResource(R.drawable.camera_btn_flash_light_off);
                    lightText.setText(R.string.str_flash);
                }
                lightText.setSelected(false);
                break;
            }
        }
    }

    /**
     * Traced cycles: with both lights enabled, off goes to soft, soft to flash, flash to off. With
     * soft only, off goes to soft and soft to off. With flash only, off goes to flash and flash to
     * off. FLASH_LIGHT_ON always returns to LIGHT_OFF.
     */
    public LightMode getNextMode(LightMode curMode) {
        switch (curMode) {
            case SOFT_LIGHT_ON: {
                if (flashEnabled) {
                    return LightMode.FLASH_LIGHT_ON;
                }
                return LightMode.LIGHT_OFF;
            }
            case FLASH_LIGHT_ON: {
                return LightMode.LIGHT_OFF;
            }
            case LIGHT_OFF: {
                if (softLightEnabled) {
                    return LightMode.SOFT_LIGHT_ON;
                }
                return LightMode.FLASH_LIGHT_ON;
            }
        }
        // Not reached for any of the three constants, since each case returns above.
        return curMode;
    }

    public LightMode getCurStatusMode() {
        return statusMode;
    }
}
