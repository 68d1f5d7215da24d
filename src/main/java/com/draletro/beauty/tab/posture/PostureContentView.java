/*
 * Shows one tab's posture items in a horizontal RecyclerView and reacts to view-model events for
 * that tab. setData attaches the adapter, hands it the items with the category type, and registers
 * the view as observer for four event keys; clear empties the adapter and removes those
 * registrations. Events arrive through onChanged, are cast to PostureEvent and dispatched by key
 * in handleEvent. That dispatch can drop the pending selection, refresh a downloaded item, scroll
 * an item to the centre, or pass a type change to the adapter.
 */
package com.draletro.beauty.tab.posture;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.posture.PostureEvent;
import com.draletro.beauty.basic.filter.posture.PostureViewModel;
import com.draletro.beauty.basic.filter.posture.adapter.PostureRvAdapter;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;

import java.util.List;
import java.util.Locale;

/**
 * T is the value type of the tab items given to the adapter; the lifecycle Observer is implemented
 * raw, so events reach onChanged as plain Objects.
 */
public class PostureContentView<T> extends FrameLayout implements Observer {
    private static final String TAG = "PostureContentView";
    private PostureViewModel viewModel;
    private RecyclerView recyclerView;
    private PostureRvAdapter<T> adapter;
    /**
     * Set only from setData's last argument; TabPagerAdapter checks it so that setData runs once
     * per view.
     */
    private boolean initialized = false;
    /**
     * Category of this tab: its type goes to the adapter and its feature IDs filter download
     * callbacks. When null, the adapter gets type 0 and download callbacks are only logged.
     */
    private PostureCategory typeProvider;

    /**
     * Builds a list that fills the frame. The adapter is created here but attached only in
     * setData, so nothing shows until then. The item animator is removed so item updates are not
     * animated.
     */
    public PostureContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.adapter = new PostureRvAdapter<>();
        addView(this.recyclerView, lp);
    }

    public PostureContentView(@NonNull Context context) {
        this(context, null);
    }

    public PostureContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Each call stores the view model, flag and category, attaches the adapter and feeds it the
     * items. Every call also registers this view again under the same four keys that clear later
     * unregisters.
     */
    public void setData(List<TabPagerAdapter.TabItem<T>> data, PostureCategory typeProvider, PostureViewModel viewModel, boolean initialized) {
        this.viewModel = viewModel;
        this.initialized = initialized;
        this.typeProvider = typeProvider;

        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(this.adapter);
        }

        if (this.adapter != null) {
            this.adapter.setData(data, typeProvider == null ? 0 : typeProvider.getType(), viewModel);
        }

        if (viewModel != null) {
            viewModel.register("key_posture_original_click", this, true);
            viewModel.register("key_resource_download_callback", this, true);
            viewModel.register("key_item_move_center", this, true);
            viewModel.register("key_clear_pre_select", this, true);
        }
    }

    /**
     * Makes the same adapter call as the original-click event, but without raising the hide-image
     * flag.
     */
    public void clearSelection() {
        if (this.adapter != null) {
            this.adapter.notifyPendingSelect();
        }
    }

    /**
     * Empties the adapter and stops observing the four keys registered in setData; the view-model
     * reference itself is kept.
     */
    public void clear() {
        if (this.adapter != null) {
            this.adapter.clear();
        }

        if (this.viewModel != null) {
            this.viewModel.unregister(this, "key_posture_original_click");
            this.viewModel.unregister(this, "key_resource_download_callback");
            this.viewModel.unregister(this, "key_item_move_center");
            this.viewModel.unregister(this, "key_clear_pre_select");
        }
    }


    /**
     * A value of any type other than PostureEvent would throw ClassCastException here; a null
     * value is ignored in handleEvent.
     */
    @Override
    public void onChanged(@Nullable Object event) {
        handleEvent((PostureEvent) event);
    }

    public void handleEvent(@Nullable PostureEvent event) {
        if (event == null) {
            return;
        }
        // Keys match those registered in setData; any other key falls through the switch with no
        // effect.
        switch (event.getKey()) {
            // TabViewPager's original button sets this key through setFlag; here the adapter drops
            // its pending selection and the hide-image flag is raised.
            case "key_posture_original_click":
                if (this.adapter != null) {
                    this.adapter.notifyPendingSelect();
                }
                if (viewModel != null) {
                    viewModel.setFlag("key_hide_posture_image", true);
                }
                break;
            case "key_resource_download_callback": {
                if (this.adapter == null) {
                    Logger.e(TAG, "posture resource download callback but adapter is null");
                    return;
                }
                Object data = event.getValue();
                if (data instanceof PostureItem) {
                    // smooth is false while the list is missing or in a layout pass; updateItem
                    // receives this flag.
                    boolean smooth = this.recyclerView != null && !this.recyclerView.isComputingLayout();
                    if (this.adapter != null) {
                        if (typeProvider != null) {
                            List<Integer> resources = typeProvider.getFeatureIds();
                            if (resources == null) {
                                Logger.i(TAG, String.format(Locale.getDefault(), "mType %d getPostureTypeList() return null", typeProvider.getType()));
                                return;
                            }
                            PostureItem item = (PostureItem) data;
                            // Only items whose resource ID is among this category's feature IDs
                            // are updated, so a tab ignores downloads for other categories.
                            // Example: with feature IDs [11, 12], resource 12 is updated and
                            // resource 30 is skipped.
                            if (resources.contains(item.getResourceId())) {
                                Logger.i(TAG, String.format(Locale.getDefault(), "Type is %d,resourceId is %d", typeProvider.getType(), item.getResourceId()));
                                this.adapter.updateItem((PostureItem) data, smooth);
                            }
                        } else {
                            Logger.i(TAG, "mType is null");
                        }
                    }
                }
            }
            break;
            case "key_item_move_center": {
                // The event value is the adapter position to centre and must be a non-null Integer
                // so it can be unboxed.
                centerItem((Integer) event.getValue());
                break;
            }
            case "key_clear_pre_select": {
                if (adapter != null) {
                    // The event value is an Integer that the adapter's onTypeChanged receives.
                    adapter.onTypeChanged((Integer) event.getValue());
                }
            }
        }
    }

    /**
     * Assumes every item is as wide as the first attached child. It turns the position into a
     * distance from the list start, subtracts the scroll offset to get the item centre in view
     * coordinates, and scrolls by its distance from the list centre. Example: width 100, position
     * 5, offset 340, list width 400 gives point 210 and center 200, so it scrolls 10 px. It does
     * nothing when no child is attached.
     */
    public void centerItem(int position) {
        if (this.recyclerView == null) {
            return;
        }
        View firstView = this.recyclerView.getChildAt(0);
        if (firstView != null) {
            int width = this.recyclerView.getChildAt(0).getWidth();
            int point = position * width + width / 2 - calcCenterOffset((LinearLayoutManager) this.recyclerView.getLayoutManager());
            int center = this.recyclerView.getWidth() / 2;

            if (point != center) {
                this.recyclerView.smoothScrollBy(point - center, 0);
            }
        }
    }

    /**
     * Estimates the scroll offset as the number of items before the first visible one times its
     * width, plus the part of that item already off the left edge. Example: first visible position
     * 3, width 100 and left -40 give 340. Needs at least one visible item.
     */
    public int calcCenterOffset(LinearLayoutManager linearLayoutManager) {
        int showPosition = linearLayoutManager.findFirstVisibleItemPosition();
        View showView = linearLayoutManager.findViewByPosition(showPosition);
        int width = showView.getWidth();
        return showPosition * width - showView.getLeft();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

}
