/*
 * Each test builds a RecyclerView in a Robolectric activity, attaches an adapter and calls settle
 * to get its rows bound. The Item class logs every callback as a short string, so the tests read
 * what the adapter did from the last log entry. Selection changes are checked straight after
 * selectId, with no layout pass in between, so the adapter must update bound rows itself.
 */
package com.lemon.ltui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lemon.faceu.startup.BeautyInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * The tab bar's list: items bind into rows by their layout view type, one id is selected at a
 * time (the old row is told it lost the selection), a click reaches the item, and a shorter list
 * drops the extra rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemAdapterTest {

    /**
     * Logs adapter callbacks as "bind p s", "state p s", "click p" or "detach", where p is the
     * position and s the selected flag.
     */
    static class Item implements IRecyclerItem {
        final long id;
        final List<String> events = new ArrayList<>();

        Item(long id) { this.id = id; }

        @Override public void attachController(SelectionController adapter) { }
        @Override public void detachController(SelectionController adapter) { events.add("detach"); }
        @Override public void onUnbind(int position, View view) { }
        @Override public void onClick(int position, View view) { events.add("click " + position); }
        @Override public void onLongClick(int position, View view) { }
        /**
         * Always refuses, so in these tests selection changes only through selectId.
         */
        @Override public boolean canSelect(int position, View view) { return false; }
        @Override public void updateState(int position, View view, boolean selected, boolean uiBind, Bundle transition) {
            // uiBind separates a full bind ("bind") from a selection-only refresh of an already
            // bound row ("state").
            events.add((uiBind ? "bind " : "state ") + position + " " + selected);
        }
        /**
         * The view type is a framework layout id, so each row is a simple_list_item_1 view, which
         * also gives performClick a real view.
         */
        @Override public int getViewType() { return android.R.layout.simple_list_item_1; }
        @Override public long getItemId() { return id; }

        /**
         * Throws IndexOutOfBoundsException if the item has had no callback yet.
         */
        String last() { return events.get(events.size() - 1); }
    }

    /**
     * Runs pending main-looper work, then measures the list at exactly 480x800 and lays it out.
     * Without this pass LinearLayoutManager creates no children, and getChildCount stays 0.
     */
    private static void settle(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    @Test
    public void selectsOneIdClicksAndShrinks() {
        BeautyInit.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter();
        rv.setAdapter(adapter);
        activity.setContentView(rv);

        Item a = new Item(1), b = new Item(2), c = new Item(3);
        // Selecting id 2 before the list exists: the selection is kept by id, so b is bound as
        // selected on its first bind ("bind 1 true").
        adapter.selectId(2);
        adapter.replaceItems(Arrays.asList(a, b, c));
        settle(rv);
        assertEquals(3, rv.getChildCount());
        assertEquals("bind 0 false", a.last());
        assertEquals("bind 1 true", b.last());

        // Moving the selection to id 3 refreshes both affected rows at once: b reports "state 1
        // false" and c reports "state 2 true", with no settle needed.
        adapter.selectId(3);
        assertEquals("state 1 false", b.last());
        assertEquals("state 2 true", c.last());
        assertTrue(adapter.isPositionSelected(2));

        // A click on the first child reaches item a with position 0.
        rv.getChildAt(0).performClick();
        assertEquals("click 0", a.last());

        // Shrinking from three items to one. After settle, only one row view remains.
        adapter.replaceItems(Arrays.asList(a));
        settle(rv);
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, rv.getChildCount());
    }

    @Test
    public void baseAdapterRemovesARowWithARecycleListener() {
        BeautyInit.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // With the default animator, the removed row would stay a child while it animates out, and
        // the count of 2 below would not hold.
        rv.setItemAnimator(null);
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(
                android.R.layout.simple_list_item_1, (a, view, pos, item) -> Unit.INSTANCE) { };
        final List<String> recycled = new ArrayList<>();
        adapter.setRecycleListener((a, pos, item) -> {
            recycled.add(item);
            return Unit.INSTANCE;
        });
        rv.setAdapter(adapter);
        activity.setContentView(rv);

        adapter.add(Arrays.asList("a", "b", "c"), false);
        settle(rv);
        assertEquals(3, rv.getChildCount());

        // The removed row's holder has no adapter position when it is recycled.
        adapter.removeAt(1);
        settle(rv);
        assertEquals(Arrays.asList("a", "c"), adapter.getItems());
        assertEquals(2, rv.getChildCount());
        // The listener was never called: the removed row's holder carries no adapter position, so
        // no item is passed on for it.
        assertTrue(recycled.isEmpty());
    }
}
