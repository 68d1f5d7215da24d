package com.lemon.permission;

import android.app.Activity;
import android.app.Application;

import com.lemon.app.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * The app's lifecycle tracker, registered at start: it follows the activities that start and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLifecycleTrackerTest {

    @Test
    public void screenBackFromTheBackgroundIsNoColdStart() {
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty"); // as BeautyInit does at start
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop().restart().resume(); // to the background and back
        assertFalse(AppLifecycleTracker.INSTANCE.isColdStart());
    }
}
