/*
 * Feeds synthetic touches to a laid-out ShutterButton and counts which listener callback fires.
 * setUp builds a 400×400 root so the button has real bounds and a touch at its centre lands inside
 * it. It then advances the main looper a second so the clock is past the 500 ms gap before the
 * first press. Tests switch mode with setButtonState and advance Robolectric's paused main looper
 * between presses to control that gap.
 */
package com.draletro.beauty.camera.controller.main.shutter;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.camera.ShutterButton;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's shutter: a press takes a photo in photo mode and starts a long video in
 * video mode; presses closer than 500 ms count once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShutterJobTest {
    private ShutterButton button;
    private ShutterButtonController controller;
    private int shortPresses;
    private int longPressStarts;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        FrameLayout root = new FrameLayout(app);
        button = new ShutterButton(app);
        button.setId(R.id.btn_shutter);
        // measure and layout give the button a width of 400, which press uses to aim at its
        // centre.
        root.addView(button, new FrameLayout.LayoutParams(400, 400));
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        controller = new ShutterButtonController(root, 0);
        controller.setShutterListeners(new ShutterButton.NormalVideoListener() {
            @Override
            public void onShortPress() {
                shortPresses++;
            }

            @Override
            public void onRecordReady() {
            }

            @Override
            public void onRecordFinish() {
            }

            @Override
            public boolean isBusy() {
                return false;
            }
        }, new ShutterButton.LongVideoListener() {
            @Override
            public void onLongPressStart() {
                longPressStarts++;
            }

            @Override
            public void onRecordProgress(long currentTime) {
            }

            @Override
            public void onRecordStop(boolean bSuccess) {
            }
        });
        // Up-click is enabled here so taps reach the listeners; the second test turns it off to
        // show a tap then does nothing.
        controller.setUpClickEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A down and an up at the same point, 50 ms apart in event time: a short tap, so in photo mode
     * it reaches onShortPress. The looper clock is not moved by this.
     */
    private void press() {
        long now = SystemClock.uptimeMillis();
        float center = button.getWidth() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center, center, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, center, center, 0));
    }

    @Test
    public void pressTakesPhotoAndStartsVideoInVideoMode() {
        press();
        assertEquals(1, shortPresses);

        // Advances past the 500 ms gap so the next press is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // shutterTypeTwo switches the button so the same tap reaches onLongPressStart, and
        // shortPresses stays at 1.
        controller.setButtonState(ShutterButton.shutterTypeTwo, 0);
        press();
        assertEquals(1, longPressStarts);
        assertEquals(1, shortPresses);
    }

    @Test
    public void secondPressWithinHalfASecondIsIgnoredAndDisabledShutterTakesNoPhoto() {
        press();
        // 200 ms is inside the 500 ms window, so the second press is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        press();
        assertEquals(1, shortPresses);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.setUpClickEnabled(false);
        press();
        assertEquals(1, shortPresses);
    }

    @Test
    public void videoThatRunsItsFullLengthEndsAndTheNextPressStartsAnother() {
        controller.setButtonState(ShutterButton.shutterTypeTwo, 0);
        // Recording is started directly, not through the listener, so the only counted start is
        // the tap after 61 seconds of looper time have let that recording run out.
        button.startLongRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        press();
        assertEquals(1, longPressStarts);
    }
}
