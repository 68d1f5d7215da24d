package com.draletro.beauty.uimodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The exposure slider: a drag reports start, levels and finish, levels stay within 0..100. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecorateExposureBarTest {

    static MotionEvent ev(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 20, y, 0);
    }

    @Test
    public void dragReportsLevelsWithinRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DecorateExposureBar bar = new DecorateExposureBar(activity);
        bar.layout(0, 0, 40, 400);
        final List<String> events = new ArrayList<>();
        bar.setOnLevelChangeListener(new DecorateExposureBar.OnLevelChangeListener() {
            @Override
            public void onLevelChangeStarted(int offset) {
                events.add("start " + offset);
            }

            @Override
            public void onLevelChanged(int offset) {
                events.add("level " + offset);
            }

            @Override
            public void onLevelChangeFinished() {
                events.add("finish");
            }
        });
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 200));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, -500));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 2000));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 2000));

        assertEquals("start 50", events.get(0));
        assertEquals("level 0", events.get(1));
        assertEquals("level 100", events.get(2));
        assertEquals("finish", events.get(3));

        bar.refreshLevel();
        events.clear();
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 200));
        assertTrue(events.get(0).equals("start 50"));
    }
}
