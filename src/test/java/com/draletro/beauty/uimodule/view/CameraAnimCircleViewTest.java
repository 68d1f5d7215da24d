package com.draletro.beauty.uimodule.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The capture circle: a ring that shrinks to a disc, then the arrow that grows in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraAnimCircleViewTest {

    @Test
    public void secondStartWithoutListenerShrinksTheRingAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraAnimCircleView view = new CameraAnimCircleView(activity);
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(75));
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // halfway through the ring phase the ring lies between the full width and the disc
        assertTrue(shadowOf(canvas).getDrawnCircle(0).radius > 10);
    }
}
