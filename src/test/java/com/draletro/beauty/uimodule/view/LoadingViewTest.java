package com.draletro.beauty.uimodule.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The loading view animates while it is shown and stops when hidden or taken off the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingViewTest {

    @Test
    public void animatesOnlyWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AVLoadingIndicatorView loading = new AVLoadingIndicatorView(activity);
        assertFalse(loading.isAnimating());

        root.addView(loading, new FrameLayout.LayoutParams(48, 48));
        loading.layout(0, 0, 48, 48);
        assertTrue(loading.isAnimating());

        loading.setVisibility(View.GONE);
        assertFalse(loading.isAnimating());
        loading.setVisibility(View.VISIBLE);
        assertTrue(loading.isAnimating());

        root.removeView(loading);
        assertFalse(loading.isAnimating());
    }
}
