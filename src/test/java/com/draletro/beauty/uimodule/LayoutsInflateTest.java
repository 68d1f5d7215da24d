package com.draletro.beauty.uimodule;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the UI kit inflates with the view classes its code casts to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyUiKitLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : UiResources.LayoutRes.class.getFields()) {
            try {
                inflater.inflate(f.getInt(null), parent, true);
                count++;
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
            parent.removeAllViews();
        }
        assertTrue(failed.toString(), failed.isEmpty());
        assertTrue(count > 40);
    }
}
