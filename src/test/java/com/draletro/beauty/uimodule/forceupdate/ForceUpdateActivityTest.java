/*
 * Starts ForceUpdateActivity with a download URL in the downloadurl extra, after setting up the
 * core and the image loader, then idles the main looper so the prompt is shown. It finds the
 * prompt's buttons by ids from UiResources and clicks OK. It then idles again and checks the
 * started VIEW intent and that the activity is finishing.
 */
package com.draletro.beauty.uimodule.forceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A FuActivity with a prompt fragment: the update prompt opens over the page without a cancel
 * button; its OK opens the download link, and the finished prompt's result closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceUpdateActivityTest {

    @Test
    public void okOpensDownloadAndResultFinishesActivity() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        // as the app's start-up does
        if (ImageLoader.getInstance() == null) {
            // Set up only when absent, so a loader left by another test is kept.
            ImageLoader.init();
        }
        Intent intent = new Intent(app, ForceUpdateActivity.class);
        intent.putExtra("downloadurl", "http://127.0.0.1/app.apk");
        // setup runs create, start and resume, and the controller is kept only to get the
        // activity.
        ActivityController<ForceUpdateActivity> controller = Robolectric.buildActivity(ForceUpdateActivity.class, intent).setup();
        ForceUpdateActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Button ok = (Button) activity.findViewById(UiResources.IdRes.btn_prompt_ok);
        assertNotNull(ok);
        assertEquals("OK", ok.getText().toString());
        // Cancel is hidden, so OK is the only button left on the prompt.
        assertEquals(View.GONE, activity.findViewById(UiResources.IdRes.btn_prompt_cancel).getVisibility());

        ok.performClick();
        // Idling lets the work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The URL passed in downloadurl comes back unchanged as the intent's data.
        assertEquals("http://127.0.0.1/app.apk", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
