/*
 * The first test drives the import end to end. It uses a fake media store holding one JPEG, the
 * album screen in pick mode, the editor opened from the intent the album started, and the filter
 * list from the local FilterTestServer, with waitFor polling until views are laid out and
 * downloads are done. The other two tests build a SurfaceRenderer through pictureRenderer. They
 * check that a capture drawn before anyone subscribes still reaches a late subscriber, and that
 * onDestroy returns when the GL release runs at once.
 */
package com.draletro.beauty.albumimport;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.FakeMediaStore;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.preview.SurfaceRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.observers.TestObserver;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing a picture from the album: a picture picked on the album screen opens in the album editor
 * with the filter list from the server, and choosing a filter applies it, which makes it savable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumImportJobTest {
    /**
     * A fresh folder per test, removed afterwards, holds the fake album's picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final FilterTestServer localServer = new FilterTestServer();
    /**
     * Set only by the import test; in the other tests it stays null and stopServer skips it.
     */
    private ActivityController<GalleryActivity> controller;

    @Before
    public void startServer() throws Exception {
        localServer.start(new File(server.LocalServer.DEFAULT_DATA));
    }

    @After
    public void stopServer() {
        // The activity is left alive: destroying it makes the picture renderer wait for the GL thread to release
        // its resources (SurfaceRenderer.onDestroy), and the test host has no working GL thread.
        if (controller != null) {
            controller.pause().stop();
        }
        localServer.stop();
    }

    @Test
    public void albumPictureGetsTheChosenFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore.install();
        File picture = FakeMediaStore.put(new File(folder.newFolder("DCIM"), "Camera"), "a.jpg", "Camera", 100, 1);
        // A real 120 by 160 red JPEG is written into the registered file so the picture decodes.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album screen in its pick-a-picture mode: a tap on the picture opens it in the album editor.
        Intent pick = new Intent();
        pick.putExtra("get_path_mode", true);
        GalleryEntryUI album = Robolectric.buildActivity(GalleryEntryUI.class, pick).setup().get();
        final RecyclerView grid = album.findViewById(GalleryResources.Id.thumb_preview_list_view);
        // RecyclerView only creates child views on layout, so each poll measures and lays it out
        // until the adapter has one item and one child.
        waitFor(() -> {
            grid.measure(1080, 1920);
            grid.layout(0, 0, 1080, 1920);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started activity instead of launching it, and its intent must
        // name GalleryActivity.
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        // The editor is built from that same intent, which carries the picture's path checked
        // below.
        controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        GalleryActivity activity = controller.get();
        // Idling the main looper runs work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();

        final GalleryPictureFragment editor = (GalleryPictureFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_container);
        assertEquals(picture.getAbsolutePath(), editor.filePath);
        View root = editor.getView();
        final RecyclerView filters = root.findViewById(R.id.recycler_filter);
        View save = root.findViewById(R.id.btn_save);
        assertFalse("nothing to save yet", save.isEnabled());

        // Waits for at least three list items, two laid-out children and effect 302 in filter
        // storage.
        waitFor(() -> {
            filters.measure(1080, 240);
            filters.layout(0, 0, 1080, 240);
            return filters.getAdapter().getItemCount() >= 3 && filters.getChildCount() >= 2
                    && AppCore.getInstance().getFilterStorageV2().getEffectById(302L) != null;
        });
        // The tap takes once the filter and its icon are downloaded.
        waitFor(() -> {
            // Position 1 is tapped again on each poll until save turns on.
            filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_filter_item_content).performClick();
            return save.isEnabled();
        });
        assertTrue(save.isEnabled());
        // Applying a filter also shows the level adjust bar.
        assertEquals(View.VISIBLE, root.findViewById(R.id.gallery_facemodeleveladjustbar).getVisibility());
    }

    /**
     * AppCore is process-wide, so it is initialized only once. The renderer's last argument is a
     * lambda returning null.
     */
    private static SurfaceRenderer pictureRenderer(Application app) {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        return new SurfaceRenderer(app, new EffectEngineController(app), () -> null);
    }

    @Test
    public void savingGetsTheRenderedPictureWhenTheDrawEndsBeforeItListens() {
        Application app = RuntimeEnvironment.getApplication();
        SurfaceRenderer renderer = pictureRenderer(app);
        renderer.bindSurfaceView(new GLSurfaceView(app));
        // This thread acts as the GL thread, so the picture is read at once, before the saver
        // subscribes, as when the GL thread draws before the main thread gets the subject.
        renderer.onSurfaceCreated(null, null);
        // The surface size of 4 by 3 is what the captured bitmap's width of 4 is checked against.
        renderer.onSurfaceChanged(null, 4, 3);

        // test() subscribes only now, after the picture was read. One value plus completion shows
        // the result was kept for a late subscriber.
        TestObserver<Bitmap> saved = renderer.captureBitmap().test();

        saved.assertValueCount(1);
        saved.assertComplete();
        assertEquals(4, saved.values().get(0).getWidth());
    }

    @Test
    public void closingTheEditorEndsWhenTheGlThreadReleasesAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SurfaceRenderer renderer = pictureRenderer(app);
        renderer.bindSurfaceView(new GLSurfaceView(app) {
            @Override
            public void queueEvent(Runnable release) {
                // a GL thread that is done releasing before the closing thread starts waiting
                release.run();
            }
        });

        // onDestroy runs on its own daemon thread, so a hung wait cannot block the test or keep
        // the JVM alive.
        Thread closing = new Thread(renderer::onDestroy);
        closing.setDaemon(true);
        closing.start();
        // The wait is at most 5 seconds; if the thread is still alive, onDestroy is still waiting.
        closing.join(5000);
        assertFalse("the closing thread still waits for the GL thread", closing.isAlive());
    }
}
