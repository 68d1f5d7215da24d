package com.draletro.beauty.basic.filter;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.basic.filter.FilterTestServer.Recorder;
import com.draletro.beauty.basic.filter.list.LooksFilterFragment;
import com.draletro.beauty.update.StyleUpdateExecutor;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.FilterSelectEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.sdk.event.EventBus;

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

import static com.draletro.beauty.basic.filter.FilterTestServer.itemNamed;
import static com.draletro.beauty.basic.filter.FilterTestServer.tap;
import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The looks panel of the filter panels: its list comes from the server (with a retry when it cannot be
 * reached), a tapped look is applied and the strength bar sets that look's strength; a filter chosen
 * in the filter panel takes the look off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterPanelJobTest {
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
    public void choosesALookAndItsStrength() {
        Recorder recorder = new Recorder();
        FrameLayout container = openPanel(recorder, true);

        RecyclerView list = container.findViewById(R.id.recyclerview_choose_filter);
        waitFor(() -> itemNamed(list, R.id.tv_display_name, "Paris") != null);
        // Tapped until its pack and icon are in, as a user would.
        waitFor(() -> {
            itemNamed(list, R.id.tv_display_name, "Paris").performClick();
            return !recorder.selected.isEmpty();
        });
        FilterEffect look = recorder.selected.get(0);
        assertEquals(10002L, look.getEffectId());
        assertEquals(3, look.getDownloadStatus());
        assertEquals(10002L, StyleUpdateExecutor.getInstance().getStyleValue());

        // A tap at the left end of the strength bar sets the look's strength to 0.
        View bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        assertEquals(View.VISIBLE, container.findViewById(R.id.adjust_bar_container).getVisibility());
        assertTrue(FilterStrengthManager.getInstance().get("Sytle_Filter10002", 15) > 0);
        // The bar ignores touches while it animates to a newly set level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(bar, 1f, bar.getHeight() / 2f);
        assertEquals(0, FilterStrengthManager.getInstance().get("Sytle_Filter10002", 15));
        assertTrue(recorder.strengths.contains("15:10002"));

        // A filter chosen in the filter panel (its selectItem posts FilterSelectEvent) takes the look off.
        EventBus.getInstance().post(new FilterSelectEvent(true));
        assertEquals(View.GONE, container.findViewById(R.id.adjust_bar_container).getVisibility());
    }

    @Test
    public void switchingFromNoLookAppliesTheCharismaLook() {
        // No look chosen yet, as in a new process.
        StyleUpdateExecutor.getInstance().setStyleValue(StyleUpdateExecutor.STATE_NONE);
        FrameLayout container = openPanel(new Recorder(), true);
        RecyclerView list = container.findViewById(R.id.recyclerview_choose_filter);
        waitFor(() -> itemNamed(list, R.id.tv_display_name, "Paris") != null);

        // The camera screen's switch to the next look (FilterFragmentManager.resumeEffect) starts with the
        // built-in charisma look, which effect storage does not hold.
        LooksFilterFragment panel = (LooksFilterFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.style_container);
        panel.onSelectionCleared();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500001L, StyleUpdateExecutor.getInstance().getStyleValue());
    }

    @Test
    public void offersARetryWhenTheListCannotLoad() {
        // No server answers the first request: the panel offers a retry, which loads the list.
        String server = System.getProperty("app.server");
        System.setProperty("app.server", "127.0.0.1:1");
        FrameLayout container = openPanel(new Recorder(), false);
        View retry = container.findViewById(R.id.tv_net_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        System.setProperty("app.server", server);
        retry.performClick();

        RecyclerView list = container.findViewById(R.id.recyclerview_choose_filter);
        waitFor(() -> itemNamed(list, R.id.tv_display_name, "Paris") != null);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** As the effect panel does: loads the lists, then creates the looks panel and adds it to its container. */
    private FrameLayout openPanel(Recorder recorder, boolean waitForList) {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.style_container);
        activity.setContentView(container);

        FilterDataManager.getInstance().loadFilters(activity, true);
        if (waitForList) {
            waitFor(() -> FilterDataManager.getInstance().isReady());
        }
        LooksFilterFragment panel = new LooksFilterFragment();
        panel.setListener(recorder);
        panel.onEffectChanged();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.style_container, panel).commitNow();
        return container;
    }
}
