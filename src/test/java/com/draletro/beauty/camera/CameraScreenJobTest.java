package com.draletro.beauty.camera;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.mainpage.MainActivity;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.FilterCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen with the 3 s timer chosen in its settings: a shutter press counts down 3, 2,
 * 1 on the preview before the photo is taken; with touch capture on, a tap on the preview does
 * the same. (The app stays in the background here, so the screen opens no camera.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraScreenJobTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        FilterCore.initialize(app, null);
        AppCore.getInstance().setForeground(false);
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20093, 1);   // timer: 3 s
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity startCameraScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        screen.get().setTheme(R.style.AppCompatFullScreenTheme);
        MainActivity activity = screen.setup().get();
        idle(1000);
        return activity;
    }

    private static void assertCountdown(TextView number) {
        assertEquals("3", number.getText().toString());
        idle(1000);
        assertEquals("2", number.getText().toString());
        idle(1000);
        assertEquals("1", number.getText().toString());
    }

    @Test
    public void shutterWithTimerCountsDown() {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 0);   // no touch capture
        MainActivity activity = startCameraScreen();

        View shutter = activity.findViewById(R.id.btn_shutter);
        long t = SystemClock.uptimeMillis();
        float x = shutter.getWidth() / 2f;
        float y = shutter.getHeight() / 2f;
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);

        assertCountdown((TextView) activity.findViewById(R.id.tv_frag_camera_time_lapse_number));
    }

    @Test
    public void tapOnPreviewCapturesInTouchCaptureMode() {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 1);   // touch capture
        MainActivity activity = startCameraScreen();
        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);

        long t = SystemClock.uptimeMillis();
        camera.onSingleTapEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 500, 0));   // a confirmed tap
        idle(10);

        assertCountdown((TextView) activity.findViewById(R.id.tv_frag_camera_time_lapse_number));
    }
}
