/*
 * Drives the camera screen's exposure control under Robolectric. The real camera layout is
 * inflated into a bare activity, and an ExposureController is attached with a listener that
 * records the last exposure value. The main looper's clock is advanced by hand between steps. Each
 * phase fades the bar in, drags its knob with synthetic touches, then checks the reported value
 * and the bar's visibility.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.uimodule.view.DecorateExposureBar;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exposure on the camera screen: a tap on the preview brings up the exposure bar; dragging its
 * knob to the top sets the brightest exposure (0.85, passed on times 100) and to the bottom the
 * darkest (-1.325); letting go fades the bar out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExposureJobTest {

    /**
     * Sends one down, move and up sequence 20 ms apart, starting at the bar's vertical middle and
     * ending at toY. The x coordinate stays at 10, so only the vertical position moves the knob:
     * toY 0 takes it to the top, the bar height to the bottom.
     */
    private static void drag(View bar, float toY) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void tapShowsTheBarAndDraggingSetsTheExposure() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        AppCore.getInstance().loadLastLoginInfo();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.frag_camera_main, null);
        activity.setContentView(screen);
        // Starts as NaN so that, if the listener is never called, the later comparison against 85
        // or -132.5 fails instead of matching some default.
        final float[] exposure = {Float.NaN};
        // The level argument is ignored; only the float value is recorded.
        ExposureController controller = new ExposureController(screen, 0,
                new ExposureController.OnExposureChangeListener() {
                    @Override
                    public void onExposureChanged(float value, int level) {
                        exposure[0] = value;
                    }
                });
        // Runs whatever the inflate and the controller's construction posted to the paused main
        // looper before the bar's starting visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        DecorateExposureBar bar = screen.findViewById(R.id.exposure_adjust_bar);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        controller.fadeIn();   // what a tap on the preview does
        // Moves the looper clock 400 ms ahead so the posted fade-in work has run before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, bar.getVisibility());

        drag(bar, 0);
        // Dragging to the top reports 85, which is 0.85 × 100; the 0.01 delta allows for float
        // rounding.
        assertEquals(85f, exposure[0], 0.01f);
        // Letting go starts the fade-out, and another 400 ms lets it finish, leaving the bar
        // INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        controller.fadeIn();
        // The bar was faded out after the first drag, so it has to be brought back before the
        // second drag can reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drag(bar, bar.getHeight());
        // Dragging to the bottom reports -1.325 × 100 = -132.5.
        assertEquals(-132.5f, exposure[0], 0.01f);
    }
}
