/*
 * Robolectric tests of the beauty panel against a local HTTP server. Setup builds a temporary data
 * folder with the icons, two zipped item packs and the beauty list reply, then runs the shared
 * start-up. showPanel loads the filter lists, waits for them, and hosts BeautyFilterFragment in a
 * FragmentActivity. The tests drive the panel with clicks and taps while a Recorder collects its
 * callbacks, and they read the resulting strengths from FilterStrengthManager. Teardown destroys
 * the activity before stopping the server.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.basic.filter.FilterTestServer.Recorder;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.uimodule.UiResources;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.draletro.beauty.basic.filter.FilterTestServer.itemNamed;
import static com.draletro.beauty.basic.filter.FilterTestServer.tap;
import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static com.draletro.beauty.basic.filter.FilterTestServer.zipPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beauty panel: its items come from the server; a tapped item is downloaded and applied and the
 * level bar sets its strength; the reset button, once confirmed, sets the beauty levels back to 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeautyFilterJobTest {
    // group 1 (beauty) as the server sends it: a buffing item (detail_type 3) and a type-18 item
    private static final String BEAUTY_LIST = "{\"ret\":0,\"data\":{\"url_prefix\":\"https://res.example/lens/filter/\","
            + "\"checked_id\":1,\"version\":1,\"firsts\":[{\"id\":1,\"name\":\"beauty\",\"display_name\":\"Beauty\","
            + "\"icon\":\"icon_301.png\",\"icon_selected\":\"icon_301_s.png\",\"checked_id\":101,\"seconds\":[101,102]}],\"resources\":["
            + item(101, "Smooth", 3, 3) + "," + item(102, "Tone", 18, 18) + "]}}";

    /**
     * Gives each test a new folder that is deleted afterwards, so served files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final FilterTestServer localServer = new FilterTestServer();
    private ActivityController<FragmentActivity> controller;

    /**
     * Builds one entry of the resources array. meta is a JSON string nested inside the JSON, hence
     * the escaped quotes. item(101, "Smooth", 3, 3) gives name b101, display name Smooth, url
     * b101.zip and meta {"detail_type":3}.
     */
    private static String item(long id, String name, int type, int detailType) {
        return "{\"id\":" + id + ",\"name\":\"b" + id + "\",\"display_name\":\"" + name + "\",\"version\":1,\"type\":" + type
                + ",\"url\":\"b" + id + ".zip\",\"icon\":\"icon_301.png\",\"icon_selected\":\"icon_301_s.png\","
                + "\"publish_time\":0,\"meta\":\"{\\\"detail_type\\\":" + detailType + "}\"}";
    }

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        // Files are laid out as host/path under data, matching the list's url_prefix, so each
        // item's url b<id>.zip resolves to a file in this folder.
        File filters = new File(data, "res.example/lens/filter");
        filters.mkdirs();
        // Both icon names that the list entries refer to are copied from the shared default data.
        Files.copy(new File(server.LocalServer.DEFAULT_DATA, "res.example/lens/filter/icon_301.png").toPath(),
                new File(filters, "icon_301.png").toPath());
        Files.copy(new File(server.LocalServer.DEFAULT_DATA, "res.example/lens/filter/icon_301_s.png").toPath(),
                new File(filters, "icon_301_s.png").toPath());
        for (long id : new long[]{101, 102}) {
            // Each pack is a zip of folder b<id>/ holding a params file whose JSON names the item,
            // for example b101/params containing {"name":"b101"}.
            write(new File(filters, "b" + id + ".zip"), zipPack("b" + id, "params", "{\"name\":\"b" + id + "\"}"));
        }
        // The list reply is served under the backend host's api/v1/beautyfilter path.
        write(new File(data, "main.backend.example/api/v1/beautyfilter"), BEAUTY_LIST);

        // The server starts last, once every file it serves is in place.
        localServer.start(data);
    }

    @After
    public void stopServer() {
        // Glide and the looper outlive a test: the screen goes away first, so no late load rebinds its list.
        if (controller != null) {
            // controller is null if a test fails before showPanel assigns it, and then only the
            // server is stopped.
            controller.pause().stop().destroy();
        }
        localServer.stop();
    }

    @Test
    public void downloadsAppliesAnItemAndSetsItsLevel() {
        Recorder recorder = new Recorder();
        FrameLayout container = showPanel(recorder);
        RecyclerView list = beautyList(container);

        // Tapped until its pack is in and it is applied, as a user would.
        waitFor(() -> itemNamed(list, R.id.tv_filter_item_name, "Smooth") != null);
        // A click made before the pack has arrived may not apply the item, so the click repeats on
        // every pass until onEffectApplied has recorded an effect.
        waitFor(() -> {
            itemNamed(list, R.id.tv_filter_item_name, "Smooth").performClick();
            return !recorder.applied.isEmpty();
        });
        // The last applied effect is taken, because repeated clicks may record more than one.
        FilterEffect smooth = recorder.applied.get(recorder.applied.size() - 1);
        assertEquals(101L, smooth.getEffectId());
        assertEquals(3, smooth.getDownloadStatus());

        // Once the level bar has faded in, a tap at its left end sets the item's strength to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // x = 1 is one pixel from the bar's left end, at mid-height, which is where the strength
        // is expected to read 0.
        tap(bar, 1f, bar.getHeight() / 2f);
        assertEquals(0, FilterStrengthManager.getInstance().get("101", 3));
        // The listener gets the item's type and id, 3 and 101, as "3:101".
        assertTrue(recorder.strengths.contains("3:101"));
    }

    @Test
    public void resetSetsTheBeautyLevelsBackToZero() {
        Recorder recorder = new Recorder();
        FrameLayout container = showPanel(recorder);
        RecyclerView list = beautyList(container);
        waitFor(() -> itemNamed(list, R.id.tv_filter_item_name, "Tone") != null);
        waitFor(() -> {
            itemNamed(list, R.id.tv_filter_item_name, "Tone").performClick();
            return !recorder.applied.isEmpty();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        // x = width - 1 is the bar's right end, so the strength comes out above 0 and the reset
        // can be seen to bring it down.
        tap(bar, bar.getWidth() - 1f, bar.getHeight() / 2f);
        assertTrue(FilterStrengthManager.getInstance().get("102", 18) > 0);

        container.findViewById(R.id.tv_face_adjust_reset).performClick();
        // The reset button opens a confirm dialog instead of acting at once; ShadowDialog returns
        // the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(UiResources.IdRes.btn_confirm_dialog_ok).performClick();
        // Runs the work that the confirm posts before the strengths are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FilterStrengthManager.getInstance().get("102", 18));
        // The reset reports type 18 with id -1, not the item's id 102.
        assertTrue(recorder.strengths.contains("18:-1"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensWithFewerThanFiveSavedMakeups() {
        // A user who kept a single makeup selection since the first start.
        AppCore.getInstance().getConfigStoreImpl().setString("user_has_select_makeups", "selected");
        AppCore.getInstance().getConfigStoreImpl().setString("user_makeups_select_id", "101;");
        RecyclerView list = beautyList(showPanel(new Recorder()));
        waitFor(() -> itemNamed(list, R.id.tv_filter_item_name, "Smooth") != null);
    }

    /** As the effect panel does: load the lists, then create the beauty panel and add it to its container. */
    private FrameLayout showPanel(Recorder recorder) {
        // Kept in the field so teardown can destroy the activity.
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // Set before setup creates the activity, because support widgets need an AppCompat theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.beauty_container);
        activity.setContentView(container);

        // The lists load first and waitFor holds until isReady, so the panel has its data when it
        // is created.
        FilterDataManager.getInstance().loadFilters(activity, true);
        waitFor(() -> FilterDataManager.getInstance().isReady());
        BeautyFilterFragment panel = new BeautyFilterFragment();
        panel.setListener(recorder);
        // onEffectChanged is called before the fragment is attached to any activity.
        panel.onEffectChanged();
        // commitNow attaches the fragment and creates its views synchronously, so pl_panel can be
        // found as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.beauty_container, panel).commitNow();
        return container;
    }

    private static RecyclerView beautyList(FrameLayout container) {
        // The beauty list sits inside the panel layout, not directly in the container.
        BeautyPanelLayout panel = container.findViewById(R.id.pl_panel);
        return panel.getBeautyRv();
    }
}
