/*
 * Shows posture items of one page type in a RecyclerView. Each row gets a loading, retry or ready
 * overlay, and its icon is loaded with Glide from the item's storage path. Taps drive a single
 * selection kept in pendingSelects, which never holds more than one position. Selection changes go
 * to the PostureViewModel through put as keyed dispatches. updateItem swaps in refreshed item data
 * by resource id and either redraws the row now or queues its position in pendingUpdates for the
 * next forced refresh. setData must run first to supply the items, page type and view model.
 */
package com.draletro.beauty.basic.filter.posture.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.NetworkMonitor;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.posture.PostureViewModel;
import com.draletro.beauty.basic.filter.posture.PostureWidgetKeys;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.tab.posture.TabPagerAdapter;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * T must be PostureItem at runtime; binding and updating cast each tab value to it.
 */
public class PostureRvAdapter<T> extends RecyclerView.Adapter {
    private final static String TAG = "PostureRvAdapter";

    private List<TabPagerAdapter.TabItem<T>> items = new ArrayList<>();
    /**
     * Page type, sent with KEY_CLEAR_PRE_SELECT and compared in onTypeChanged.
     */
    private int type;
    /**
     * Current selection: peek gives the selected position, and empty means none.
     */
    private Queue<Integer> pendingSelects = new LinkedList<>();
    /**
     * Positions whose data changed without a redraw; they are flushed by the next forced update.
     */
    private Queue<Integer> pendingUpdates = new LinkedList<>();
    private PostureViewModel viewModel;

    public void setData(List<TabPagerAdapter.TabItem<T>> items, int type, PostureViewModel viewModel) {
        // Copies the references into the adapter's own list. pendingSelects is not reset, so a
        // selected position survives new data.
        this.items.clear();
        this.items.addAll(items);
        this.type = type;
        this.viewModel = viewModel;
        notifyDataSetChanged();
    }

    public void clear() {
        // Only the view model is dropped; items and selection remain, but put stops dispatching.
        viewModel = null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hd, final int pos) {
        ItemViewHolder holder = (ItemViewHolder) hd;
        bindItem(holder, pos);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private AVLoadingIndicatorView loadingView;
        private ImageView refreshIcon;
        private ImageView selectedIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            loadingView = itemView.findViewById(R.id.iv_loading);
            refreshIcon = itemView.findViewById(R.id.iv_icon_refresh);
            selectedIcon = itemView.findViewById(R.id.iv_icon_sel);
        }

        /**
         * The listener is replaced on every bind, so it always captures the row's current position
         * and value.
         */
        private void bindClick(final T v, final int position, TabPagerAdapter.TabItem<T> poseTabItem) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 无网络时点击需重试的资源，提示网络错误
                    if (!NetworkMonitor.INSTANCE.isConnected() && refreshIcon.getVisibility() == View.VISIBLE) {
                        Context context = AppCore.getInstance().getContext();
                        CustomToast.makeText(context, context.getString(R.string.str_net_error_tips), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null value skips the resource check and goes straight to selection
                    // handling.
                    if (v != null) {
                        PostureItem item = (PostureItem) v;
                        PostureStatistics.reportPose(item.getName(), item.getResourceId() + "");
                        // An unselected item cannot be selected here. A tap only requests its
                        // resource again when its count is 2 or 0, and then returns without
                        // touching the selection.
                        if (!item.isSelected()) {
                            if (item.getItemCount() == 2 || item.getItemCount() == 0) {
                                item.requestResource();
                                if (refreshIcon != null) {
                                    refreshIcon.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.VISIBLE);
                                    icon.setAlpha(0.4f);
                                }
                            }
                            return;
                        }
                    }

                    // Three cases: tapping the selected row deselects it, tapping another row
                    // moves the selection, and tapping with nothing selected selects.
                    Integer pre = pendingSelects.peek();
                    if (pre != null) {
                        //再次点击取消
                        if (position == pre) {
                            // Empties the queue, asks for the posture image to be hidden and
                            // redraws the row without its selected mark.
                            pendingSelects.poll();
                            put(PostureWidgetKeys.KEY_HIDE_POSTURE_IMAGE, true);
                            notifyItemChanged(pre);
                            PostureItem item = (PostureItem) v;
                            if (item != null) {
                                PostureStatistics.reportDblclickCancel(item.getName(), item.getResourceId() + "");
                            }
                            return;
                        } else {
                            // 切换item，先加入新位置再移除旧位置
                            pendingSelects.add(position);
                            pendingSelects.poll();
                            // Redraws the old row to remove its mark. For example, with row 3
                            // selected and row 5 tapped, the queue goes from [3] to [3,5] to [5].
                            notifyItemChanged(pre);
                        }
                    } else {
                        pendingSelects.add(position);
                    }

                    // Centres the row, publishes the item's info, then dispatches this page's type
                    // with KEY_CLEAR_PRE_SELECT before redrawing the row as selected.
                    put(PostureWidgetKeys.KEY_ITEM_MOVE_CENTER, position);
                    put(PostureWidgetKeys.KEY_UPDATE_SHOW_INFO, v);
                    put(PostureWidgetKeys.KEY_CLEAR_PRE_SELECT, type);
                    notifyItemChanged(position);
                    PostureStatistics.setPostureFromItem(poseTabItem);
                }
            });
        }

        /**
         * For an unselected item whose count is not 2, each bind starts a new resource request, so
         * rebinding the same row requests again.
         */
        private void bindState(PostureItem item, int position) {
            if (item.isSelected()) {
                if (loadingView != null) {
                    //如果已经选中，直接消失
                    loadingView.setVisibility(View.GONE);
                    refreshIcon.setVisibility(View.GONE);
                    icon.setAlpha(1.0f);
                }
            } else {
                // Count 2 shows the retry icon; any other count on an unselected item starts a
                // load with the spinner shown.
                if (item.getItemCount() == 2) {
                    if (refreshIcon != null) {
                        refreshIcon.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        icon.setAlpha(0.4f);
                    }
                } else {
                    Logger.i(TAG, String.format(Locale.getDefault(),
                            "start request resource url:%s,type is %d", item.getUrl(), PostureRvAdapter.this.type));

                    //开始请求资源
                    item.requestResource();
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        refreshIcon.setVisibility(View.GONE);
                        icon.setAlpha(0.4f);
                    }
                }

            }

            // The selected mark follows pendingSelects, not item.isSelected(), so it reflects the
            // last tap.
            Integer pendingPos = pendingSelects.peek();
            if (icon == null) {
                return;
            }

            if (selectedIcon != null) {
                selectedIcon.setVisibility(pendingPos != null && pendingPos == position ?
                        View.VISIBLE : View.GONE);
            }


            // Uses the application context, so the request is not tied to an activity; the
            // listener adjusts the overlays when the load ends.
            com.bumptech.glide.Glide.with(AppCore.getInstance().getContext())
                    .load(item.getStoragePath())
                    .listener(new ImageLoadListener(this, item))
                    .into(icon);
        }
    }

    /**
     * Both callbacks return false, so Glide still does its default handling of the result.
     */
    class ImageLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {
        private ItemViewHolder holder;
        private PostureItem item;

        ImageLoadListener(ItemViewHolder holder, PostureItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // A failed icon load switches the row to the same retry look that bindState uses for
            // count 2.
            if (holder != null && holder.refreshIcon != null) {
                holder.refreshIcon.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.icon.setAlpha(0.4f);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                         com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            if (holder != null && holder.loadingView != null && item != null) {
                // Only a selected item loses its spinner here; an unselected one keeps it until a
                // later bind sees it selected.
                if (item != null && item.isSelected()) {
                    holder.loadingView.setVisibility(View.GONE);
                }
            }
            return false;
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(
                LayoutInflater.from(AppCore.getInstance().getContext())
                        .inflate(R.layout.item_posture_list, parent, false));
        return holder;
    }

    public void bindItem(ItemViewHolder holder, int position) {
        if (items == null || items.size() < position) {
            return;
        }
        TabPagerAdapter.TabItem<T> tabItem = items.get(position);

        if (tabItem == null) {
            return;
        }

        PostureItem item = (PostureItem) tabItem.getValue();
        // bindState draws the row's overlays and icon; bindClick installs the listener for this
        // position and tab item.
        holder.bindState(item, position);
        holder.bindClick(tabItem.getValue(), position, tabItem);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void notifyPendingSelect() {
        if (pendingSelects == null) {
            return;
        }
        // Clears the selection and redraws the old row. For example, [5] becomes [] and row 5
        // loses its mark.
        Integer pendingPos = pendingSelects.peek();
        if (pendingPos != null) {
            pendingSelects.clear();
            notifyItemChanged(pendingPos);
        }
    }

    /*
     * 重新发送当前选中item的展示信息
     */
    public void sendShowInfo() {
        if (pendingSelects == null) {
            return;
        }
        Integer pre = pendingSelects.peek();
        if (pre != null) {
            // Re-dispatches the selected item's value, skipping a position that is no longer
            // inside the list.
            if (items != null && items.size() > pre) {
                put(PostureWidgetKeys.KEY_UPDATE_SHOW_INFO, items.get(pre).getValue());
            }
        }
    }

    /*
     * 切换美型页面时，取消选中态
     */
    public void onTypeChanged(int type) {
        // Only a different page type clears this page's selection; the same type keeps it.
        if (type != this.type) {
            notifyPendingSelect();
        }
    }

    /*
     * @param isForce 为true时立即刷新，否则等待下次刷新
     */
    public void updateItem(PostureItem item, boolean isForce) {
        if (item == null) {
            return;
        }

        if (items == null || items.size() <= 0) {
            return;
        }

        // Linear search by resource id. The first match is replaced and the loop stops, so any
        // later duplicates stay unchanged.
        int pos = 0;
        for (TabPagerAdapter.TabItem<T> tabItem : items) {
            PostureItem i = (PostureItem) tabItem.getValue();
            if (i != null && i.getResourceId() == item.getResourceId()) {
                // Unchecked cast; the tab item now holds the new object, which later binds will
                // read.
                tabItem.setValue((T) item);
                if (isForce) {
                    notifyItemUpdated(pos);
                } else {
                    // Only queued here; it is drawn when a later updateItem call passes isForce
                    // true.
                    pendingUpdates.add(pos);
                    Logger.i(TAG, "info has update,but recyclerView is computing pos:" + pos);
                }
                return;
            }

            pos++;
        }
    }

    private void notifyItemUpdated(int pos) {
        //先刷新之前延后的位置
        if (!pendingUpdates.isEmpty()) {
            Integer val;
            do {
                val = pendingUpdates.poll();
                if (val != null) {
                    //需使用非for in遍历防止java.util.ConcurrentModificationException
                    notifyItemChanged(val);
                }
            } while (val != null);
        }

        Logger.i(TAG, "info has update,start notifyItemChanged pos:" + pos);
        notifyItemChanged(pos);
    }

    private void put(String key, Object data) {
        // Events are dropped when no view model is set, such as before setData or after clear.
        if (viewModel != null) {
            viewModel.dispatch(key, data);
        }
    }
}
