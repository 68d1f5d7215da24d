/*
 * Opens OpenSourceActivity under Robolectric with AppCore initialized. The test waits until the
 * licence text has reached the adapter, lays the RecyclerView out by hand so that rows exist as
 * children, then checks the item count and the first row's name and licence.
 */
package com.draletro.beauty.basisplatform.appsetting;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The open-source screen of the settings lists each library of the licence asset with its licence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenSourceActivityTest {

    @Before
    public void initCore() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsEachLibraryWithItsLicence() throws InterruptedException {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_open_source_license);

        // the text is read on an IO thread and handed to the main thread
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Nothing lays this list out here, so it is measured and laid out in a 720 x 2000 box;
        // without this, getChildAt(0) below would be null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);

        // The count of nine follows from the licence asset.
        assertEquals(9, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_project_name);
        TextView licence = list.getChildAt(0).findViewById(R.id.tv_project_license);
        // The row texts are trimmed, so surrounding whitespace or line breaks in the asset do not
        // matter.
        assertEquals("Android Support Library", name.getText().toString().trim());
        assertEquals("Apache License, Version 2.0", licence.getText().toString().trim());
        // Runs any tasks still pending on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
