package com.draletro.beauty.effect2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.draletro.beauty.basic.filter.FilterPresenter2;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterFragment;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.looks.LooksFilterFragment;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.app.AppInitializer;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.common.FilterCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The effect panel on the camera screen: the beauty and filter buttons open their panels, each in its own
 * container, and closing hides the open one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectPanelJobTest {
    private com.sun.net.httpserver.HttpServer localServer;
    private String previousServer;
    private ActivityController<FragmentActivity> controller;

    @Before
    public void startServer() throws Exception {
        localServer = server.LocalServer.start(0, new File(server.LocalServer.DEFAULT_DATA));
        previousServer = System.getProperty("app.server");
        System.setProperty("app.server", "127.0.0.1:" + localServer.getAddress().getPort());
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty");
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        // as the app's start does
        ImageLoader.init();
        FilterCore.initialize(RuntimeEnvironment.getApplication(), AppContextProvider.getResCache());
        // The presenter and the parsed beauty list are process-wide: each test starts with none, as the app does.
        Field instance = FilterPresenter2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field cache = Class.forName(FilterConfig.class.getName() + "$EffectDataCache").getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Glide.tearDown();
        routeImagesToLocalServer();
    }

    @After
    public void stopServer() {
        // The screen goes away with the test, so no late callback redraws it during the next one.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Glide.tearDown();
        localServer.stop(0);
        if (previousServer == null) {
            System.clearProperty("app.server");
        } else {
            System.setProperty("app.server", previousServer);
        }
    }

    @Test
    public void opensAndClosesThePanels() {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        View screen = LayoutInflater.from(activity).inflate(R.layout.frag_camera_main, null);
        activity.setContentView(screen);
        FragmentManager fragments = activity.getSupportFragmentManager();

        // As the camera screen does.
        EffectPanelController panels = new EffectPanelController();
        panels.init(activity, screen, 0, fragments);
        Listener listener = new Listener();
        panels.start(listener, listener, new Handler(Looper.getMainLooper()));
        waitFor(() -> FilterPresenter2.getInstance().isReady());

        click(screen, R.id.btn_beauty);
        Fragment beauty = fragments.findFragmentById(R.id.beauty_container);
        assertTrue(beauty instanceof BeautyFilterFragment);
        assertTrue(panels.isPanelShowing());
        assertTrue(beauty.isVisible());
        assertTrue(listener.events.contains("show"));

        // Back does not close it while the camera is busy, and closes it afterwards.
        listener.busy = true;
        assertFalse(panels.tryHidePanel());
        assertTrue(panels.isPanelShowing());
        listener.busy = false;
        assertTrue(panels.tryHidePanel());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beauty.isHidden());
        assertFalse(panels.isPanelShowing());
        assertTrue(listener.events.contains("hidden"));
        assertFalse(panels.tryHidePanel());

        // The filter button opens the filter panel in its own container on the screen.
        click(screen, R.id.btn_filter);
        Fragment filter = fragments.findFragmentById(R.id.filter_container);
        assertTrue(filter instanceof LooksFilterFragment);
        assertTrue(filter.isVisible());
        assertTrue(((View) filter.getView().getParent()).getParent() == screen);
        assertEquals(View.VISIBLE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());
        assertTrue(panels.tryHidePanel());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(filter.isHidden());
        assertEquals(View.GONE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());

        // Opened again, it is the same panel shown again, not a new one.
        click(screen, R.id.btn_filter);
        assertTrue(filter == fragments.findFragmentById(R.id.filter_container));
        assertTrue(filter.isVisible());
        assertEquals(View.VISIBLE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());
    }

    private static void click(View screen, int button) {
        // A panel shown again within 300 ms of the last show keeps its old visibility (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        screen.findViewById(button).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide fetches the list's icons from the same local server as the app's http layer. */
    private static void routeImagesToLocalServer() {
        LocalServerRoute.routeImages(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Listener implements EffectFragment.ActionListener, EffectFragment.FragmentListener {
        final List<String> events = new ArrayList<>();
        boolean busy;

        @Override
        public void onPanelEvent(int type, boolean show) {
            events.add(type == EffectFragment.ACTION_SHOW ? "show" : "hide");
        }

        @Override
        public void onFilterRequested() {
        }

        @Override
        public void onShowFilter() {
        }

        @Override
        public void onFilterShown() {
            events.add("shown");
        }

        @Override
        public void onFilterHidden() {
            events.add("hidden");
        }

        @Override
        public void onShowPanel() {
        }

        @Override
        public void onHidePanel() {
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
        }

        @Override
        public void onSizeChanged(int countFilter, int effect) {
        }

        @Override
        public void onPositionChanged(int op, int item) {
        }

        @Override
        public void onLevelChanged(int level) {
        }

        @Override
        public void onProgressChanged2(int progress) {
        }

        @Override
        public void onItemSelected(FilterEffect item) {
        }

        @Override
        public boolean isBusy() {
            return busy;
        }
    }
}
