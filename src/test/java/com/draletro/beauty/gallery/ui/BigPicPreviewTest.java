package com.draletro.beauty.gallery.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The big-picture pager: a page shows its picture decoded from the file, and a video page offers
 * a play button that hands the video on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BigPicPreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
    }

    @Test
    public void pagesShowPicturesAndPlayVideos() throws Exception {
        File picture = folder.newFile("p.jpg");
        // A real 40x30 red JPEG at quality 90, so the page has something to decode.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<GalleryItem> items = new ArrayList<>();
        items.add(GalleryItem.create(1, 1, picture.getAbsolutePath(), null));
        // The video file is empty; only its play button is checked.
        items.add(GalleryItem.create(2, 2, folder.newFile("v.mp4").getAbsolutePath(), null));
        final List<String> clicks = new ArrayList<>();
        BigPicPreviewAdapter adapter = new BigPicPreviewAdapter(items, new BigPicPreviewAdapter.PreviewListener() {
            @Override
            public void onVideoClicked(GalleryItem item) {
                clicks.add("video " + item.getFilePath());
            }

            @Override
            public void onImageClicked(GalleryItem item) {
                clicks.add("image " + item.getFilePath());
            }
        });
        // A plain FrameLayout takes the pager's place. instantiateItem adds each page as a child,
        // so child 0 is page 0 and child 1 is page 1.
        FrameLayout pager = new FrameLayout(app);

        Object page = adapter.instantiateItem(pager, 0);
        View pictureView = pager.getChildAt(0);
        GalleryZoomSafeImageView image = pictureView.findViewById(com.draletro.beauty.gallery.GalleryResources.Id.civ_crop_image_view);
        // The picture is decoded off the test thread, so the test waits for the drawable.
        waitFor("the picture was not shown", () -> image.getDrawable() != null);
        assertEquals(View.GONE, pictureView.findViewById(com.draletro.beauty.gallery.GalleryResources.Id.iv_video_play_btn).getVisibility());
        // The returned object must be recognised as belonging to the page view it created.
        assertEquals(true, adapter.isViewFromObject(pictureView, page));

        adapter.instantiateItem(pager, 1);
        View play = pager.getChildAt(1).findViewById(com.draletro.beauty.gallery.GalleryResources.Id.iv_video_play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Exactly one click was recorded, and it went to the video callback.
        assertEquals("[video " + items.get(1).getFilePath() + "]", clicks.toString());
    }
}
