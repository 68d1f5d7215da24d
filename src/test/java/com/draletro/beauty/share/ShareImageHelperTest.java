/*
 * Robolectric tests for ShareImageHelper and ShareView. The helper takes the picture held by
 * DecorateManager, writes it under StoragePaths.imageCacheDir and returns the path. Each test
 * points that directory at a temporary folder first. startShare wraps a send intent for the path
 * in a chooser, and starts nothing when the path is null. The panel test drives ShareView's show
 * and cancel through the main looper to check its visibility after a slide-out is interrupted.
 */
package com.draletro.beauty.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an edited picture: the picture is written once as a watermarked JPEG that carries the
 * phone's rotation, and the file goes to the system chooser. The share panel opens again when
 * share is tapped while it slides out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareImageHelperTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initApp() {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        // Login info is loaded only when none is present yet.
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
    }

    @Test
    public void editedPictureIsSavedOnceAndSharedThroughTheChooser() throws Exception {
        // imageCacheDir is a static field, so each test sets it before saving.
        StoragePaths.imageCacheDir = folder.getRoot().getAbsolutePath();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        DecorateManager.getInstance().setBitmap(picture);

        Bundle args = new Bundle();
        // These are the two argument keys the helper is created with; with these values the saved
        // JPEG must carry the EXIF orientation ROTATE_90.
        args.putInt("phoneDirection", 1);
        args.putInt("phoneOrigDegress", 90);
        ShareImageHelper helper = ShareImageHelper.create(args);
        String path = helper.saveAndGetPath();

        File file = new File(path);
        assertTrue("no file written", file.length() > 0);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull("not a picture", saved);
        // The width stays 400 while the orientation tag says ROTATE_90, so the rotation is
        // recorded in EXIF rather than applied to the pixels.
        assertEquals(400, saved.getWidth());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // A second call returns the same path, so the helper writes the picture only once.
        assertEquals(path, helper.saveAndGetPath());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser's EXTRA_INTENT must be the send intent, with the MIME type passed here and a
        // stream URI whose last segment is the file's name.
        ShareImageHelper.startShare(activity, path, "image/jpeg");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(file.getName(), stream.getLastPathSegment());
    }

    @Test
    public void pictureThatCannotBeSavedIsNotShared() throws Exception {
        // The cache folder cannot be made, as when the storage is full or gone.
        StoragePaths.imageCacheDir = new File(folder.newFile("full"), "cache").getAbsolutePath();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        DecorateManager.getInstance().setBitmap(picture);

        String path = ShareImageHelper.create(new Bundle()).saveAndGetPath();
        assertNull("a path to a file that was not written", path);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null path must start nothing, so the shadow activity has no queued intent.
        ShareImageHelper.startShare(activity, path, "image/jpeg");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharePanelReopenedWhileSlidingOutStaysOpenUntilCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareView panel = new ShareView(activity);
        panel.setShareItemList(new ArrayList<ShareItem>());
        activity.setContentView(panel);
        // Idling the main looper for a second lets the slide-in finish before cancel is tapped.
        panel.show();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel.findViewById(R.id.cancel).performClick();
        // One frame of the slide-out is drawn before share is tapped again.
        panel.getRootView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // show is called while the slide-out is under way; once things settle, the panel must stay
        // visible and not be hidden when the slide-out ends.
        panel.show();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A plain cancel afterwards still hides the panel, so the reopen left it in its usual
        // state.
        panel.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
