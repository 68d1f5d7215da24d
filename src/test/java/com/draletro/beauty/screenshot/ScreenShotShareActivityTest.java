/*
 * Writes two small PNGs, starts ScreenShotShareActivity with their paths in an extra, and idles
 * the looper so the pager is filled. It first presses share with nothing ticked and expects no
 * started activity. It then ticks the checkbox on the pager's first child and presses share again.
 * The chooser intent wraps a SEND intent whose stream URI names the ticked file.
 */
package com.draletro.beauty.screenshot;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screenshot share screen pages through the screenshots it is given; the ones ticked go to the
 * system chooser, and with none ticked nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenShotShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each screenshot is a real 20 by 40 PNG, so the file holds decodable image data.
     */
    File shot(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void tickedScreenshotsAreShared() throws Exception {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        ArrayList<String> shots = new ArrayList<>();
        // The paths are given oldest first: old.png, then new.png.
        shots.add(shot("old.png").getAbsolutePath());
        shots.add(shot("new.png").getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenShotShareActivity.class);
        intent.putStringArrayListExtra(ScreenShotShareActivity.EXTRA_SCREENSHOTS_FILES, shots);
        ScreenShotShareActivity activity = Robolectric.buildActivity(ScreenShotShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btn_share).performClick();
        // With no box ticked, the share button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewPager pager = activity.findViewById(R.id.screen_shot_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // getChildAt(0) takes the first page view the pager holds. The assertion below shows it is
        // the page of new.png, the last path given.
        CheckBox first = pager.getChildAt(0).findViewById(R.id.cb_sss_need_share);
        first.setChecked(true);
        activity.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The newest screenshot comes first.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("new.png", stream.getLastPathSegment());
    }
}
