/*
 * Starts FpsReporter and feeds it camera frame events through CameraFrameEventHandler, advancing
 * the reporter's own looper by hand to get past its delays. A settled state with a switch cost and
 * fps samples must raise the stored record count to 1. The same state fed again must leave it at
 * 1.
 */
package com.lemon.faceu.plugin.camera.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;

import com.lemon.faceu.common.core.AppCore;
import com.lm.camerabase.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The fps helper: camera frame events feed FpsReporter, which reports once per settled state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FpsReportTest {

    /**
     * Finds the looper of the thread named fps-reporter among all loopers Robolectric knows, and
     * returns null if that thread was never started.
     */
    private static Looper reporterLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("fps-reporter".equals(looper.getThread().getName())) {
                return looper;
            }
        }
        return null;
    }

    @Test
    public void reportsFpsSampledFromCameraEvents() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        FpsReporter reporter = FpsReporter.getInstance();
        Looper looper = reporterLooper();
        // A non-null looper shows that getInstance started the reporter thread.
        assertNotNull(looper);
        CameraFrameEventHandler events = new CameraFrameEventHandler();

        events.onEvent(EventMessage.obtain(10, new Point(1280, 720)));   // preview started
        reporter.recordDuration("switch_cost", 120);
        // samples before the 3 s settle delay are not kept
        events.onEvent(EventMessage.obtain(23, 5));
        // Idling the reporter's looper for three seconds moves the fake clock past that delay, so
        // the samples fed next are kept.
        shadowOf(looper).idleFor(Duration.ofSeconds(3));

        events.onEvent(EventMessage.obtain(23, 29));                      // preview fps
        events.onEvent(EventMessage.obtain(23, 30));
        events.onEvent(EventMessage.obtain(25, 24));                      // draw fps
        // Five more seconds let the reporter finish sampling and store its record.
        shadowOf(looper).idleFor(Duration.ofSeconds(5));

        // The count is read from the config store by key, with 0 when the key is absent.
        assertEquals(1, AppCore.getInstance().getConfigStoreImpl().getInt("sys_fps_record_count", 0));

        // the same state is reported only once
        reporter.recordDuration("switch_cost", 120);
        // The switch cost and the fps are the same as before, so no second record is expected.
        shadowOf(looper).idleFor(Duration.ofSeconds(3));
        events.onEvent(EventMessage.obtain(23, 30));
        shadowOf(looper).idleFor(Duration.ofSeconds(5));
        assertEquals(1, AppCore.getInstance().getConfigStoreImpl().getInt("sys_fps_record_count", 0));
    }
}
