/*
 * Feeds a RecyclerView bar of filter groups. setBeautyMode shows two placeholder cells with a
 * spinner. setFilterGroup publishes a group array through the main-thread handler and shows up to
 * three cells that split the screen width. onBindViewHolder resolves each group's normal and
 * selected icons and, when either is missing, starts a FilterImageLoader whose BitmapLoadCallback
 * records the outcome and refreshes on the main thread. loadStates, keyed by group id, is shared
 * by binding, clicks and load callbacks. It decides whether a cell shows a spinner, its icons or a
 * fallback label. Clicks move selectedPosition, retry failed loads, inform the ItemSelectListener
 * and post HideSettingContentEvent.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.effect.FilterImageLoader;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.draletro.beauty.update.UpdateExecutor;

import java.util.HashMap;

public class FilterBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FilterBarAdapter";

    /**
     * MODE_BEAUTY binds placeholder cells only; MODE_GROUP binds cells from filters.
     */
    static final int MODE_BEAUTY = 0;
    static final int MODE_GROUP = 1;

    /**
     * These share the values 0, 2 and 3 with STATE_NONE, STATE_LOADED and STATE_FAILED.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Per-group image load states kept in loadStates.
     */
    static final int STATE_NONE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_LOADED = 2;
    static final int STATE_FAILED = 3;

    Context mContext;

    /**
     * Starts as an empty array rather than null; replaced only inside the runnable posted by
     * setFilterGroup.
     */
    FilterGroupInfo[] filters = new FilterGroupInfo[0];

    /**
     * Compared with each bound position to choose the selected icon, tint and title colour.
     */
    int selectedPosition = 0;
    int displayMode;
    /**
     * Value reported by getItemCount: 2 in beauty mode, at most 3 in group mode, and 0 until
     * either mode setter runs.
     */
    int itemCount;
    int itemWidth;
    /**
     * Zero selects the white title colours and no tint; any other value selects the pink and grey
     * colours and tints the selected icon.
     */
    int cameraRatio;
    boolean clickEnabled = true;

    String resourcePrefix;
    ItemSelectListener listener;

    RelativeLayout.LayoutParams itemLayoutParams;
    Handler mainHandler;

    /**
     * Entries are added in setFilterGroup and never removed, so a group id seen before keeps its
     * state across later calls.
     */
    HashMap<Long, Integer> loadStates;

    /**
     * Read once when the adapter is created; when true, group id 3 shows its tip icon if
     * UpdateExecutor reports that it needs a download.
     */
    private boolean beautyTipEnabled = AppCore.getInstance().isNewUser();

    FilterBarAdapter(Context context, ItemSelectListener listener) {
        mContext = context;
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        // getItemId returns the position itself, so ids stay stable only while positions keep the
        // same meaning.
        setHasStableIds(true);
        loadStates = new HashMap<>();
    }

    /**
     * Posted to the main thread, so the new selection applies after the runnable runs, not when
     * this method returns.
     */
    public void selectPosition(final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Two cells, each half the screen wide. Unlike setFilterGroup, it notifies directly instead of
     * posting, and it leaves filters unchanged; beauty-mode binding never reads filters.
     */
    public void setBeautyMode() {
        displayMode = MODE_BEAUTY;
        itemWidth = MiscUtil.getScreenWidth() / 2;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        itemCount = 2;
        notifyDataSetChanged();
    }

    public void setFilterGroup(EffectListInfo effectListInfo) {
        // Width is split over at most three groups, for example 1080 / min(5, 3) = 360 px. An
        // empty group list divides by one.
        int total = Math.min(effectListInfo.getFirsts().size(), 3);
        itemWidth = MiscUtil.getScreenWidth() / Math.max(total, 1);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        resourcePrefix = effectListInfo.getUrlPrefix();
        // The groups are copied first, and only the swap of filters, itemCount and displayMode is
        // posted, so binding sees the new array and count together. itemWidth and the layout
        // params, by contrast, change at once on the calling thread.
        final FilterGroupInfo[] groups = new FilterGroupInfo[effectListInfo.getFirsts().size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = effectListInfo.getFirsts().get(i);
            // Only unseen ids start at STATE_NONE, so a group that already loaded or failed keeps
            // that state.
            if (loadStates.get(groups[i].id) == null) {
                loadStates.put(groups[i].id, STATE_NONE);
            }
        }
        Logger.i(TAG, "set filter bar content by filter groups " + groups.length);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                displayMode = MODE_GROUP;
                FilterBarAdapter.this.filters = groups;
                FilterBarAdapter.this.itemCount = FilterBarAdapter.this.filters.length;
                // show at most three groups
                if (FilterBarAdapter.this.itemCount > 3) {
                    FilterBarAdapter.this.itemCount = 3;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent; onBindViewHolder then applies itemLayoutParams so each cell
        // gets its computed width.
        View view = View.inflate(mContext, R.layout.filter_type_item, null);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        // Runs before the mode check, so placeholder cells are spaced too.
        holder.adjustWeights(position);

        // Null until a mode setter runs; after that, every cell gets the same width.
        if (itemLayoutParams != null) {
            holder.itemLayout.setLayoutParams(itemLayoutParams);
        }

        // Placeholder cells show only the spinner and drop any click listener left from a recycled
        // group cell.
        if (displayMode == MODE_BEAUTY) {
            holder.showLoading();
            holder.itemLayout.setOnClickListener(null);
            return;
        }

        final FilterGroupInfo filter = filters[position];
        // A new listener is made on every bind so that it captures this position and group.
        holder.itemLayout.setOnClickListener(new ItemClickListener(position, filter, holder.filterImage, holder.tipView));
        // Records which group the view now shows. BitmapLoadCallback compares this tag with the
        // loaded id, so a recycled view is not given another group's images.
        holder.filterImage.setTag(filter.id);
        // A group without a name falls back to the makeups label.
        if (TextUtils.isEmpty(filter.name)) {
            holder.titleText.setText(mContext.getString(R.string.str_local_makeups));
        } else {
            holder.titleText.setText(filter.name);
        }

        Bitmap icon, iconSelected;
        // When icon and iconSelected are both non-empty and digits-only, they are taken as
        // drawable resource ids. Any other value is a path under resourcePrefix, read through the
        // resource cache.
        if (!TextUtils.isEmpty(filter.icon) && TextUtils.isDigitsOnly(filter.icon)
                && !TextUtils.isEmpty(filter.iconSelected) && TextUtils.isDigitsOnly(filter.iconSelected)) {
            icon = BitmapFactory.decodeResource(mContext.getResources(), Integer
                .parseInt(filter.icon));
            iconSelected = BitmapFactory.decodeResource(mContext.getResources(), Integer
                .parseInt(filter.iconSelected));
        } else {
            String iconPath = resourcePrefix + filter.icon;
            String iconSelectedPath = resourcePrefix + filter.iconSelected;
            icon = AppCore.getInstance().loadBitmap(iconPath, AppContextProvider.getResCache(), null);
            iconSelected = AppCore.getInstance().loadBitmap(iconSelectedPath, AppContextProvider.getResCache(), null);
        }
        // Missing icons trigger loading according to state. STATE_NONE moves to STATE_LOADING and
        // starts a loader. STATE_LOADED, where the cache no longer returns the bitmaps, starts a
        // loader without changing state. STATE_LOADING and STATE_FAILED start nothing here, so a
        // failed group retries only when clicked.
        if (icon == null || iconSelected == null) {
            Integer state = loadStates.get(filter.id);
            if (state != null && state == STATE_NONE) {
                loadStates.put(filter.id, STATE_LOADING);
                new FilterImageLoader(resourcePrefix, filter, new BitmapLoadCallback(holder.filterImage, position)).startLoad();
            }
            if (state != null && state == STATE_LOADED){
                new FilterImageLoader(resourcePrefix, filter, new BitmapLoadCallback(holder.filterImage, position)).startLoad();
            }
        } else {
            // The tint applies only to the selected cell, and only when cameraRatio is non-zero.
            holder.filterImage.setTint(selectedPosition == position && cameraRatio != 0, "#FF8AB4");
            holder.filterImage.setBitmaps(icon, iconSelected);
            // Marking the group loaded whenever both bitmaps resolve also replaces an earlier
            // failed state.
            loadStates.put(filter.id, STATE_LOADED);
        }

        // Read again after the branch above so the change just made counts. For example, a group's
        // first bind with no cached icons goes from STATE_NONE to STATE_LOADING and shows the
        // spinner.
        Integer state = loadStates.get(filter.id);
        if (state != null) {
            switch (state) {
                case STATE_NONE:
                    break;
                case STATE_LOADING:
                    holder.showLoading();
                    break;
                case STATE_LOADED:
                    holder.showContent();
                    break;
                // A failed group shows a fallback label and background chosen by position: 0 gets
                // the beauty label, any other position the makeups label.
                case STATE_FAILED:
                    holder.setLabelForPosition(position);
                    break;
                default:
                    break;
            }
        }


        holder.filterImage.setSelected(selectedPosition == position);
        holder.titleText.setSelected(selectedPosition == position);
        // Selected: white, or pink when cameraRatio is non-zero. Unselected: translucent white, or
        // grey.
        int selectedColor = selectedPosition == position ?
                Color.parseColor(cameraRatio == 0 ? "#FFFFFF" : "#FF8AB4") :
                Color.parseColor(cameraRatio == 0 ? "#80FFFFFF" : "#818181");
        holder.titleText.setTextColor(selectedColor);

        // For cells other than group id 3, or when the flag is off, tipView visibility is left as
        // it was.
        if (beautyTipEnabled && filter.getId() == 3) {
            if (UpdateExecutor.needsDownload(filter)) {
                holder.tipView.setVisibility(View.VISIBLE);
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Disabling clicks stops selection changes; the click handler still posts
     * HideSettingContentEvent.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        notifyDataSetChanged();
    }

    /**
     * No refresh is requested, so the new colours appear only at the next bind.
     */
    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
    }


    /**
     * Holds the cell's views, looked up once when the cell is inflated.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        AVLoadingIndicatorView loadingIndicator;
        TwoFaceImageView filterImage;
        ImageView tipView;
        TextView titleText;
        View firstHolderView;
        View secondHolderView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_type_item);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_type_item);
            tipView = (ImageView) itemView.findViewById(R.id.iv_filter_type_item_tip);
            loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
            titleText = (TextView) itemView.findViewById(R.id.tv_filter_type_title);
            firstHolderView = itemView.findViewById(R.id.first_holder_view);
            secondHolderView = itemView.findViewById(R.id.second_holder_view);
        }

        /**
         * INVISIBLE rather than GONE keeps the icon and title space, so the cell does not collapse
         * while loading.
         */
        void showLoading() {
            filterImage.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        void showContent() {
            filterImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }

        /**
         * Fallback content for a failed load; the title set here replaces the group name set
         * earlier in the bind.
         */
        void setLabelForPosition(int position) {
            filterImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            if (position == 0) {
                titleText.setText(mContext.getString(R.string.str_beauty));
                filterImage.setBackgroundResource(R.drawable.bg_beauty_filter_bar_beauty);
            } else {
                titleText.setText(mContext.getString(R.string.str_local_makeups));
                filterImage.setBackgroundResource(R.drawable.bg_beauty_filter_bar_makeups);
            }
            loadingIndicator.setVisibility(View.GONE);
        }

        /**
         * Sets the weights of the two spacer views around the content. A single cell gets 1:1 and
         * sits centred; with more cells, position 0 gets 2:1 and every later position 1:2. The
         * count comes from the enclosing adapter's getItemCount.
         */
        void adjustWeights(int position) {
            if (getItemCount() <= 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstHolderView.getLayoutParams();
                layoutParams.weight = 1;
                firstHolderView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams twoLayoutParams = (LinearLayout.LayoutParams) secondHolderView.getLayoutParams();
                twoLayoutParams.weight = 1;
                secondHolderView.setLayoutParams(twoLayoutParams);
            } else {
                if (position == 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstHolderView.getLayoutParams();
                    layoutParams.weight = 2;
                    firstHolderView.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams twoLayoutParams = (LinearLayout.LayoutParams) secondHolderView.getLayoutParams();
                    twoLayoutParams.weight = 1;
                    secondHolderView.setLayoutParams(twoLayoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstHolderView.getLayoutParams();
                    layoutParams.weight = 1;
                    firstHolderView.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams twoLayoutParams = (LinearLayout.LayoutParams) secondHolderView.getLayoutParams();
                    twoLayoutParams.weight = 2;
                    secondHolderView.setLayoutParams(twoLayoutParams);
                }
            }
        }
    }

    interface ItemSelectListener {
        /**
         * The adapter passes, as the second argument, whether the cell's tip icon was visible at
         * the moment of the click.
         */
        void onItemSelected(int position, boolean changeByUser);
    }

    /**
     * Captures the position, group and views of one bound cell so that a click acts on what that
     * cell showed.
     */
    class ItemClickListener implements View.OnClickListener {

        int position;
        FilterGroupInfo filter;
        TwoFaceImageView imageView;
        ImageView tipView;

        ItemClickListener(int position, FilterGroupInfo filter, TwoFaceImageView imageView, ImageView tipView) {
            this.position = position;
            this.filter = filter;
            this.imageView = imageView;
            this.tipView = tipView;
        }

        @Override
        public void onClick(View view) {
            Logger.i(TAG, "filter adapter click id is " + filter.getId() + " and position is " + position);
            // A click on the cell that is already selected, or while clicks are disabled, leaves
            // the selection unchanged.
            if (selectedPosition != position && clickEnabled) {
                // A click is the only path that retries a failed group: its state returns to
                // STATE_LOADING and a new loader starts.
                if (loadStates.get(filter.id) != null && loadStates.get(filter.id) == STATE_FAILED) {
                    loadStates.put(filter.id, STATE_LOADING);
                    new FilterImageLoader(resourcePrefix, filter, new BitmapLoadCallback(imageView, position)).startLoad();
                }

                // Resets the effect status of group id 3 while its tip is visible, before the
                // listener is told about the selection.
                if (filter.getId() == 3 && tipView.getVisibility() == View.VISIBLE) {
                    UpdateExecutor.resetEffectStatus(filter);
                }
                selectedPosition = position;
                listener.onItemSelected(position, tipView.getVisibility() == View.VISIBLE);
                notifyDataSetChanged();
            }

            // Posted for every click, including ignored ones.
            EventBus.getInstance().post(new HideSettingContentEvent());
        }
    }

    /**
     * Receives loader results for one cell. Its tag check ties the result to the group the view
     * currently shows.
     */
    class BitmapLoadCallback implements FilterImageLoader.LoadListener {

        TwoFaceImageView imageView;
        int position;

        BitmapLoadCallback(TwoFaceImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        public void onLoaded(final long id, final Bitmap bmp, final Bitmap selectedBmp) {
            // Posted to the main handler, so loadStates and the view are changed on the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object tagId = imageView.getTag();
                    // The state is recorded before the tag check. If the view has moved on to
                    // another group, this group's next bind sees STATE_LOADED and loads again if
                    // the cache misses.
                    loadStates.put(id, STATE_LOADED);
                    // The tag is the boxed Long set in onBindViewHolder; it is unboxed so the ids
                    // are compared by value.
                    if (tagId != null && id == (long) tagId) {
                        imageView.setBitmaps(bmp, selectedBmp);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailed(final long id) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadStates.put(id, STATE_FAILED);
                    Object tagId = imageView.getTag();
                    if (tagId != null && id == (long) tagId) {
                        // Clears the images; the refresh that follows finds STATE_FAILED and shows
                        // the fallback label.
                        imageView.setBitmaps(null, null);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the stable id.
        return i;
    }

}
