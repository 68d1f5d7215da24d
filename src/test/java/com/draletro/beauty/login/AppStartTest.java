/*
 * Without an application in @Config, Robolectric builds the application named in the manifest, so
 * this test runs the real start-up path. It resolves the launch intent, runs the launcher activity
 * through setup, idles the main looper for posted work, and reads the next activity the
 * application saw started.
 */
package com.draletro.beauty.login;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.mainpage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric creates the manifest's application, the manifest's launcher goes
 * through its lifecycle and its own code starts the main screen and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FuApplication);
        // Resolved from the manifest, so a change of launcher activity fails here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingPageActivity.class.getName(), launch.getComponent().getClassName());

        LoadingPageActivity launcher = Robolectric.buildActivity(LoadingPageActivity.class, launch).setup().get();
        // The launcher may post its next step, and idling runs that step before the check.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On this path the launch_case extra must carry launch_app.
        assertEquals("launch_app", next.getStringExtra("launch_case"));
        assertTrue(launcher.isFinishing());
    }
}
