/*
 * Wraps a three-row inner adapter in HeaderFooterAdapter with a refresh header, a header, a footer
 * and a load-more view, then checks the wrapped positions in a three-column grid. The expected
 * layout is 0 refresh, 1 header, 2 to 4 inner rows, 5 footer and 6 load-more. It also checks that
 * a change notified by the inner adapter reaches the grid shifted by two.
 */
package com.draletro.beauty.uimodule.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.view.RefreshHeaderContact;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The list with a refresh header, a header, a footer and a load-more row around the real items:
 * positions shift by two, fixed rows span the whole grid, and inner changes move with the shift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderFooterAdapterTest {

    /**
     * A minimal inner adapter: each row is a plain TextView showing data at its position, and
     * bound records every position it is asked to bind.
     */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> data = new ArrayList<>();
        final List<Integer> bound = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty anonymous body is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
            ((TextView) holder.itemView).setText(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    @Test
    public void fixedRowsWrapInnerItems() {
        // The guard skips initializing when an earlier test in the same run has already set up
        // AppCore.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Items items = new Items();
        items.data.add("a");
        items.data.add("b");
        items.data.add("c");
        RefreshHeaderContact refresh = new RefreshHeaderContact(activity);
        LinearLayout header = new LinearLayout(activity);
        LinearLayout footer = new LinearLayout(activity);
        FrameLayout loadMore = new FrameLayout(activity);
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(items, refresh, header, footer, loadMore);

        // 3 inner rows plus 4 fixed views gives 7.
        assertEquals(7, adapter.getItemCount());
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        list.setAdapter(adapter);
        // Measuring and laying out at 900x3000 makes the grid bind every position, so
        // findViewHolderForAdapterPosition below finds all seven holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 3000);

        // fixed rows take the whole width, items one cell each
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        // Position 1 is the header, which also spans all 3 columns.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(1));
        // Position 2 is the first inner row, so it takes one column of three.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        // 2 fixed rows plus 3 inner rows put the footer at 5 and the load-more row at 6.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(5));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(6));

        // The fixed views given to the adapter are themselves the holders' item views.
        assertSame(refresh, list.findViewHolderForAdapterPosition(0).itemView);
        assertSame(header, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("a", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        assertSame(footer, list.findViewHolderForAdapterPosition(5).itemView);
        assertSame(loadMore, list.findViewHolderForAdapterPosition(6).itemView);

        // an inner change reaches the wrapped list at the shifted position
        items.data.set(1, "B");
        // Inner position 1 maps to adapter position 1 + 2 = 3.
        items.notifyItemChanged(1);
        // A fresh measure and layout pass applies the pending change, so the holder is rebound
        // before the check.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 3000);
        assertEquals("B", ((TextView) list.findViewHolderForAdapterPosition(3).itemView).getText().toString());
    }
}
