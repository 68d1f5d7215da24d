/*
 * Builds RecommendActivity with a RecommendData extra under the key recommend_data in two cases.
 * In the first, an image recommendation backed by a real PNG must show an ImageView as the
 * container's first child, stay open, and finish on the play button. In the second, a file path
 * with no file behind it must make the activity finish during setup.
 */
package com.draletro.beauty.advertisement.recommend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recommend page: an image recommendation shows the image behind its controls; the play button
 * closes the page; without data, or without its background file, the page closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendActivityTest {
    /**
     * Gives each test a fresh temporary directory, removed afterwards, to hold the background
     * file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initCore() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void imageRecommendationShowsTheImageAndPlayClosesThePage() throws IOException {
        // An 8x8 bitmap is written as a real PNG, so the path names an existing file with valid
        // image data.
        File image = folder.newFile("recommend.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecommendData data = new RecommendData();
        data.setType(RecommendData.TYPE_IMAGE);
        data.setFilePath(image.getPath());
        RecommendData.RecommendAction action = new RecommendData.RecommendAction();
        // The action's fields are filled in, but the assertions below check only the shown view
        // and finishing.
        action.setDeeplink("ulike://main/camera");
        action.setLabel(image.getPath());
        action.setWidth(200);
        action.setHeight(100);
        data.setAction(action);

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class,
                new Intent().putExtra("recommend_data", data)).setup().get();

        ViewGroup container = activity.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof ImageView);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_btn_play).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingBackgroundClosesThePage() {
        RecommendData data = new RecommendData();
        data.setType(RecommendData.TYPE_IMAGE);
        // The path points into the temporary folder, but no file is created there.
        data.setFilePath(new File(folder.getRoot(), "absent.png").getPath());

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class,
                new Intent().putExtra("recommend_data", data)).setup().get();

        // No action is set here; finishing is expected already by the end of setup.
        assertTrue(activity.isFinishing());
    }
}
