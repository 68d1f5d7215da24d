package com.draletro.beauty.basic.filter.beautyfilter;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.FilterPresenter2;
import com.draletro.beauty.uimodule.UiResources;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;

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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final FilterTestServer localServer = new FilterTestServer();
    private ActivityController<FragmentActivity> controller;

    private static String item(long id, String name, int type, int detailType) {
        return "{\"id\":" + id + ",\"name\":\"b" + id + "\",\"display_name\":\"" + name + "\",\"version\":1,\"type\":" + type
                + ",\"url\":\"b" + id + ".zip\",\"icon\":\"icon_301.png\",\"icon_selected\":\"icon_301_s.png\","
                + "\"publish_time\":0,\"meta\":\"{\\\"detail_type\\\":" + detailType + "}\"}";
    }

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File filters = new File(data, "res.example/lens/filter");
        filters.mkdirs();
        Files.copy(new File(server.LocalServer.DEFAULT_DATA, "res.example/lens/filter/icon_301.png").toPath(),
                new File(filters, "icon_301.png").toPath());
        Files.copy(new File(server.LocalServer.DEFAULT_DATA, "res.example/lens/filter/icon_301_s.png").toPath(),
                new File(filters, "icon_301_s.png").toPath());
        for (long id : new long[]{101, 102}) {
            writePack(new File(filters, "b" + id + ".zip"), id);
        }
        File list = new File(data, "main.backend.example/api/v1/beautyfilter");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), BEAUTY_LIST.getBytes(StandardCharsets.UTF_8));

        localServer.start(data);
    }

    @After
    public void stopServer() {
        // Glide and the looper outlive a test: the screen goes away first, so no late load rebinds its list.
        if (controller != null) {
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
        waitFor(() -> itemNamed(list, "Smooth") != null);
        waitFor(() -> {
            itemNamed(list, "Smooth").performClick();
            return !recorder.applied.isEmpty();
        });
        FilterEffect smooth = recorder.applied.get(recorder.applied.size() - 1);
        assertEquals(101L, smooth.getEffectId());
        assertEquals(3, smooth.getDownloadStatus());

        // Once the level bar has faded in, a tap at its left end sets the item's strength to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(bar, 1f, bar.getHeight() / 2f);
        assertEquals(0, FilterStrengthManager.getInstance().get("101", 3));
        assertTrue(recorder.strengths.contains("3:101"));
    }

    @Test
    public void resetSetsTheBeautyLevelsBackToZero() {
        Recorder recorder = new Recorder();
        FrameLayout container = showPanel(recorder);
        RecyclerView list = beautyList(container);
        waitFor(() -> itemNamed(list, "Tone") != null);
        waitFor(() -> {
            itemNamed(list, "Tone").performClick();
            return !recorder.applied.isEmpty();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View bar = container.findViewById(R.id.lv_face_model_adjustor_bar);
        tap(bar, bar.getWidth() - 1f, bar.getHeight() / 2f);
        assertTrue(FilterStrengthManager.getInstance().get("102", 18) > 0);

        container.findViewById(R.id.tv_face_adjust_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(UiResources.IdRes.btn_confirm_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FilterStrengthManager.getInstance().get("102", 18));
        assertTrue(recorder.strengths.contains("18:-1"));
        assertFalse(dialog.isShowing());
    }

    /** As the effect panel does: load the lists, then create the beauty panel and add it to its container. */
    private FrameLayout showPanel(Recorder recorder) {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.beauty_container);
        activity.setContentView(container);

        FilterPresenter2.getInstance().loadFilters(activity, true);
        waitFor(() -> FilterPresenter2.getInstance().isReady());
        BeautyFilterFragment panel = new BeautyFilterFragment();
        panel.setListener(recorder);
        panel.onEffectChanged();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.beauty_container, panel).commitNow();
        return container;
    }

    private static RecyclerView beautyList(FrameLayout container) {
        BeautyPanelLayout panel = container.findViewById(R.id.pl_panel);
        return panel.getBeautyRv();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View itemNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = item.findViewById(R.id.tv_filter_item_name);
            if (label != null && name.contentEquals(label.getText())) {
                return item.findViewById(R.id.rl_filter_item_content);
            }
        }
        return null;
    }

    private static void writePack(File zipFile, long id) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("b" + id + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("b" + id + "/params"));
            zip.write(("{\"name\":\"b" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }



    private static class Recorder implements BaseFilterFragment.OnFilterActionListener {
        final List<FilterEffect> applied = new ArrayList<>();
        final List<String> strengths = new ArrayList<>();

        @Override
        public void onFilterChanged(int filterType, int filterId) {
            strengths.add(filterType + ":" + filterId);
        }

        @Override
        public void onLevelChanged(int leveltype, int minProgress) {
        }

        @Override
        public void onEffectSelected(FilterEffect effect, boolean isCanceled) {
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
