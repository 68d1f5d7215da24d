/*
 * Exercises SwitchLightLayout on its own, built from the application context. A counting click
 * listener is attached and the available lights are set, then repeated clicks on the light button
 * are checked against the mode the layout reports and the text of its label.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.app.Application;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The flash setting of the camera screen: each tap on the light button moves to the next light
 * the camera has (soft light, then flash, then off) and names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlashSettingJobTest {

    @Test
    public void tapsCycleThroughTheLightsTheCameraHas() {
        Application app = RuntimeEnvironment.getApplication();
        SwitchLightLayout light = new SwitchLightLayout(app);
        // A one-element array lets the anonymous listener increment it; it counts listener calls.
        int[] clicks = {0};
        light.setSwitchLightClickLsn(new com.draletro.beauty.uimodule.view.EffectsButton.EffectClickListener() {
            @Override
            public void onClickEffect() {
                clicks[0]++;
            }
        });
        TextView label = light.findViewById(R.id.tv_camera_light);

        // With both soft light and flash available, the label shows the combined soft-or-flash
        // text before any tap.
        light.setLightAvailability(true, true);
        assertEquals(app.getString(R.string.str_soft_or_flash), label.getText().toString());
        light.findViewById(R.id.btn_camera_light).performClick();
        // The first tap from the starting state lands on soft light, and the label names the
        // front-camera flash.
        assertEquals(SwitchLightLayout.LightMode.SOFT_LIGHT_ON, light.getCurStatusMode());
        assertEquals(app.getString(R.string.str_front_camera_flash), label.getText().toString());
        light.findViewById(R.id.btn_camera_light).performClick();
        assertEquals(SwitchLightLayout.LightMode.FLASH_LIGHT_ON, light.getCurStatusMode());
        light.findViewById(R.id.btn_camera_light).performClick();
        assertEquals(SwitchLightLayout.LightMode.LIGHT_OFF, light.getCurStatusMode());
        // Three taps gave three listener calls, and the cycle has come round to LIGHT_OFF.
        assertEquals(3, clicks[0]);

        // A back camera with flash only skips the soft light.
        light.setLightAvailability(false, true);
        // Starting from LIGHT_OFF with soft light unavailable, a single tap goes straight to
        // FLASH_LIGHT_ON and the label switches to the plain flash text.
        light.findViewById(R.id.btn_camera_light).performClick();
        assertEquals(SwitchLightLayout.LightMode.FLASH_LIGHT_ON, light.getCurStatusMode());
        assertEquals(app.getString(R.string.str_flash), label.getText().toString());
    }
}
