/*
 * Builds a bottom menu in a bare Robolectric activity and registers pick and hide listeners that
 * record into lists. It then adds rows, shows the menu and lays out its list so the rows exist as
 * child views. A click on a row's title must report that row's id at once. The hide must come only
 * after the main looper's clock moves on.
 */
package com.draletro.beauty.uimodule.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The bottom menu: its rows, a unique row added once, and a picked row reported then hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonMenuTest {

    @Test
    public void pickingARowReportsItsIdAndHidesTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonMenu menu = new CommonMenu(activity);
        // The fixed 1080x1920 layout params give the menu a real size inside the activity's
        // content.
        activity.setContentView(menu, new FrameLayout.LayoutParams(1080, 1920));
        // Lists rather than flags let the test count calls, and exactly one pick is expected.
        final List<Integer> picked = new ArrayList<>();
        final List<Boolean> hidden = new ArrayList<>();
        menu.setCommonMenuLsn(new CommonMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int itemId) {
                picked.add(itemId);
            }
        });
        menu.setMenuHideLsn(new CommonMenu.OnMenuHideListener() {
            @Override
            public void onHidden(boolean fromItemClick) {
                hidden.add(fromItemClick);
            }
        });
        menu.addItem("Save", 1);
        menu.addUniqueItem("Report", 7);
        // The repeated unique row must be ignored, so the count below is 2: Save plus one Report.
        menu.addUniqueItem("Report", 7);
        menu.show();
        RecyclerView list = (RecyclerView) menu.findViewById(UiResources.IdRes.rv_common_menu);
        // Without this measure and layout pass the RecyclerView creates no children, and
        // getChildAt(1) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());

        // Child 1 is the second row, Report, because Save was added first.
        View second = list.getChildAt(1);
        TextView title = (TextView) second.findViewById(UiResources.IdRes.tv_common_menu_item);
        assertEquals("Report", title.getText().toString());
        title.performClick();
        assertEquals(1, picked.size());
        assertEquals(7, (int) picked.get(0));

        // The click does not hide the menu by itself. Moving the fake clock two seconds lets the
        // delayed hide run, after which the menu is GONE and the listener got true for a hide
        // caused by a click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(hidden.get(0));
    }
}
