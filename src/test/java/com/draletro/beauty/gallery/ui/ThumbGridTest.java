/*
 * Robolectric tests for ThumbPreviewAdapter. Every test fills the adapter with the same three
 * items built in setUp: a picture, a video, then another picture. The tests then check what the
 * bound cells show. Cells come either from cell(), which creates and binds a holder without
 * attaching it, or from measuring and laying out a real RecyclerView, so that removals reach the
 * bound views. Listener callbacks are recorded as strings in the shared events list, so one
 * assertion can compare both their order and their arguments.
 */
package com.draletro.beauty.gallery.ui;

import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The thumbnail grid: one cell per picture or video, videos marked, a tap opens the cell's item,
 * and in select mode a tap picks it, up to the limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbGridTest {
    Application app;
    ArrayList<GalleryItem> items = new ArrayList<>();
    /**
     * Callbacks append here in the order they fire; gridShowsMediaAndPicksThem removes the click
     * entry first, then compares the remaining selection entries as a whole.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppCore keeps static state that can outlive a single test, so it is initialized only
        // when no earlier test has done so.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        // Item order matters: index 1 is the .mp4 entry, which the tests expect to carry the video
        // mask, and index 2 is b.jpg, which recycledCellKeepsItsNewItemsImage rebinds into the
        // video's cell.
        items.add(GalleryItem.create(1, 1, "/sdcard/DCIM/Camera/a.jpg", null));
        items.add(GalleryItem.create(2, 2, "/sdcard/DCIM/Camera/v.mp4", null));
        items.add(GalleryItem.create(1, 3, "/sdcard/DCIM/Camera/b.jpg", null));
    }

    /**
     * Builds a detached cell: the FrameLayout only serves as the parent for creation, the holder
     * is never attached to a RecyclerView, and view type 0 is used for every position, so its
     * views are read straight after onBindViewHolder.
     */
    ThumbPreviewAdapter.ThumbViewHolder cell(ThumbPreviewAdapter adapter, int position) {
        ThumbPreviewAdapter.ThumbViewHolder holder =
                (ThumbPreviewAdapter.ThumbViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void gridShowsMediaAndPicksThem() {
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutManager(new GridLayoutManager(app, 3));
        ThumbPreviewAdapter adapter = new ThumbPreviewAdapter(app, grid, new ThumbPreviewAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount, int position, int action) {
                events.add("changed " + selectedCount + " at " + position);
            }

            @Override
            public void onSelectionLimitReached(int currentCount, int position) {
                events.add("limit at " + position);
            }

            @Override
            public void onSelectAll() {
                events.add("all");
            }

            @Override
            public void onClearAll() {
                events.add("none");
            }
        });
        adapter.setItemClickListener(new ThumbPreviewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                events.add("open " + position);
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        adapter.setItems(items);
        assertEquals(3, adapter.getItemCount());

        ThumbPreviewAdapter.ThumbViewHolder picture = cell(adapter, 0);
        ThumbPreviewAdapter.ThumbViewHolder video = cell(adapter, 1);
        assertEquals(View.GONE, picture.videoMaskView.getVisibility());
        assertEquals(View.VISIBLE, video.videoMaskView.getVisibility());

        // A click on the cell's root layout reaches the ItemClickListener with the adapter
        // position, here 1.
        video.itemLayout.performClick();
        assertEquals("open 1", events.remove(0));

        // With a limit of one, picking the video brings the count to 1 at position 1, so the later
        // toggle of the picture is refused: its box stays unchecked and only
        // onSelectionLimitReached fires, for position 0, which is why events ends with exactly
        // those two entries.
        adapter.setMaxSelectCount(1);
        adapter.toggleSelection(1, video.itemLayout);
        assertTrue(video.checkBox.isChecked());
        adapter.toggleSelection(0, picture.itemLayout);
        assertFalse(picture.checkBox.isChecked());
        // Only the video's path is selected, because the refused toggle added nothing.
        assertEquals(items.get(1).getFilePath(), adapter.getSelectedPaths().get(0));
        assertEquals("[changed 1 at 1, limit at 0]", events.toString());
    }

    @Test
    public void deletedPictureLeavesTheGrid() {
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutManager(new GridLayoutManager(app, 3));
        // No SelectionListener is given, and toggleSelection below passes a null view, so
        // selecting and removing are expected to work without either.
        ThumbPreviewAdapter adapter = new ThumbPreviewAdapter(app, grid, null);
        adapter.setItems(items);
        // The adapter is attached and the grid is measured and laid out at 1080x1920, so that
        // bound holders exist and can be looked up by adapter position.
        grid.setAdapter(adapter);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);

        adapter.toggleSelection(0, null);
        adapter.removeItems(adapter.getSelectedItems());   // as the album screen deletes the picked ones
        // A second measure and layout pass lets the grid rebind after the removal before its
        // holders are looked up.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // After item 0 is removed, adapter positions 0 and 1 must show items 1 and 2 (the video
        // and b.jpg), and position 2 must no longer exist.
        for (int i = 0; i < 2; i++) {
            ThumbPreviewAdapter.ThumbViewHolder shown =
                    (ThumbPreviewAdapter.ThumbViewHolder) grid.findViewHolderForAdapterPosition(i);
            assertEquals(items.get(i + 1).getFilePath(), shown.item.getFilePath());
        }
        assertNull(grid.findViewHolderForAdapterPosition(2));
    }

    @Test
    public void recycledCellKeepsItsNewItemsImage() {
        ThumbPreviewAdapter adapter = new ThumbPreviewAdapter(app, new RecyclerView(app), null);
        adapter.setItems(items);
        // Binding position 1 starts the video's thumbnail lookup; rebinding the same holder to
        // position 2 straight away models a recycled cell while that lookup is still open.
        ThumbPreviewAdapter.ThumbViewHolder holder = cell(adapter, 1);   // the video looks up its thumbnail
        adapter.onBindViewHolder(holder, 2);                             // scrolled on: the cell now shows b.jpg
        // The test treats the video item's selected flag turning true as the end of its lookup,
        // and only then checks the image.
        waitFor("the video's lookup did not finish", () -> items.get(1).selected);
        // b.jpg is missing, so its cell stays empty instead of taking the video's placeholder.
        assertNull(holder.thumbView.getDrawable());
    }
}
