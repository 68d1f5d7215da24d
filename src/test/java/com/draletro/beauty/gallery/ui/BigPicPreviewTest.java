/*
 * Drives BigPicPreviewAdapter the way a pager would, instantiating pages into a plain FrameLayout.
 * The first test writes a small red JPEG and an empty .mp4. It waits for the picture page to show
 * a drawable with its play button hidden, then checks that the video page's play button reports
 * that item to the listener. The second test writes a JPEG whose EXIF header survives but whose
 * image data is cut away. It checks that the image view's load ends without an error and leaves no
 * bitmap.
 */
package com.draletro.beauty.gallery.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // Guarded so that initialize runs only when AppCore has not been set up yet.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
    }

    @Test
    public void pagesShowPicturesAndPlayVideos() throws Exception {
        File picture = folder.newFile("p.jpg");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<GalleryItem> items = new ArrayList<>();
        items.add(GalleryItem.create(1, 1, picture.getAbsolutePath(), null));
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
        FrameLayout pager = new FrameLayout(app);

        // The returned object is the page key; isViewFromObject must match it to the view just
        // added as child 0.
        Object page = adapter.instantiateItem(pager, 0);
        View pictureView = pager.getChildAt(0);
        GalleryZoomSafeImageView image = pictureView.findViewById(com.draletro.beauty.gallery.GalleryResources.Id.civ_crop_image_view);
        // The drawable arrives later than instantiateItem returns, so the test polls for it.
        waitFor("the picture was not shown", () -> image.getDrawable() != null);
        assertEquals(View.GONE, pictureView.findViewById(com.draletro.beauty.gallery.GalleryResources.Id.iv_video_play_btn).getVisibility());
        assertEquals(true, adapter.isViewFromObject(pictureView, page));

        adapter.instantiateItem(pager, 1);
        View play = pager.getChildAt(1).findViewById(com.draletro.beauty.gallery.GalleryResources.Id.iv_video_play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Only the play click is recorded; nothing here taps the picture, so no image entry
        // appears.
        assertEquals("[video " + items.get(1).getFilePath() + "]", clicks.toString());
    }

    @Test
    public void unreadablePictureLeavesItsPageBlankWithoutError() throws Exception {
        File picture = folder.newFile("cut.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the orientation into the file's EXIF header, which the truncation
        // below keeps.
        exif.saveAttributes();
        // A portrait photo copied only up to its picture data: the header reads, the picture does not.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // Offset 2 skips the two-byte start-of-image marker.
        int end = 2;
        // Each pass steps over one APPn segment, whose marker byte after 0xFF is 0xE0 to 0xEF. Its
        // big-endian length counts itself but not the two marker bytes, hence the added 2. For a
        // segment at offset 2 with length 0x0100, end moves to 2 + 2 + 256 = 260, the next marker.
        // The loop stops at the first marker that is not APPn, so the copy keeps the start marker
        // and the EXIF header but no picture data.
        while ((bytes[end + 1] & 0xf0) == 0xe0) {
            end += 2 + ((bytes[end + 2] & 0xff) << 8 | (bytes[end + 3] & 0xff));
        }
        Files.write(picture.toPath(), Arrays.copyOf(bytes, end));
        List<GalleryItem> items = new ArrayList<>();
        items.add(GalleryItem.create(1, 1, picture.getAbsolutePath(), null));
        // No listener is needed, because nothing is clicked in this test.
        BigPicPreviewAdapter adapter = new BigPicPreviewAdapter(items, null);
        FrameLayout pager = new FrameLayout(app);

        adapter.instantiateItem(pager, 0);
        GalleryZoomSafeImageView image = pager.getChildAt(0).findViewById(com.draletro.beauty.gallery.GalleryResources.Id.civ_crop_image_view);
        TestObserver<Object> source = image.sourceObservable.test();
        // isTerminated covers both completion and error; the next line rules out the error.
        waitFor("the picture's load did not end", () -> source.isTerminated());
        source.assertNoErrors();
        assertNull(image.bitmap);
    }
}
