/*
 * Lays out groups of stickers as one flat list and turns a tap on a thumbnail into a loaded
 * preview. Each flat position maps to a group and to a row index inside it, where index 0 is the
 * group's title row and later indexes are rows of four thumbnails. The mapping walks the groups
 * and sums getItemCount, and itemCount caches the total, so recountItems must run whenever groups
 * changes. A thumbnail comes from a synchronous cache lookup, or else from a load queued on
 * workHandler whose result is posted to uiHandler and checked against the view's tag. A tap marks
 * the sticker, cancels any preview still in flight, and starts a preview load; its callback clears
 * that pending state and calls PreviewListener or EmptyListener.
 */
package com.draletro.beauty.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage2.EmojiInfo;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粘贴字图片加载
 */
public class ThirdPasterAdapter extends RecyclerView.Adapter {
    final static String TAG = "ThirdPasterAdapter";
    Context mContext;
    String basePath;
    /**
     * Cached sum of getItemCount over all groups, returned by getItemCount. It goes stale unless
     * recountItems runs after groups changes.
     */
    int itemCount;
    List<ImageGroup> groups;
    ImageOptions.AssetOptions thumbOptions;
    ImageOptions.AssetOptions previewOptions;
    ThirdPasterAdapter.PreviewCallback previewCallback;
    ThirdPasterAdapter.ThumbCallback thumbCallback;
    ThirdPasterAdapter.PreviewListener previewListener;
    /**
     * pendingPaster, pendingPath and pendingPosition describe the preview in flight. They are set
     * in loadPreview and cleared by PreviewCallback, which sets pendingPosition to -1.
     */
    EmojiInfo pendingPaster;
    String pendingPath;
    int pendingPosition;
    int scrollState = 0;
    EmptyListener emptyListener;

    int layoutMode;

    static final int TYPE_PASTER = 0;
    static final int TYPE_MORE = 1;
    static final int TYPE_TITLE = 2;

    /**
     * While true, binding removes every thumbnail click listener. A finished preview sets it back
     * to false.
     */
    boolean clickLocked = false;
    /**
     * Loads are queued from the app worker thread's looper, and every view update is posted back
     * to the main looper through uiHandler.
     */
    Handler workHandler = new Handler(AppCore.getInstance().getWorkerThread().getLooper());
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by the full thumbnail url (basePath plus path). It holds callbacks whose requests may
     * still be pending.
     */
    LruCache<String, ThumbCallback> callbackCache;

    public ThirdPasterAdapter(Context context, List<ImageGroup> groups, String basePath, EmptyListener listener) {

        this.mContext = context;
        this.groups = groups;
        this.basePath = basePath;

        // Must run before the first getItemCount call, or the list would report 0 rows.
        recountItems();
        setHasStableIds(true);

        thumbOptions = new ImageOptions.AssetOptions();
        thumbOptions.height = MiscUtil.dpToPxApp(51.0F);
        thumbOptions.width = MiscUtil.dpToPxApp(51.0F);

        previewOptions = new ImageOptions.AssetOptions();
        previewOptions.height = MiscUtil.dpToPxApp(140.0F);
        previewOptions.width = MiscUtil.dpToPxApp(140.0F);
        emptyListener = listener;

        // Holds 50 entries. LruCache calls entryRemoved on eviction and on explicit removal, and
        // the override cancels the loader request for that url and callback. So once more than 50
        // urls have been cached, the least recently used one's request is cancelled.
        callbackCache = new LruCache<String, ThumbCallback>(50) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ThirdPasterAdapter.ThumbCallback oldValue, ThirdPasterAdapter.ThumbCallback newValue) {
                ImageLoader.getInstance().enqueueCancel(key, AppContextProvider.getResCache(), oldValue);
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
        notifyDataSetChanged();
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * Unmarks the pending sticker, refreshes its row so the spinner goes away, and drops every
     * queued loader request.
     */
    public void reset() {

        if (pendingPaster != null) {
            pendingPaster.setSelected(false);
            pendingPaster = null;
        }

        pendingPath = null;
        // A negative value means no preview is pending, so there is no row to refresh.
        if (pendingPosition >= 0) {
            notifyItemChanged(pendingPosition);
        }

        ImageLoader.getInstance().clearAllRequests();
    }

    /**
     * Keeps only the first callback for a url. Later callbacks for the same url are not stored, so
     * eviction cancels only that first one.
     */
    void cacheThumb(String url, ThumbCallback callback) {
        if (callbackCache.get(url) == null) {
            callbackCache.put(url, callback);
        }
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    /**
     * The copy is made on the calling thread. Swapping the list, recounting and notifying are
     * posted together to the main thread, so the RecyclerView never sees new groups with an old
     * count.
     */
    public void setGroups(List<ImageGroup> data) {
        final List<ImageGroup> list = new ArrayList<>();
        for (ImageGroup group : data) {
            list.add(group);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                groups = list;
                recountItems();
                notifyDataSetChanged();
            }
        });
    }

    void setPreviewListener(ThirdPasterAdapter.PreviewListener listener) {
        previewListener = listener;
    }

    interface PreviewListener {
        void onPreviewReady(EmojiInfo paster, Bitmap bitmap);
        void onPictureReady(EmojiInfo paster, Picture picture);
    }

    interface  EmptyListener{
        void onEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View types other than the three known ones yield null.
        if (i == TYPE_PASTER) {
            View view = View.inflate(mContext, R.layout.gallery_item_paster, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MiscUtil.dpToPxApp(70.0F)));
            return new GalleryViewHolder(view, TYPE_PASTER);
        } else if (i == TYPE_MORE) {
            View view = View.inflate(mContext, R.layout.gallery_click_more, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MiscUtil.dpToPxApp(60.0F)));
            return new GalleryViewHolder(view, TYPE_MORE);
        } else if (i == TYPE_TITLE) {
            View view = View.inflate(mContext, R.layout.gallery_paster_title, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MiscUtil.dpToPxApp(50.0F)));
            return new GalleryViewHolder(view, TYPE_TITLE);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // The group this row belongs to. It is used for both thumbnail lookups and the title text.
        final ImageGroup group = getGroupAt(i);
        if (getItemType(i) == TYPE_PASTER) {

            // Row index inside the group. For example, with groups of 3 and 2 rows, flat row 4
            // gives group two and index 1.
            int position = getChildIndex(i);

            // Every sticker row has exactly four slots, matching the four-element arrays in
            // GalleryViewHolder.
            for (int j = 0; j < 4; j++) {

                GalleryViewHolder pasterHolder = (GalleryViewHolder) holder;
                // Clears any loading background a recycled holder may still carry from its
                // previous slot.
                pasterHolder.thumbContainers[j].setBackgroundResource(0);

                String url = group.getImagePath(position, j, true);
                EmojiInfo paster = group.getImage(position, j);

                // A selected sticker's preview is loading, so its slot shows a spinner and a faded
                // thumbnail until PreviewCallback clears the flag.
                if (paster != null && paster.isSelected()) {
                    pasterHolder.progressBars[j].setVisibility(View.VISIBLE);
                    pasterHolder.thumbs[j].setAlpha(0.1f);
                } else {
                    pasterHolder.progressBars[j].setVisibility(View.GONE);
                    pasterHolder.thumbs[j].setAlpha(1.0f);
                }

                // The tag is the path without basePath. ThumbCallback compares its key to basePath
                // plus this tag to detect a rebound view.
                pasterHolder.thumbs[j].setTag(url);

                if (clickLocked) {
                    pasterHolder.thumbContainers[j].setOnClickListener(null);
                } else {
                    // Slots whose path equals this file name get no click listener and, further
                    // down, no loading background or load.
                    if (!url.equals("image_white_background.png")) {
                        pasterHolder.thumbContainers[j].setOnClickListener(new PasterClickListener(url, paster, i));
                    } else {
                        pasterHolder.thumbContainers[j].setOnClickListener(null);
                    }
                }

                // Synchronous cache lookup first. The asynchronous load below runs only on a miss.
                Bitmap bitmap = AppCore.getInstance().loadBitmap(basePath + url, AppContextProvider.getResCache(), thumbOptions);
                if (bitmap != null) {
                    pasterHolder.thumbs[j].setImageBitmap(bitmap);
                } else {
                    // Clears the previous bitmap so a recycled view does not show another sticker
                    // while this one loads.
                    pasterHolder.thumbs[j].setImageBitmap(null);
                    if (!StringUtils.isEmpty(basePath)) {

                        if (!url.equals("image_white_background.png")) {
                            pasterHolder.thumbContainers[j].setBackgroundResource(R.drawable.bg_gallery_item_load);
                            loadThumb(basePath + url, pasterHolder.thumbs[j], pasterHolder.thumbContainers[j]);
                        } else {
                            pasterHolder.thumbContainers[j].setBackgroundResource(0);
                        }
                    }
                }
            }
        } else if (getItemType(i) == TYPE_MORE) {

        } else if (getItemType(i) == TYPE_TITLE) {

            // Both modes inset the title by 24 dp on the left and 50 dp on the right. Mode 0 does
            // it with margins and mode 1 with padding.
            if (layoutMode == 0) {
                GalleryViewHolder titleHolder = (GalleryViewHolder) holder;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleHolder.titleContainer.getLayoutParams();
                params.leftMargin = MiscUtil.dpToPxApp(24.0F);
                params.rightMargin = MiscUtil.dpToPxApp(50.0F);
                titleHolder.titleContainer.setLayoutParams(params);
                titleHolder.titleContainer.setPadding(0,0,0,0);
            } else if (layoutMode == 1) {
                GalleryViewHolder titleHolder = (GalleryViewHolder) holder;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleHolder.titleContainer.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                titleHolder.titleContainer.setLayoutParams(params);
                titleHolder.titleContainer.setPadding(MiscUtil.dpToPxApp(24.0F),0,MiscUtil.dpToPxApp(50.0F),0);
            }

            ((GalleryViewHolder) holder).titleText.setText(group.getGroupName());
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Index 0 inside a group is the title row and every other index is a sticker row. With no
     * groups it returns -1.
     */
    int getItemType(int position) {
        if (groups != null && groups.size() > 0) {
            int pos = getChildIndex(position);
            if (pos == 0) { // title
                return TYPE_TITLE;
            } else { // pasters
                return TYPE_PASTER;
            }
        } else {
            return -1;
        }
    }

    /**
     * Finds the group holding the position by running sums, then subtracts the sizes of the groups
     * before it. For example, with sizes [3, 2] and position 4, the sums are 3 (not above 4) then
     * 5, so the group index is 1, start is 3, and the result is 1.
     */
    int getChildIndex(int position) {

        int count = 0;
        int groupAt = 0;

        for (ImageGroup group : groups) {
            count += group.getItemCount();
            if (position < count) {
                break;
            }
            groupAt++;
        }

        int start = 0;
        for (int i = 0; i < groupAt; i++) {
            start += groups.get(i).getItemCount();
        }

        return position - start;
    }

    /**
     * Same running-sum walk as getChildIndex. It returns null for a position at or past the total.
     */
    ImageGroup getGroupAt(int position) {

        int count = 0;
        int groupAt = 0;

        for (ImageGroup group : groups) {
            count += group.getItemCount();
            if (position < count) {
                return groups.get(groupAt);
            }
            groupAt++;
        }

        return null;
    }

    /**
     * Resets itemCount to 0 first, so null or empty groups give an empty list.
     */
    void recountItems() {
        itemCount = 0;
        if (groups != null && groups.size() > 0) {
            for (ImageGroup group : groups) {
                itemCount += group.getItemCount();
            }
        }
    }

    /**
     * Only the fields for the given type are looked up; the others stay null.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView[] thumbs = new ImageView[4];
        RelativeLayout[] thumbContainers = new RelativeLayout[4];
        ProgressBar[] progressBars = new ProgressBar[4];
        LinearLayout itemContainer;
        TextView titleText;
        RelativeLayout moreContainer;
        RelativeLayout titleContainer;

        public GalleryViewHolder(View itemView, int type) {
            super(itemView);

            if (type == TYPE_PASTER) {

                itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_gallery_item_paster);

                thumbs[0] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_one);
                thumbs[1] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_two);
                thumbs[2] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_three);
                thumbs[3] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_four);

                thumbContainers[0] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_one);
                thumbContainers[1] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_two);
                thumbContainers[2] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_three);
                thumbContainers[3] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_four);

                progressBars[0] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_one);
                progressBars[1] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_two);
                progressBars[2] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_three);
                progressBars[3] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_four);

            } else if (type == TYPE_MORE) {

                moreContainer = (RelativeLayout) itemView.findViewById(R.id.ll_gallery_click_more);

            } else if (type == TYPE_TITLE) {

                titleText = (TextView) itemView.findViewById(R.id.tv_gallery_paster_title);
                titleContainer = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_paster_title);

            }
        }
    }

    /**
     * The callback is created and cached on the worker thread before the load is queued. The
     * thumbCallback field always holds the most recently created callback.
     */
    void loadThumb(final String url, final ImageView thumbView, final RelativeLayout thumbContainer) {

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                thumbCallback = new ThumbCallback(url, thumbView, thumbContainer);
                cacheThumb(url, thumbCallback);
                ImageLoader.getInstance().enqueueLoad(url,thumbOptions, AppContextProvider.getResCache(), thumbCallback);
            }
        });
    }

    /**
     * Records the pending preview on the worker thread. Paths containing ".png" go through the
     * loader. Any other path calls the callback at once with a null bitmap, which leads to
     * EmptyListener.
     */
    void loadPreview(final EmojiInfo paster, final int position) {

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                pendingPath = basePath + paster.getShortUrl();
                pendingPaster = paster;
                pendingPosition = position;

                if (paster.getShortUrl().contains(".png")) {
                    previewCallback = new PreviewCallback(paster, position);
                    ImageLoader.getInstance().enqueueLoad(basePath + paster.getShortUrl(),
                            previewOptions, AppContextProvider.getResCache(), previewCallback);
                } else {
                    new PreviewCallback(paster, position).onImageLoaded(basePath + paster.getShortUrl(), null);
                }
            }
        });

    }

    class ThumbCallback implements ImageLoadCallback.LoadListener {

        String cacheKey;
        ImageView thumbView;
        RelativeLayout thumbContainer;

        public ThumbCallback(String url, ImageView imageView, RelativeLayout container) {
            cacheKey = url;
            thumbView = imageView;
            thumbContainer = container;
        }

        @Override
        public void onImageLoaded(final String key, final Bitmap bitmap) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been rebound to another sticker while loading. The bitmap
                    // is applied only if the key still equals basePath plus the view's current
                    // tag.
                    if (bitmap != null && key.equals(basePath + thumbView.getTag().toString())) {
                        thumbView.setImageBitmap(bitmap);
                        thumbContainer.setBackgroundResource(0);
                    }
                }
            });
        }
    }

    class PreviewCallback implements ImageLoadCallback.LoadListener {

        EmojiInfo paster;
        int position;

        public PreviewCallback(EmojiInfo paster, int position) {
            this.paster = paster;
            this.position = position;
        }

        @Override
        public void onImageLoaded(String key, final Bitmap bitmap) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Clears the selected flag and the click lock, then rebinds the row so its
                    // spinner and fading are removed.
                    paster.setSelected(false);
                    clickLocked = false;

                    notifyItemChanged(position);

                    // EmptyListener is called when there is no PreviewListener or no bitmap, so
                    // emptyListener must be non-null whenever that can happen.
                    if (previewListener != null && bitmap != null) {
                        previewListener.onPreviewReady(paster, bitmap);
                    } else {
                        emptyListener.onEmpty();
                    }

                    // Clearing the pending state keeps the next tap from cancelling or refreshing
                    // this finished preview.
                    pendingPath = null;
                    pendingPaster = null;
                    pendingPosition = -1;
                }
            });
        }
    }

    class PasterClickListener implements View.OnClickListener {

        String pasterPath;
        EmojiInfo paster;
        int position;

        PasterClickListener(String path, EmojiInfo paster, int position) {
            this.pasterPath = path;
            this.paster = paster;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // A preview is still pending: it is unmarked and its row refreshed before the new one
            // starts.
            if (!StringUtils.isEmpty(pendingPath) && pendingPaster != null) {

                pendingPaster.setSelected(false);

                // Only ".png" previews were queued with the loader, so only they need cancelling.
                if (pendingPath.contains(".png")) {
                    ImageLoader.getInstance().enqueueCancel(pendingPath, AppContextProvider.getResCache(), previewCallback);
                }

                notifyItemChanged(pendingPosition);
            }

            // A slot without a sticker only cancels the pending preview and starts nothing.
            if (paster != null) {
                paster.setSelected(true);
                notifyItemChanged(position);
                loadPreview(paster, position);
            }
        }
    }

    /**
     * The id is the flat position, so stable ids follow positions, not stickers.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
