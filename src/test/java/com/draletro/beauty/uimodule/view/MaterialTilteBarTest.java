/*
 * Opens OpenSourceActivity, whose layout holds a MaterialTilteBar under title_bar, sets the bar's
 * title and checks the title text view. It then clicks the bar's left view and expects the
 * activity to be finishing.
 */
package com.draletro.beauty.uimodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.draletro.beauty.basisplatform.appsetting.OpenSourceActivity;
import com.draletro.beauty.uimodule.UiResources;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page's title bar: the title shows, and its back button closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialTilteBarTest {

    @Test
    public void backButtonClosesThePage() {
        // This is skipped when an earlier test in the run has already initialized AppCore.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        MaterialTilteBar bar = (MaterialTilteBar) activity.findViewById(R.id.title_bar);
        bar.setTitle("Open source");
        assertEquals("Open source", ((TextView) bar.findViewById(UiResources.IdRes.tv_title_bar_title)).getText().toString());

        // A click on tv_title_bar_left must end the hosting activity, as isFinishing shows.
        bar.findViewById(UiResources.IdRes.tv_title_bar_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
