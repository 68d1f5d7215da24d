/*
 * Builds a 200 by 400 list of 20 items, each 100 high, with 30 of top padding drawn into and 10 of
 * decoration above every item, so items repeat every 110. It lays the list out, scrolls it 200 and
 * records the first child's top. Then it restores the offset read back from the layout manager.
 * The first child must land at the same top, which only holds if the saved offset accounts for
 * padding and decoration. Both layout passes need the main looper idled before views are measured.
 */
package com.lemon.ltui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving a list's scroll place as item and offset, and going back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclerScrollTest {

    @Test
    public void restoredOffsetKeepsTheItemWhereItWasWithPaddingAndInsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setPadding(0, 30, 0, 0);
        // With clipping off, items are laid out into the padding area, which the restored offset
        // must take into account.
        list.setClipToPadding(false);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 10 extra above it, so the gap between item tops is 110, not 100.
                outRect.top = 10;
            }
        });
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Twenty items at 110 each make 2200 of content, far more than the 400 visible, so
                // a 200 scroll is possible.
                return 20;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 400));
        // Runs the pending layout so that children exist before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 200);
        // The value the round trip must reproduce.
        int top = list.getChildAt(0).getTop();

        // Reads the current item and offset and scrolls straight back to them; if nothing is lost,
        // the view does not move.
        RecyclerScrollKtKt.scrollToOffset(manager, RecyclerScrollKtKt.getCurrentOffset(manager));
        // Scrolling requests a new layout, which only happens once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, list.getChildAt(0).getTop());
    }
}
