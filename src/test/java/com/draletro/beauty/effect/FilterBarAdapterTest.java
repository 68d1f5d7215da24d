/*
 * Puts FilterBarAdapter in a horizontal RecyclerView that is the content of a real activity, and
 * shows the adapter's default layout before each test. The tests then set groups, idle the main
 * looper and lay the bar out by hand to count and read the bound rows. The first test finds that
 * new groups appear only after the looper idles, with two placeholder rows until then.
 */
package com.draletro.beauty.effect;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bar of filter groups: it shows loading placeholders until the groups are set, then one row a
 * group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterBarAdapterTest {
    private RecyclerView bar;
    private FilterBarAdapter adapter;

    @Before
    public void showBar() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.setupActivity(Activity.class);
        bar = new RecyclerView(activity);
        bar.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The item listener does nothing; these tests only check what gets bound.
        adapter = new FilterBarAdapter(activity, (position, anim) -> { });
        bar.setAdapter(adapter);
        activity.setContentView(bar);
        adapter.showDefaultLayout();
    }

    @Test
    public void aLayoutBeforeTheGroupsAreSwappedInShowsThePlaceholders() {
        FilterGroupInfo group = new FilterGroupInfo();
        group.id = 7L;
        group.name = "Films";
        // The icon fields hold a drawable resource id written as a string.
        group.icon = group.iconSelected = String.valueOf(R.drawable.ic_main_1_1);
        adapter.setFilterGroup(groups(group));
        layOut();
        // Before the queued swap runs, the two rows are still the default layout's placeholders.
        assertEquals(2, bar.getChildCount());

        shadowOf(Looper.getMainLooper()).idle();
        layOut();
        assertEquals(1, bar.getChildCount());
        assertEquals("Films", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_filter_type_title)).getText().toString());
    }

    @Test
    public void takesAnEmptyListAndAGroupWithoutIcons() {
        ImageLoader.init();   // as the start does (LaunchInitManager); a group without icons loads them
        // An empty group list goes in first, so the test also covers a set with no groups followed
        // by a set with one.
        adapter.setFilterGroup(groups());
        FilterGroupInfo group = new FilterGroupInfo();
        group.id = 8L;
        group.name = "Plain";
        group.icon = group.iconSelected = "";
        adapter.setFilterGroup(groups(group));
        shadowOf(Looper.getMainLooper()).idle();
        layOut();
        assertEquals("Plain", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_filter_type_title)).getText().toString());
    }

    /**
     * Wraps the given groups, in order, as the firsts list of a new EffectListInfo; with no
     * arguments the list is empty.
     */
    private static EffectListInfo groups(FilterGroupInfo... groups) {
        EffectListInfo info = new EffectListInfo();
        info.firsts = new ArrayList<>();
        Collections.addAll(info.firsts, groups);
        return info;
    }

    /**
     * Measures the bar at exactly 1080 by 200 pixels and lays it out at that size, so its children
     * are bound and countable right away.
     */
    private void layOut() {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 200);
    }
}
