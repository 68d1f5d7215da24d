/*
 * Sets up and tears down the fixtures that the Robolectric job tests share. startServer runs an
 * HTTP server on a free port over a data folder and points the LocalServerRoute system property at
 * it, keeping the earlier value so stopServer can restore or clear it. start adds the app's
 * initialization steps and clears cached singletons so each test begins as in a new process, and
 * stop undoes both. waitFor drives the main looper while background work runs; write and zipPack
 * build the served files; tap and itemNamed drive panel views; Recorder keeps the panel listener's
 * callbacks for assertions.
 */
package com.draletro.beauty.basic.filter;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.app.AppInitializer;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.openglfilter.common.FilterCore;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' shared fixtures: the local server stand-in for the app's servers (app.server points at
 * it) with the files it serves, the wait for work of other threads, and, for the filter screens, the
 * app's start-up steps that the panels rest on, as FuApplication and LaunchInitManager run them (the
 * process-wide presenter and parsed list start empty, as in a new process), and the panels' taps and
 * listener.
 */
public class FilterTestServer {
    private com.sun.net.httpserver.HttpServer localServer;
    private String previousServer;

    /** Starts the local server stand-in over the files of data and points app.server at it. */
    public void startServer(File data) throws IOException {
        // Port 0 lets the system pick any free port, so repeated runs don't collide; the real port
        // is read back from getAddress below.
        localServer = server.LocalServer.start(0, data);
        // The old value is saved before it is overwritten, so stopServer can put back whatever the
        // property held, including no value at all.
        previousServer = System.getProperty(LocalServerRoute.PROPERTY);
        System.setProperty(LocalServerRoute.PROPERTY, "127.0.0.1:" + localServer.getAddress().getPort());
    }

    /**
     * Must follow startServer: before that localServer is null and stop(0) throws a
     * NullPointerException.
     */
    public void stopServer() {
        localServer.stop(0);
        // A null previous value means the property was unset. System.setProperty rejects a null
        // value, so the property is cleared instead.
        if (previousServer == null) {
            System.clearProperty(LocalServerRoute.PROPERTY);
        } else {
            System.setProperty(LocalServerRoute.PROPERTY, previousServer);
        }
    }

    /** The local server and the app's start-up steps of the filter screens. */
    public void start(File data) throws Exception {
        startServer(data);
        // Each test runs these steps in the same order. FilterCore receives the resource cache
        // that AppContextProvider holds once AppCore has been initialized.
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty");
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        ImageLoader.init();
        FilterCore.initialize(RuntimeEnvironment.getApplication(), AppContextProvider.getResCache());
        // Nulls FilterDataManager's static instance by reflection, so the next getInstance builds
        // a new one with no lists left from an earlier test in the same JVM.
        Field instance = FilterDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The nested EffectDataCache class is looked up by its binary name (Outer$Inner) because
        // it is not referenced directly, and its static instance is nulled the same way.
        Field cache = Class.forName(FilterConfig.class.getName() + "$EffectDataCache").getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // Glide's singleton is torn down before routeImages runs with the application, so image
        // loading starts from a new instance.
        Glide.tearDown();
        LocalServerRoute.routeImages(RuntimeEnvironment.getApplication());
    }

    public void stop() {
        // Mirrors start in reverse: Glide goes first, then the server and the route property.
        Glide.tearDown();
        stopServer();
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor("timed out", condition);
    }

    /** Runs the main looper until the condition holds; fails with what after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10000 ms of wall-clock time. Each pass advances the looper clock by 50
        // ms and sleeps 20 ms of real time, so a condition that never holds fails after about 10 s
        // of real time, within at most about 500 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            // Advancing the paused main looper runs the posted and delayed main-thread work. The
            // sleep gives background threads real time to finish downloads and replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes the file, making its folders. */
    public static void write(File file, byte[] bytes) throws IOException {
        // getParentFile is null for a bare file name, so the file must carry a folder. When the
        // folders already exist, mkdirs returns false and the write still goes ahead.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    public static void write(File file, String text) throws IOException {
        // Text is stored as its UTF-8 bytes.
        write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A pack as the servers send filters and effects: a zip of folder/ with folder/fileName holding content. */
    public static byte[] zipPack(String folder, String fileName, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The folder entry comes first, and its name ends in / so zip readers treat it as a
            // directory. For example, zipPack("b101", "params", ...) yields the entries b101/ and
            // b101/params.
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(folder + "/" + fileName));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A finger's tap at x, y of the view (a level bar). */
    public static void tap(View view, float x, float y) {
        // The down and up events share the down time now, and the up's event time is 50 ms later,
        // so the pair reads as one short tap. idle then runs whatever the view posted in response.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tappable content of the panel list's item whose label (labelId) shows name, or null. */
    public static View itemNamed(RecyclerView list, int labelId, String name) {
        // Only attached children are scanned, so an item that is not yet laid out or has scrolled
        // off gives null; callers poll with waitFor until it appears.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = item.findViewById(labelId);
            // contentEquals compares against whatever CharSequence the label shows, for example a
            // Spanned, and not only a String.
            if (label != null && name.contentEquals(label.getText())) {
                // Returns the item's inner content view, not the row itself; that inner view is
                // the one the tests click and check for selection.
                return item.findViewById(R.id.rl_filter_item_content);
            }
        }
        return null;
    }

    /** The screen's side of a filter panel: records the effects selected and applied and the strengths set (type:id). */
    public static class Recorder implements BaseFilterFragment.OnFilterActionListener {
        /**
         * All three lists only grow. The tests read them after waitFor or idle, once the panel has
         * called back.
         */
        public final List<FilterEffect> selected = new ArrayList<>();
        public final List<FilterEffect> applied = new ArrayList<>();
        public final List<String> strengths = new ArrayList<>();

        @Override
        public void onFilterChanged(int filterType, int filterId) {
            // Recorded as type:id, so filterType 3 and filterId 101 give "3:101"; a reset shows up
            // with id -1, as in "18:-1".
            strengths.add(filterType + ":" + filterId);
        }

        @Override
        public void onLevelChanged(int leveltype, int minProgress) {
        }

        @Override
        public void onEffectSelected(FilterEffect effect, boolean isCanceled) {
            // Null effects and cancellations are dropped, so selected holds only the choices that
            // took effect.
            if (effect != null && !isCanceled) {
                selected.add(effect);
            }
        }

        @Override
        public void onEffectToggled(FilterGroupInfo info, boolean isChecked) {
        }

        @Override
        public void onEffectApplied(FilterEffect effect) {
            applied.add(effect);
        }

        @Override
        public void onPutaway() {
        }
    }
}
