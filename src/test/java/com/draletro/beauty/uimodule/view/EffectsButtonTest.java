/*
 * Gives an EffectsButtonStatus a click listener and a StatusBackgroundSwitcher over three platform
 * drawables. It then checks that the status, the background and the click reporting stay in step.
 */
package com.draletro.beauty.uimodule.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Camera-screen buttons: a click reaches the listener; a status button steps through its statuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectsButtonTest {

    @Test
    public void statusButtonCyclesStatusesAndBackgrounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectsButtonStatus button = new EffectsButtonStatus(activity);
        // The anonymous listener needs an effectively final local, so a one-element array counts
        // the clicks.
        final int[] clicks = {0};
        button.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
            @Override
            public void onEffectClick() {
                clicks[0]++;
            }
        });
        int[] backgrounds = {android.R.drawable.btn_default, android.R.drawable.btn_star, android.R.drawable.btn_minus};
        button.setStatusIteraor(new StatusBackgroundSwitcher(button, Arrays.asList(backgrounds[0], backgrounds[1], backgrounds[2])));
        // Status 2 is the last of the three statuses, so the background must be btn_minus.
        button.setStatus(2);
        assertEquals(2, button.getStatus());
        assertEquals(backgrounds[2], shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        assertEquals(1, clicks[0]);
        // the next status after the last is the first again
        assertEquals(0, button.getPullHeight());
        // The second call moves the status from 0 to 1, and the background then comes from the
        // resource at index 1, btn_star.
        assertEquals(1, button.getPullHeight());
        assertEquals(backgrounds[1], shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
