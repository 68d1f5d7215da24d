/*
 * Exercises the album activity against a fake media store holding two solid-color JPEGs and a
 * video in a temporary DCIM/Camera folder. Each test opens the activity with an intent and waits
 * until its gallery fragment lists all three items. It then calls the thumbnail click listener
 * directly with a laid-out cell and polls the fragment manager for the screen that should appear.
 * From there it clicks through delete and share, play, or crop save. It checks the shared file,
 * the video screen's path and playback, or the activity's result.
 */
package com.draletro.beauty.gallery.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.FakeMediaStore;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album screen: it lists the phone's pictures as thumbnails; a tap opens the big picture of
 * that item (play on a video opens the video screen), and in crop mode the crop screen, whose result
 * goes back to the caller as a file. With the stored switch on, it lies under a transparent status bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryEntryUITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File older, newer, video;

    /**
     * Runs before every test. AppCore and the login info are loaded only when missing, and storage
     * permissions are granted to the shadow application. The fake store is installed before any
     * file is put into it.
     */
    @Before
    public void putPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        AppCore.getInstance().getConfigStore().setInt(66, 1);   // the transparent status bar switch
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore.install();
        File camera = new File(folder.newFolder("DCIM"), "Camera");
        // The tests rely on the listed order b.jpg, a.jpg, c.mp4; the values 200, 100 and 50 given
        // here fall in that order.
        older = picture(FakeMediaStore.put(camera, "a.jpg", "Camera", 100, 1), Color.RED);
        newer = picture(FakeMediaStore.put(camera, "b.jpg", "Camera", 200, 1), Color.GREEN);
        // Not passed through picture(), so no JPEG is written to it; the play test gives the
        // player its media info through ShadowMediaPlayer.
        video = FakeMediaStore.put(camera, "c.mp4", "Camera", 50, 3);
    }

    /**
     * Fills a 120 by 90 bitmap with one color and writes it as a quality-90 JPEG over the given
     * file. It returns that file so the call can wrap FakeMediaStore.put.
     */
    static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the first fragment of the given type in the activity's own fragment manager, or null
     * when there is none; fragments nested in child managers are not searched.
     */
    static <T extends Fragment> T shown(GalleryEntryUI activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    GalleryEntryUI open(Intent intent) throws InterruptedException {
        final GalleryEntryUI activity = Robolectric.buildActivity(GalleryEntryUI.class, intent).setup().get();
        // Three is every item put in setUp, so the wait ends only when the whole album is listed.
        waitFor("the pictures were not listed",
                () -> activity.galleryFragment.getMediaList() != null && activity.galleryFragment.getMediaList().size() == 3);
        return activity;
    }

    View cell(GalleryEntryUI activity, int position) {
        activity.galleryFragment.thumbRecyclerView.measure(1080, 1920);
        activity.galleryFragment.thumbRecyclerView.layout(0, 0, 1080, 1920);
        // The measure and layout bind view holders for the visible positions; a position without
        // one would make this line throw a NullPointerException.
        return activity.galleryFragment.thumbRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storedSwitchLaysTheAlbumUnderATransparentStatusBar() throws Exception {
        GalleryEntryUI activity = open(new Intent());
        // Masking keeps only the LAYOUT_FULLSCREEN bit, so other system UI flags don't affect the
        // comparison.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Test
    public void tapOnAThumbnailOpensItsBigPicture() throws Exception {
        final GalleryEntryUI activity = open(new Intent());
        // Position 0 holds the newer picture, so position 1 below is the older one.
        assertEquals(newer.getAbsolutePath(), activity.getItemList().get(0).getFilePath());

        activity.galleryFragment.thumbClickListener.onItemClick(1, cell(activity, 1));
        waitFor("the big picture was not shown", () -> shown(activity, BigPicDisplayFragment.class) != null);
        BigPicDisplayFragment big = shown(activity, BigPicDisplayFragment.class);
        assertEquals(1, big.viewPager.getCurrentItem());
        assertEquals(older.getAbsolutePath(), big.previewAdapter.getItem(big.viewPager.getCurrentItem()).getFilePath());
    }

    @Test
    public void shareAfterADeleteSharesThePictureShown() throws Exception {
        final GalleryEntryUI activity = open(new Intent());
        activity.galleryFragment.thumbClickListener.onItemClick(0, cell(activity, 0));
        waitFor("the big picture was not shown", () -> shown(activity, BigPicDisplayFragment.class) != null);
        final BigPicDisplayFragment big = shown(activity, BigPicDisplayFragment.class);
        big.getView().findViewById(GalleryResources.Id.tv_confirm_delete).performClick();
        // Shared while the pager still turns to the next picture, before the deleted page goes.
        waitFor("the picture was not deleted", () -> activity.getItemList().size() == 2);
        assertEquals(3, big.previewAdapter.getCount());
        // After the delete the pager shows the older picture, the page after the deleted one.
        assertEquals(older.getAbsolutePath(), big.previewAdapter.getItem(big.viewPager.getCurrentItem()).getFilePath());

        big.getView().findViewById(GalleryResources.Id.gallery_image_share).performClick();
        // The share starts an intent that carries the send intent under EXTRA_INTENT, as a chooser
        // does; its stream Uri ends with the file name.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(older.getName(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void playOnAVideoOpensTheVideoScreen() throws Exception {
        // Any source reports a 1000 ms duration and no preparation delay, so the player can
        // prepare the video file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final GalleryEntryUI activity = open(new Intent());
        activity.galleryFragment.thumbClickListener.onItemClick(2, cell(activity, 2));
        waitFor("the big picture was not shown", () -> shown(activity, BigPicDisplayFragment.class) != null);
        BigPicDisplayFragment big = shown(activity, BigPicDisplayFragment.class);
        // The pager may hold more than one page at once, so every child is checked and each
        // visible play button is clicked. The test expects the video page to be the one that shows
        // it.
        for (int i = 0; i < big.viewPager.getChildCount(); i++) {
            View play = big.viewPager.getChildAt(i).findViewById(GalleryResources.Id.iv_video_play_btn);
            if (play.getVisibility() == View.VISIBLE) {
                play.performClick();
            }
        }
        waitFor("the video screen was not shown", () -> {
            GalleryVideoFragment screen = shown(activity, GalleryVideoFragment.class);
            // Passes only when the video screen holds this test's video path and its player is set
            // to play when ready.
            return screen != null && video.getAbsolutePath().equals(screen.videoPath) && screen.videoPlayer.isPlayWhenReady();
        });
    }

    @Test
    public void cropModeReturnsTheCroppedPicture() throws Exception {
        final File saveFolder = folder.newFolder("crops");
        Intent intent = new Intent();
        // Crop mode makes a thumbnail tap open the crop screen instead of the big picture.
        intent.putExtra("crop_mode", true);
        intent.putExtra("query_biz_type", 1);
        intent.putExtra("crop_save_folder", saveFolder.getAbsolutePath());
        final GalleryEntryUI activity = open(intent);

        activity.galleryFragment.thumbClickListener.onItemClick(0, cell(activity, 0));
        waitFor("the crop screen did not load the picture", () -> {
            CropImageFragment crop = shown(activity, CropImageFragment.class);
            return crop != null && crop.sourceBitmap != null;
        });
        CropImageFragment crop = shown(activity, CropImageFragment.class);
        crop.getView().findViewById(GalleryResources.Id.tv_save_crop_result).performClick();
        // Saving the crop ends the activity; the result is read only after isFinishing turns true.
        waitFor("the crop was not returned", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("file_path");
        // The crop must be written directly inside the requested save folder and must decode as a
        // bitmap.
        assertEquals(saveFolder.getAbsolutePath(), new File(path).getParent());
        assertNotNull("the crop is not a picture", BitmapFactory.decodeFile(path));
    }

    @Test
    public void cropModeWithoutASaveFolderStillReturnsThePicture() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("crop_mode", true);
        intent.putExtra("query_biz_type", 1);
        final GalleryEntryUI activity = open(intent);

        activity.galleryFragment.thumbClickListener.onItemClick(0, cell(activity, 0));
        waitFor("the crop screen did not load the picture", () -> {
            CropImageFragment crop = shown(activity, CropImageFragment.class);
            return crop != null && crop.sourceBitmap != null;
        });
        shown(activity, CropImageFragment.class).getView().findViewById(GalleryResources.Id.tv_save_crop_result).performClick();
        waitFor("the crop was not returned", () -> activity.isFinishing());
        String path = shadowOf(activity).getResultIntent().getStringExtra("file_path");
        // Without crop_save_folder, the test checks only that a non-empty file was written at the
        // returned path, not where that file is.
        assertTrue("the crop was not written", new File(path).length() > 0);
    }
}
