/*
 * Runs EffectPanelController inside a real FragmentActivity built by Robolectric, with the camera
 * main layout as content and a local FilterTestServer supplying filter data. The test waits until
 * FilterDataManager reports ready, then clicks the beauty and filter buttons. It checks which
 * fragment lands in which container, whether it is visible or hidden, and which events the
 * listener recorded. Listener.busy lets the test make tryHidePanel refuse.
 */
package com.draletro.beauty.effect2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterFragment;
import com.draletro.beauty.basic.filter.looks.LooksFilterFragment;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.storage.FilterEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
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
    /**
     * Serves the data set under server.LocalServer.DEFAULT_DATA; it is started before and stopped
     * after every test.
     */
    private final FilterTestServer localServer = new FilterTestServer();
    private ActivityController<FragmentActivity> controller;

    @Before
    public void startServer() throws Exception {
        localServer.start(new File(server.LocalServer.DEFAULT_DATA));
    }

    @After
    public void stopServer() {
        // The screen goes away with the test, so no late callback redraws it during the next one.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        localServer.stop();
    }

    @Test
    public void opensAndClosesThePanels() {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The theme is set between building and setup() because setup() runs onCreate, and the
        // theme must already be in place then.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        // Inflated with the activity as context and set as its content, so the fragment containers
        // in the layout are in the activity's view hierarchy.
        View screen = LayoutInflater.from(activity).inflate(R.layout.frag_camera_main, null);
        activity.setContentView(screen);
        FragmentManager fragments = activity.getSupportFragmentManager();

        // As the camera screen does.
        EffectPanelController panels = new EffectPanelController();
        panels.init(activity, screen, 0, fragments);
        Listener listener = new Listener();
        // One Listener serves as both ActionListener and FragmentListener. The handler is on the
        // main looper, so work posted to it runs only when the test idles the looper.
        panels.start(listener, listener, new Handler(Looper.getMainLooper()));
        // Blocks until FilterDataManager reports ready before any button is clicked.
        waitFor(() -> FilterDataManager.getInstance().isReady());

        click(screen, R.id.btn_beauty);
        Fragment beauty = fragments.findFragmentById(R.id.beauty_container);
        assertTrue(beauty instanceof BeautyFilterFragment);
        assertTrue(panels.isPanelShowing());
        assertTrue(beauty.isVisible());
        // events collects "show" and "hide" from onPanelEvent, and "shown" and "hidden" from the
        // fragment callbacks. contains is used because order and repeats are not checked.
        assertTrue(listener.events.contains("show"));

        // Back does not close it while the camera is busy, and closes it afterwards.
        listener.busy = true;
        assertFalse(panels.tryHidePanel());
        assertTrue(panels.isPanelShowing());
        listener.busy = false;
        assertTrue(panels.tryHidePanel());
        // Hiding completes through posted work, so the looper is idled before the fragment's
        // hidden state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beauty.isHidden());
        assertFalse(panels.isPanelShowing());
        assertTrue(listener.events.contains("hidden"));
        // With nothing open, tryHidePanel returns false.
        assertFalse(panels.tryHidePanel());

        // The filter button opens the filter panel in its own container on the screen.
        click(screen, R.id.btn_filter);
        Fragment filter = fragments.findFragmentById(R.id.filter_container);
        assertTrue(filter instanceof LooksFilterFragment);
        assertTrue(filter.isVisible());
        // The filter fragment's view sits in a container whose parent is the screen itself, two
        // levels up.
        assertTrue(((View) filter.getView().getParent()).getParent() == screen);
        assertEquals(View.VISIBLE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());
        assertTrue(panels.tryHidePanel());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(filter.isHidden());
        // Hiding the filter panel also sets its bottomPanel to GONE; showing it again sets it back
        // to VISIBLE.
        assertEquals(View.GONE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());

        // Opened again, it is the same panel shown again, not a new one.
        click(screen, R.id.btn_filter);
        assertTrue(filter == fragments.findFragmentById(R.id.filter_container));
        assertTrue(filter.isVisible());
        assertEquals(View.VISIBLE, ((LooksFilterFragment) filter).bottomPanel.getVisibility());
    }

    /**
     * Advances the clock 400 ms, past the 300 ms throttle, then clicks the btn_switch_face view
     * inside the given button rather than the button itself. It idles afterwards so the show is
     * finished before the caller checks.
     */
    private static void click(View screen, int button) {
        // A panel shown again within 300 ms of the last show keeps its old visibility (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        screen.findViewById(button).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }



    /**
     * Records panel events as strings. isBusy returns busy, which the test flips to make
     * tryHidePanel refuse.
     */
    private static class Listener implements EffectFragment.ActionListener, EffectFragment.FragmentListener {
        final List<String> events = new ArrayList<>();
        boolean busy;

        @Override
        public void onPanelEvent(int type, boolean show) {
            // Any type other than ACTION_SHOW is recorded as "hide"; the show parameter is
            // ignored.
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
        public void onFaceModeLevelChanged(int progress) {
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
