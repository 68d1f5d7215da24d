/*
 * Runs a row of up to three filter-group tiles that split the screen width between them.
 * showDefaultLayout shows two loading placeholders. setFilterGroup later swaps in the groups on
 * the main thread. Each bind takes icons from app resources or the resource cache; when they are
 * missing it starts a FilterImageLoader and tracks it per group id in downloadStates (IDLE,
 * DOWNLOADING, DOWNLOADED, FAILED). DownloadCallback posts load results back to the main thread
 * and checks the thumbnail's tag so that a recycled tile is not overwritten. ItemClickListener
 * moves selectedPosition, retries failed loads, informs the owner and posts
 * HideSettingContentEvent.
 */
package com.draletro.beauty.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.draletro.beauty.update.UpdateExecutor;

import java.util.HashMap;

public class FilterBarAdapter extends RecyclerView.Adapter
{
    private static final String TAG = "FilterBarAdapter";

    /**
     * In MODE_ALL every slot is a loading placeholder with no click handling. In MODE_GROUP slots
     * are bound to filterItems by position.
     */
    static final int MODE_ALL = 0;
    static final int MODE_GROUP = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_DONE = 2;

    /**
     * Receives each position picked in ItemClickListener, together with whether that item's tip
     * view was visible at click time.
     */
    OnItemSelectListener listener;

    /**
     * display mode is all images or filter group images
     */
    int displayMode;
    /**
     * Implemented by the owner; anim is filled from the clicked item's tip view visibility, not
     * from any animation setting.
     */
    interface OnItemSelectListener
    {
        void onItemSelected(int position, boolean anim);
    }

    /**
     * Stable ids are enabled, but getItemId returns the position, so a slot keeps its id across
     * notifyDataSetChanged calls. The handler is bound to the main looper, so anything posted from
     * other threads runs on the UI thread.
     */
    FilterBarAdapter(Context context, OnItemSelectListener listener)
    {
        mContext = context;
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        setHasStableIds(true);

        downloadStates = new HashMap<>();
    }

    Context mContext;
    /**
     * Starts as an empty array so it is never null, and it is only indexed in MODE_GROUP.
     */
    FilterGroupInfo[] filterItems = new FilterGroupInfo[0];
    /**
     * Returned by getItemCount. It is 2 in the default layout and at most 3 in group mode, so it
     * can be below filterItems.length, and groups after the third are never bound.
     */
    int itemCount;

    /**
     * item width is dynamic compute by item count
     */
    int itemWidth;
    /**
     * Prefix from the effect list; icon names are appended to it for cache lookups and it is also
     * handed to FilterImageLoader.
     */
    String resourcePath;

    /**
     * Index of the highlighted tile. It starts at 0 so the first tile is selected, and it is
     * written both by posted runnables and directly in onClick.
     */
    int selectedPosition = 0;
    Handler mainHandler;

    /**
     * Keyed by FilterGroupInfo.id with one of the STATE_IDLE..STATE_FAILED values. Entries are
     * never removed, so a known id keeps its state across later setFilterGroup calls.
     */
    HashMap<Long, Integer> downloadStates;
    static final int STATE_IDLE = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_DOWNLOADED = 2;
    static final int STATE_FAILED = 3;

    /**
     * Only onClick reads this flag. When it is false, clicks on other tiles neither move the
     * selection nor retry loads, but the hide event is still posted.
     */
    boolean clickable = true;

    public static final int STATE_MAX = STATE_FAILED;

    /**
     * Shared by every bound item root. It stays null until showDefaultLayout or setFilterGroup
     * runs; until then bind leaves the root's params alone.
     */
    RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Read once when the adapter is built; it gates the tip view handling for the item whose id is
     * 3 in onBindViewHolder.
     */
    private boolean showTip = AppCore.getInstance().isNewUser();

    /**
     * Can be called from any thread because the change is posted to the main thread. The whole
     * list is rebound so both the old and new tiles refresh, and the position is not
     * range-checked.
     */
    public void selectPosition(final int position)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * show a default layout , it is for loading view properties
     */
    public void showDefaultLayout()
    {
        displayMode = MODE_ALL;
        // Two slots of half the screen each, e.g. a 1080 px screen gives 540 px tiles.
        itemWidth = MiscUtil.getScreenWidth() / 2;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        itemCount = 2;
        notifyDataSetChanged();
    }

    /**
     * set the filter groups of the given effect list
     */
    public void setFilterGroup(EffectListInfo filterGroupResult)
    {
        // An empty getFirsts() divides by one. Three or more groups give a third of the screen
        // each, e.g. 1080 / 3 = 360 px.
        int maxCount = Math.min(filterGroupResult.getFirsts().size(), 3);
        itemWidth = MiscUtil.getScreenWidth() / Math.max(maxCount, 1);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        resourcePath = filterGroupResult.getUrlPrefix();
        // The array keeps every group, and only the displayed count is capped further down.
        final FilterGroupInfo[] filterGroups = new FilterGroupInfo[filterGroupResult.getFirsts().size()];

        for (int i = 0; i < filterGroups.length; ++i)
        {
            filterGroups[i] = filterGroupResult.getFirsts().get(i);

            // Only ids not seen before start as IDLE, so a group already DOWNLOADED or FAILED
            // keeps that state when the list is refreshed.
            if (downloadStates.get(filterGroups[i].id) == null)
            {
                downloadStates.put(filterGroups[i].id, STATE_IDLE);
            }
        }

        Logger.i(TAG, "set filter bar content by filter groups " + filterGroups.length);
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The mode, array swap and notify run on the main thread, next to the adapter's reads
                // of filterItems.
                displayMode = MODE_GROUP;
                filterItems = filterGroups;
                itemCount = filterItems.length;
                if (itemCount > 3)
                {
                    itemCount = 3;
                }

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Has three visibility modes: loading shows only the spinner, content shows thumbnail and
     * title, and hideContent hides all three for failed loads. INVISIBLE keeps the tile's space,
     * so the row layout does not shift.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder
    {
        TwoFaceImageView thumbnail;
        RelativeLayout itemRoot;
        ImageView tipView;
        AVLoadingIndicatorView loadingView;
        TextView titleView;

        public FilterViewHolder(View v)
        {
            super(v);

            thumbnail = (TwoFaceImageView) v.findViewById(R.id.iv_filter_type_item);
            itemRoot = (RelativeLayout) v.findViewById(R.id.rl_filter_type_item);
            tipView = (ImageView) v.findViewById(R.id.iv_filter_type_item_tip);
            loadingView = (AVLoadingIndicatorView) v.findViewById(R.id.av_indicator);
            titleView = (TextView) v.findViewById(R.id.tv_filter_type_title);
        }

        void showLoading()
        {
            thumbnail.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);

        }

        void showContent()
        {
            thumbnail.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        void hideContent()
        {
            thumbnail.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so it follows the slot rather than the group if the list
        // changes order.
        return (long) position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the root gets no layout params from the XML;
        // onBindViewHolder applies itemLayoutParams instead.
        View v = View.inflate(mContext, R.layout.filter_type_item, null);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

        if (itemLayoutParams != null)
        {
            filterViewHolder.itemRoot.setLayoutParams(itemLayoutParams);
        }

        // In MODE_ALL filterItems may be empty, so bind returns before indexing it and clears any
        // click listener left by a recycled tile.
        if (displayMode == MODE_ALL)
        {
            filterViewHolder.showLoading();
            filterViewHolder.itemRoot.setOnClickListener(null);
            return;
        }

        // position is below itemCount, which never exceeds filterItems.length in group mode, so
        // the index stays in range.
        final FilterGroupInfo item = filterItems[position];

        filterViewHolder.itemRoot.setOnClickListener(new ItemClickListener(position, item, filterViewHolder.thumbnail,
                filterViewHolder.tipView));

        // The tag records which group id this thumbnail shows. DownloadCallback compares against
        // it because the holder may be rebound to another group before an async load returns.
        filterViewHolder.thumbnail.setTag(Long.valueOf(item.id));

        filterViewHolder.titleView.setText(item.name);

        Bitmap icon;
        Bitmap iconSelected;

        // When icon and iconSelected are both non-empty and digits-only, they are taken as
        // resource ids. Any other value is a path under resourcePath.
        if (!TextUtils.isEmpty(item.icon) && TextUtils.isDigitsOnly(item.icon)
                && !TextUtils.isEmpty(item.iconSelected) && TextUtils.isDigitsOnly(item.iconSelected))
        {
            icon = BitmapFactory.decodeResource(mContext.getResources(), Integer.parseInt(item.icon));
            iconSelected = BitmapFactory.decodeResource(mContext.getResources(), Integer.parseInt(item.iconSelected));
        } else
        {
            String iconPath = resourcePath + item.icon;
            String iconPathSelected = resourcePath + item.iconSelected;
            // A null from either lookup sends the flow to the loader branch below.
            icon = AppCore.getInstance().loadBitmap(iconPath, AppContextProvider.getResCache(), null);
            iconSelected = AppCore.getInstance().loadBitmap(iconPathSelected, AppContextProvider.getResCache(), null);
        }
        // Both icons must be present; a single missing one counts as not loaded.
        if (icon != null && iconSelected != null)
        {
            filterViewHolder.thumbnail.setBitmaps(icon, iconSelected);
            // A successful lookup marks the id DOWNLOADED, even if it was DOWNLOADING or FAILED
            // before.
            downloadStates.put(item.id, STATE_DOWNLOADED);
        } else
        {
            Integer downloadStatus = downloadStates.get(item.id);

            // Only IDLE starts a load. The state moves to DOWNLOADING before startLoad, so rebinds
            // during the load do not start another one, and FAILED waits for a click to retry.
            if (downloadStatus != null && downloadStatus == STATE_IDLE)
            {
                downloadStates.put(item.id, STATE_DOWNLOADING);
                FilterImageLoader loader = new FilterImageLoader(resourcePath, item, new DownloadCallback(filterViewHolder.thumbnail, position));
                loader.startLoad();
            }

            if (downloadStatus != null && downloadStatus == STATE_DOWNLOADED) {
                // icons are missing although marked as downloaded, load them again
                FilterImageLoader loader = new FilterImageLoader(resourcePath, item, new DownloadCallback(filterViewHolder.thumbnail, position));
                loader.startLoad();
            }
        }

        // The state is read again after the branch above may have changed it, e.g. IDLE with no
        // icons becomes DOWNLOADING here and shows the spinner. IDLE or a missing entry leaves the
        // visibility the recycled view already had.
        Integer downloadStatus = downloadStates.get(item.id);
        if (downloadStatus != null)
        {
            switch (downloadStatus)
            {
                case STATE_DOWNLOADING:
                    filterViewHolder.showLoading();
                    break;
                case STATE_DOWNLOADED:
                    filterViewHolder.showContent();
                    break;
                case STATE_FAILED:
                    filterViewHolder.hideContent();
                    break;
            }
        }

        // Selection is applied on every bind, so calling notifyDataSetChanged after changing
        // selectedPosition is what moves the highlight.
        filterViewHolder.thumbnail.setSelected(selectedPosition == position);
        filterViewHolder.titleView.setSelected(selectedPosition == position);
        // The tip view is only touched when showTip is set and the id is 3. It is visible exactly
        // while UpdateExecutor.needsDownload reports true; otherwise it keeps its last state.
        if (showTip && item.getId() == 3L)
        {
            if (UpdateExecutor.needsDownload(item))
            {
                filterViewHolder.tipView.setVisibility(View.VISIBLE);
            } else
            {
                filterViewHolder.tipView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount()
    {
        return itemCount;
    }

    /**
     * A new listener is built on every bind, so its position, item and views always match the
     * binding in force when the click happens.
     */
    class ItemClickListener implements View.OnClickListener
    {
        FilterGroupInfo filterItem;
        TwoFaceImageView thumbnail;
        ImageView tipView;

        int position;

        ItemClickListener(int position, FilterGroupInfo setting, TwoFaceImageView thumbnail, ImageView tipView)
        {
            this.position = position;
            this.filterItem = setting;
            this.thumbnail = thumbnail;
            this.tipView = tipView;
        }

        @Override
        public void onClick(View v)
        {
            Logger.i(TAG, "filter adapter click id is " + filterItem.getId() + " and position is " + position);
            // Clicking the selected tile changes nothing here, but it still reaches the hide event
            // below.
            if (selectedPosition == position)
            {
                // ignore re-click
            } else if (clickable)
            {
                // Retries only from FAILED. The state moves to DOWNLOADING first so the rebind
                // triggered below shows the spinner.
                if (downloadStates.get(filterItem.id) != null
                        && downloadStates.get(filterItem.id) == STATE_FAILED)
                {
                    downloadStates.put(filterItem.id, STATE_DOWNLOADING);
                    final FilterImageLoader loader = new FilterImageLoader(resourcePath, filterItem, new DownloadCallback(thumbnail, position));
                    loader.startLoad();
                }

                // The tip visibility is still the one from the last bind. When it is showing, the
                // effect status is reset and the owner gets anim = true.
                if (filterItem.getId() == 3L && tipView.getVisibility() == View.VISIBLE)
                {
                    UpdateExecutor.resetEffectStatus(filterItem);
                }

                selectedPosition = position;
                listener.onItemSelected(position, tipView.getVisibility() == View.VISIBLE);

                notifyDataSetChanged();
            }

            // Posted on every click, whether the tile was already selected and whether clicks are
            // enabled.
            EventBus.getInstance().post(new HideSettingContentEvent());
        }
    }

    /**
     * Loader callbacks may arrive on any thread. Both methods post to mainHandler, so
     * downloadStates and the views are only changed on the UI thread.
     */
    class DownloadCallback implements FilterImageLoader.LoadListener
    {
        TwoFaceImageView thumbnail;
        int position;

        DownloadCallback(TwoFaceImageView thumbnail, int position)
        {
            this.thumbnail = thumbnail;
            this.position = position;
        }

        @Override
        public void onLoaded(final long id, final Bitmap icon, final Bitmap iconHighlight)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Object tag = thumbnail.getTag();
                    // The state is stored even if the thumbnail now shows another group, so the
                    // next bind of this id sees DOWNLOADED.
                    downloadStates.put(id, STATE_DOWNLOADED);
                    // The tag holds a Long and is unboxed for the comparison. On a mismatch the
                    // tile is left alone, and the next bind of this id goes through the icon
                    // lookup again.
                    if (tag != null && id == (long) tag)
                    {
                        thumbnail.setBitmaps(icon, iconHighlight);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailed(final long id)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    downloadStates.put(id, STATE_FAILED);
                    Object tag = thumbnail.getTag();

                    if (tag != null && id == (long) tag)
                    {
                        // Clearing the bitmaps drops stale icons, and the rebind then calls
                        // hideContent because the state is FAILED.
                        thumbnail.setBitmaps(null, null);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Rebinds all items after the flag changes; bind itself does not read the flag.
     */
    public void setClickable(boolean value)
    {
        clickable = value;
        notifyDataSetChanged();
    }
}
