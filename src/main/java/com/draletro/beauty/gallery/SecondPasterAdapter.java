/*
 * Shows a list of items with thumbnails loaded in the background, and marks one of them as
 * selected. setData copies the list and marks the item at selectedIndex. selectItem, which the
 * per-row click listener calls, moves that mark and rebinds the list, and the click also notifies
 * the SelectListener. Thumbnail loads are posted to workHandler, and each result is posted back
 * through mainHandler. There it is applied only if the ImageView still carries the same callback
 * as its tag, so a recycled row keeps only its latest image. Images are requested only once
 * basePath is non-empty.
 */
package com.draletro.beauty.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondPasterAdapter extends RecyclerView.Adapter {
    static final String TAG = "SecondPasterAdapter";
    Context mContext;
    Handler workHandler;
    Handler mainHandler;
    int layoutMode = 0;
    List<MediaItem> pasterList;
    String basePath;
    /**
     * Index of the marked item. It starts at 0, so setData marks the first item until selectItem
     * moves the mark.
     */
    int selectedIndex;
    SelectListener selectListener;
    /**
     * Passed to the loader for every request. Its width and height are also the size each loaded
     * bitmap is scaled to before display.
     */
    ImageOptions.AssetOptions imageOptions;

    void setBasePath(String path) {
        basePath = path;
    }

    /**
     * Copies the elements into a new list, so later adds or removes in the caller's list do not
     * change the rows. The items themselves are shared, so setSelected on them is visible to the
     * caller.
     */
    void setData(List<MediaItem> data) {
        List<MediaItem> pasters = new ArrayList<>();
        for (MediaItem item : data) {
            pasters.add(item);
        }
        pasterList = pasters;
        // Marks the item at the current selectedIndex. For example, after selectItem(3), a new
        // list of five items gets item 3 marked.
        if (pasterList != null && pasterList.size() > 0) {
            pasterList.get(selectedIndex).setSelected(true);
        }
        notifyDataSetChanged();
    }

    public int getSize() {
        return pasterList != null ? pasterList.size() : 0;
    }

    interface SelectListener {
        void onPasterSelected(int pos);
    }

    void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    void setLayoutMode(int mode) {
        layoutMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Calling it again with the current index is a no-op, so tapping the marked row never clears
     * its mark.
     */
    void selectItem(int pos) {

        if (pos == selectedIndex) {
            return;
        }

        // Clears every selected flag, not only the one at selectedIndex, so a flag left set on a
        // shared item is cleared too.
        for (MediaItem item : pasterList) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
        pasterList.get(pos).setSelected(true);
        selectedIndex = pos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.second_paster_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams(MiscUtil.dpToPxApp(48.0F), MiscUtil.dpToPxApp(50.0F)));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 优先级:渲染缩略图>设置item大小>设置item选中状态>设置点击监听

        if (!StringUtils.isEmpty(basePath)) {
            // basePath and the item path are joined directly, so basePath must end with any
            // separator the paths need.
            final String url = basePath + pasterList.get(position).getPath();
            loadImage(url, ((ViewHolder) holder).pasterImage);
        }

        RelativeLayout.LayoutParams param;
        if (layoutMode == 0) {
            param = new RelativeLayout.LayoutParams(MiscUtil.dpToPxApp(48.0F), MiscUtil.dpToPxApp(50.0F));
        } else {
            param = new RelativeLayout.LayoutParams(MiscUtil.dpToPxApp(48.0F), MiscUtil.dpToPxApp(50.0F));
        }
        ((ViewHolder) holder).itemLayout.setLayoutParams(param);

        // The flag drives the ImageView's selected drawable state, which is how the marked row is
        // shown.
        if (pasterList.get(position).isSelected()) {
            ((ViewHolder) holder).pasterImage.setSelected(true);
        } else {
            ((ViewHolder) holder).pasterImage.setSelected(false);
        }

        ((ViewHolder) holder).itemLayout.setOnClickListener(new ItemClickListener(position));

    }

    @Override
    public int getItemCount() {
        return (pasterList != null && pasterList.size() > 0) ? pasterList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pasterImage;
        RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            pasterImage = (ImageView) itemView.findViewById(R.id.iv_second_paster_item);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_second_paster_item);
        }
    }

    /**
     * Keeps the adapter position from bind time. Each rebind installs a new listener, so the
     * position is refreshed on every notifyDataSetChanged.
     */
    class ItemClickListener implements View.OnClickListener {

        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // selectItem runs first so the listener sees the new selection. The listener is still
            // called when the tapped row was already selected, because only selectItem returns
            // early.
            selectItem(position);
            if (selectListener != null) {
                selectListener.onPasterSelected(position);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Tags the view with the new callback before queueing the load. A later bind of the same
     * recycled view replaces the tag, so the older callback's result is dropped.
     */
    void loadImage(final String url, final ImageView imageView) {
        Logger.i("loadBitmap", "url:" + url);
        final BitmapCallback callback = new BitmapCallback(imageView);
        imageView.setTag(R.id.iv_second_paster_item, callback);

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().enqueueLoad(url, imageOptions, AppContextProvider.getResCache(),
                        callback);
            }
        });
    }

    class BitmapCallback implements ImageLoadCallback.LoadListener {

        ImageView imageView;

        public BitmapCallback(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onImageLoaded(String url, final Bitmap bitmap) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Identity check against the tag. The result is ignored if the view has since
                    // been rebound to another load, or if the bitmap is null.
                    if (bitmap != null && imageView.getTag(R.id.iv_second_paster_item) == BitmapCallback.this) {
                        // Scales the bitmap to imageOptions' width and height.
                        Bitmap scaleBitmap = BitmapUtil.scaleToSize(bitmap, imageOptions.width, imageOptions.height);
                        Logger.i("SecondPasterAdapter", "bitmap:" + bitmap.getWidth() + "  scaleBitmap:" + scaleBitmap.getWidth());
                        imageView.setImageBitmap(scaleBitmap);
                    }
                }
            });
        }
    }

    /**
     * The item id is just the adapter position.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
