/*
 * Robolectric test of the looks filter panel, served from the shared default data. Setup runs the
 * shared start-up over that data. The test starts the filter load, hosts LooksFilterFragment,
 * waits for three list rows and for effect 302 to be stored, then calls onSelectionCleared to move
 * to the next filter. It then taps the strength bar and checks FilterStrengthManager and the
 * Recorder. Teardown destroys the activity before stopping the server.
 */
package com.draletro.beauty.basic.filter.looks;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.basic.filter.FilterTestServer.Recorder;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;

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

import static com.draletro.beauty.basic.filter.FilterTestServer.tap;
import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter panel: its list comes from the server, switching to the next filter applies the next
 * one of the list and the strength bar sets how strongly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterChoiceJobTest {
    private final FilterTestServer localServer = new FilterTestServer();
    private ActivityController<FragmentActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Serves the shared default data unchanged; this test writes no files.
        localServer.start(new File(server.LocalServer.DEFAULT_DATA));
    }

    @After
    public void stopServer() {
        // The panels' listeners on the process-wide event bus go with the activity.
        controller.pause().stop().destroy();
        localServer.stop();
    }

    @Test
    public void choosesAFilterAndItsStrength() {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.filter_container);
        activity.setContentView(container);

        // As the effect panel does on the camera screen.
        FilterDataManager.getInstance().loadFilters(activity, true);
        Recorder recorder = new Recorder();
        LooksFilterFragment panel = new LooksFilterFragment();
        panel.setListener(recorder);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.filter_container, panel).commitNow();

        RecyclerView list = container.findViewById(R.id.recyclerview_choose_filter);
        // Three rows plus a stored effect 302 mean the list is bound and the filter data is saved,
        // so the switch below has a next filter to apply.
        waitFor(() -> list.getChildCount() == 3 && AppCore.getInstance().getFilterStorageV2().getEffectById(302L) != null);
        // The camera screen's switch to the next filter (FilterFragmentManager.resumeEffect) moves along the list.
        panel.onSelectionCleared();
        waitFor(() -> !recorder.applied.isEmpty());
        // The switch applies effect 302, the next one in the served list.
        assertEquals(302L, recorder.applied.get(0).getEffectId());
        // The second row (index 1) must then show as selected, which the polling waits for.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.rl_filter_item_content).isSelected());

        // A tap at a quarter of the strength bar sets the chosen filter's strength to about 25 (80 before).
        FaceModeLevelAdjustBar bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        // The bar takes no touch while it animates to a newly set level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Taps at a quarter of the bar's width, at mid-height. The bounds below, 15 to 35, leave
        // room around 25 instead of pinning an exact value.
        tap(bar, bar.getWidth() / 4f, bar.getHeight() / 2f);
        int strength = FilterStrengthManager.getInstance().get("302", 5);
        assertTrue(String.valueOf(strength), strength > 15 && strength < 35);
        // The last record is type 5 with the chosen filter's id 302.
        assertEquals("5:302", recorder.strengths.get(recorder.strengths.size() - 1));
    }

}
