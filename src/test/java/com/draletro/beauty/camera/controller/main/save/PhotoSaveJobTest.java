/*
 * Drives PhotoSaveController end to end under Robolectric. setUp points the stored save folder at
 * a temporary directory and builds a shutter controller along with a callback that fills result.
 * Each save test then seeds or clears the shared FrameCache, starts a save and polls until the
 * callback has run. The third test drives DecorateManager's load path instead, using a frame
 * supplier that blocks until the test releases it. FrameCache, DecorateManager and AppCore are
 * process-wide singletons, so each test sets the cache state it needs itself.
 */
package com.draletro.beauty.camera.controller.main.save;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.draletro.beauty.camera.ShutterButton;
import com.draletro.beauty.camera.controller.main.shutter.ShutterButtonController;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.cache.FrameCache;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lm.fucamera.display.FrameSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-save of a photo: the frame the camera captured is written as a JPEG into the save folder,
 * its rotation as EXIF, and the camera screen hears the result; with no captured frame it hears
 * a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSaveJobTest {
    /**
     * A fresh directory per test, so the empty-folder check in the failure test sees only what
     * that test wrote.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback slots: success flag, message, path. result[0] stays null until the callback fires,
     * and waitForResult polls on exactly that.
     */
    private final Object[] result = new Object[3];
    private PhotoSaveController saveController;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppCore is a singleton that outlives one test, so it is initialised only once. Login
        // info is loaded only when absent, because the store write below needs it.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        // the user's chosen save folder
        AppCore.getInstance().getLoginInfo().getIntroStore().setString(20143, folder.getRoot().getAbsolutePath());
        // ShutterButtonController receives only the root, so the shutter must already sit under it
        // with the R.id.btn_shutter id.
        FrameLayout root = new FrameLayout(app);
        ShutterButton button = new ShutterButton(app);
        button.setId(R.id.btn_shutter);
        root.addView(button);
        saveController = new PhotoSaveController(new ShutterButtonController(root, 0), new PhotoSaver.SaveCallback() {
            @Override
            public void onResult(boolean success, String message, String path) {
                result[0] = success;
                result[1] = message;
                result[2] = path;
            }
        });
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, and runs queued main-looper tasks each
     * round so a result delivered through the main looper gets run. On timeout it returns quietly
     * and leaves the assertions to fail on a null result.
     */
    private void waitForResult() throws Exception {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void capturedFrameIsSavedWithItsRotation() throws Exception {
        // The supplier reports rotation 0, so the ORIENTATION_ROTATE_90 found in the EXIF later
        // can only come from the 90 passed to saveBitmap.
        final Bitmap frame = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        FrameCache.getInstance().put(new FrameSupplier() {
            public int getWidth() { return 120; }
            public int getHeight() { return 80; }
            public int getRotation() { return 0; }
            public Bitmap getBitmap() { return frame; }
            public FrameData getFrameData() { return null; }
            public int getFormat() { return 0; }
        });

        // The preview is dimmed before the save and restored after it, bracketing the save the way
        // the camera screen does.
        saveController.dimPreview();
        saveController.saveBitmap(90, 0);
        waitForResult();

        assertEquals(Boolean.TRUE, result[0]);
        // result[2] is the path the saver reported; the file must sit directly in the temporary
        // folder and decode back to the 120-pixel width.
        File saved = new File((String) result[2]);
        assertEquals(folder.getRoot(), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(read);
        assertEquals(120, read.getWidth());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(saved.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // the shutter comes back, and a new save waits half a second
        saveController.restorePreview();
        // No clock is advanced between restorePreview and this check, so it lands inside the wait
        // window.
        assertFalse(saveController.canSave());
    }

    @Test
    public void noCapturedFrameReportsFailure() throws Exception {
        // Cleared explicitly because FrameCache is shared and an earlier test may have left its
        // frame in it.
        FrameCache.getInstance().clear();
        saveController.saveBitmap(0, 0);
        waitForResult();

        assertEquals(Boolean.FALSE, result[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_save_failed), result[1]);
        // A failed save must leave the temporary folder empty.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void editorLoadsTheCapturedFrameOnceWhenLoadIsStartedTwice() throws Exception {
        // Sets up a race. getBitmap counts its calls and blocks on readFinished, so a second load
        // started while the first is blocked would show up as a second read.
        final Bitmap frame = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        final AtomicInteger reads = new AtomicInteger();
        final CountDownLatch readFinished = new CountDownLatch(1);
        // the frame's pixels come back only when the render thread has read them
        FrameCache.getInstance().put(new FrameSupplier() {
            public int getWidth() { return 120; }
            public int getHeight() { return 80; }
            public int getRotation() { return 0; }
            public Bitmap getBitmap() {
                reads.incrementAndGet();
                try {
                    readFinished.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return frame;
            }
            public FrameData getFrameData() { return null; }
            public int getFormat() { return 0; }
        });

        DecorateManager.getInstance().startLoad();
        // Waits up to about five seconds until the first load has entered getBitmap, so the second
        // startLoad really overlaps it.
        for (int i = 0; i < 500 && reads.get() == 0; i++) {
            Thread.sleep(10);
        }
        // the editor starts the load again while the first one is still reading
        DecorateManager.getInstance().startLoad();
        // Gives a duplicate load 300 ms to reach getBitmap before the latch releases the first
        // read.
        Thread.sleep(300);
        readFinished.countDown();

        // The very same Bitmap object must come back. The extra 100 ms lets any late second read
        // register before the count is checked.
        assertSame(frame, DecorateManager.getInstance().getTakePictureBitmapAndWait());
        Thread.sleep(100);
        assertEquals(1, reads.get());
    }
}
