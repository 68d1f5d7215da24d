/*
 * Robolectric test of TouchImageView's drag limit: after a 40 by 40 bitmap is set and translated
 * 100 pixels down, exceedsDragBounds must return false for the values checked.
 */
package com.draletro.beauty.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A picture dragged about inside the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchImageViewTest {

    @Test
    public void pictureAtTheTopCanBeDraggedDown() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView view = new TouchImageView(activity);
        view.setBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // The translation is applied before the bounds check, so the check sees the moved picture.
        view.translate(0, 100);

        assertFalse(view.exceedsDragBounds(20, 120, 20, 130));
    }
}
