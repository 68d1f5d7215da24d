/*
 * Feeds a RecyclerView grid of gallery items, binding each cell's thumbnail, video mask and
 * selection checkbox, and keeps the selected items in a list separate from the displayed ones.
 * Selection changes come from the click area's listener, from toggleSelection in single or multi
 * mode, and from selectAll and clearSelection, and each reports to the SelectionListener.
 * Thumbnails load through Glide. Items with type bit 2 and matching paths first resolve a stored
 * thumbnail path on an IO thread, then load it on the main thread. Items are matched with indexOf
 * and contains, so GalleryItem equality decides which entry an action affects.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.GalleryContextHolder;
import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.MediaThumbnails;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 缩略图数据适配器
 *
 */
public class ThumbPreviewAdapter extends RecyclerView.Adapter {

    /**
     * onSelectAll fires when the selected count reaches the item count; the click listener calls
     * it before onSelectionChanged, selectMediaItem after.
     */
    public interface SelectionListener {
        int ACTION_ADD = 0;
        int ACTION_REMOVE = 1;
        void onSelectionChanged(int selectedCount, int position, int action);
        void onSelectionLimitReached(int currentCount, int position);
        void onSelectAll();
        void onClearAll();
    }

    public interface ItemClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public interface ViewSource {
        View getView();
    }

    static final String TAG = "ThumbPreviewAdapter";

    Context mContext;

    ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    ArrayList<GalleryItem> selectedItems = new ArrayList<GalleryItem>();
    /**
     * Drives checkbox and click-area visibility on bind; changing it through setSelectMode also
     * clears the selection.
     */
    boolean selectMode;
    public static final int DEFAULT_MAX_SELECTED = 9;//最多可选择的媒体数量
    /**
     * Limit enforced by the click listener and selectMediaItem; selectAll does not apply it.
     */
    int maxSelectCount = DEFAULT_MAX_SELECTED;
    SelectionListener selectionListener;
    int columns;

    private boolean singleSelect = false;
    LinkedList<ViewSource> pendingViews = new LinkedList<ViewSource>();

    /**
     * Used only in single-select mode, to remember the current pick so toggleSelection can
     * deselect it; a position of -1 means none.
     */
    private View selectedView;
    private int selectedPosition = -1;

    /**
     * Handles taps on a cell's click area. The item comes from the tag set at bind, its position
     * from indexOf, and the checkbox and mask from tags on the same view. This lets the cell
     * update directly without a rebind.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            GalleryItem item = null;
            item = (GalleryItem) v.getTag(GalleryResources.Id.media_cbx_clickarea);
            if (item == null) {
                return;
            }
            int pos = items.indexOf(item);

            int action = SelectionListener.ACTION_ADD;

            Logger.i(TAG, "click Image path:" + item.filePath);
            boolean failShowHint = false;

            if(selectedItems.contains(item)){
                selectedItems.remove(item);
                action = SelectionListener.ACTION_REMOVE;
            }
            else{
                // At the limit, for example 9 of 9 selected, the item is not added and the limit
                // callback receives 9. The action is switched to remove so the cell is shown
                // unchecked below.
                if(selectedItems.size() < maxSelectCount) {
                    selectedItems.add(item);
                    action = SelectionListener.ACTION_ADD;
                }
                else{
                    failShowHint = true;
                    action = SelectionListener.ACTION_REMOVE;
                }
            }

            if(selectionListener != null){
                if(failShowHint){
                    selectionListener.onSelectionLimitReached(getSelectedCount(), pos);
                }
                else{
                    // The all-selected signal comes before onSelectionChanged here, the reverse of
                    // selectMediaItem.
                    if(getSelectedCount() == items.size())
                    {
                        selectionListener.onSelectAll();
                    }
                    selectionListener.onSelectionChanged(getSelectedCount(), pos,action);
                }
            }

            // refresh just me
            if (SelectionListener.ACTION_REMOVE  == action) {
                // Both a removal and a refused add leave the cell unchecked with its mask hidden.
                CheckBox cb = (CheckBox) v.getTag(GalleryResources.Id.media_cbx);
                View maskView = (View) v.getTag(GalleryResources.Id.media_mask);

                cb.setChecked(false);
                maskView.setVisibility(View.GONE);
            } else {
                CheckBox cb = ((CheckBox) v.getTag(GalleryResources.Id.media_cbx));
                View maskView = ((View)v.getTag(GalleryResources.Id.media_mask));

                cb.setChecked(true);
                maskView.setVisibility(View.VISIBLE);
            }
        }
    };

    RecyclerView recyclerView;
    /**
     * The RecyclerView is kept so setSelectMode can update visible cells through its layout
     * manager.
     */
    public ThumbPreviewAdapter(Context mContext, RecyclerView recyclerView,SelectionListener listener) {
        this.mContext = mContext;
        this.selectionListener = listener;
        this.recyclerView = recyclerView;
    }

    public void setItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setMaxSelectCount(int maxSelectCount){
        this.maxSelectCount = maxSelectCount;
    }


    public void setColumns(int size) {
        this.columns = size;
    }

    /**
     * Returns early when given its own list, since clearing first would empty the source of
     * addAll. A null list leaves the adapter empty. No notify is sent, so the caller must refresh
     * the view.
     */
    public void setItems(ArrayList<GalleryItem> items) {
        // same items
        if (items == this.items) {
            return;
        }

        // reload all
        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    public ThumbViewHolder inflateViewHolder(ViewGroup view, int index) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(GalleryResources.Layout.media_folder_preview_item, view, false);

        ThumbViewHolder holder = new ThumbViewHolder(layout);

        return holder;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectPaths = new ArrayList<String>();

        for(GalleryItem item:selectedItems){
            selectPaths.add(item.filePath);
        }

        return selectPaths;
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the selection.
     */
    public ArrayList<GalleryItem> getSelectedItems() {

        return selectedItems;
    }

    /**
     * A selected item is deselected. Otherwise, in single-select mode, the remembered pick is
     * deselected first and this one remembered, and then the item is selected.
     */
    public void toggleSelection(int pos, View view) {
        if(pos < 0 || pos >= items.size()){
            return;
        }
        GalleryItem item = (GalleryItem) items.get(pos);
        if (item == null || selectedItems == null) {
            return;
        }

        if(selectedItems.contains(item))
        {
            deselectMediaItem(pos, view);
            if (singleSelect)
            {
                selectedView = null;
                selectedPosition = -1;
            }
        }
        else
        {
            if(selectedPosition >= 0 && selectedView != null && singleSelect) {
                deselectMediaItem(selectedPosition, selectedView);
            }
            if (singleSelect)
            {
                selectedPosition = pos;
                selectedView = view;

                Logger.log(TAG, "set current selection position = %d", selectedPosition);
            }
            selectMediaItem(pos, view);
        }
    }

    /**
     * setSelectMode(true) runs first and, when select mode was off, clears the selection, so the
     * first pick starts from an empty list. A repeat select or a full list returns before the cell
     * is touched. The cell is updated only when the view's tag is a ThumbViewHolder, which
     * bindViewHolder puts on the item layout.
     */
    public void selectMediaItem(int pos, View view) {
        setSelectMode(true);
        if(pos < 0 || pos >= items.size()){
            return;
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<GalleryItem>();
        }
        if(selectedItems.size() >= maxSelectCount){
            // failed
            if(selectionListener != null){
                selectionListener.onSelectionLimitReached(getSelectedCount(), pos);
            }
            return;
        }
        else {
            if (!selectedItems.contains(items.get(pos))) {
                selectedItems.add(items.get(pos));
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(getSelectedCount(), pos, SelectionListener.ACTION_ADD);
                    // Checked after onSelectionChanged, so listeners see the new count before the
                    // all-selected signal.
                    if (getSelectedCount() == items.size()) {
                        selectionListener.onSelectAll();
                    }
                }
            } else {
                return;
            }
        }

        if (view == null || !(view.getTag() instanceof ThumbViewHolder)) {
            return;
        }

        ThumbViewHolder viewHolder = (ThumbViewHolder) view.getTag();

        if (viewHolder == null) {
            return;
        }

        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.clickArea.setVisibility(View.VISIBLE);
        viewHolder.maskView.setVisibility(View.VISIBLE);
        viewHolder.checkBox.setChecked(true);

    }

    /**
     * Removes the item and reports ACTION_REMOVE whether or not it was in the list, then unchecks
     * the cell and hides its mask if the view carries its holder.
     */
    public void deselectMediaItem(int pos, View view) {
        if(pos < 0 || pos >= items.size()){
            return;
        }

        if (selectedItems != null) {
            boolean result = selectedItems.remove(items.get(pos));
            Logger.log(TAG, "unselectMediaItem remove item size = %d,result=" + result, selectedItems.size());
        }

        if(selectionListener != null){
            selectionListener.onSelectionChanged(getSelectedCount(), pos, SelectionListener.ACTION_REMOVE);
        }

        if (view == null || !(view.getTag() instanceof ThumbViewHolder)) {
            return;
        }


        ThumbViewHolder viewHolder = (ThumbViewHolder) view.getTag();

        if (viewHolder == null) {
            return;
        }

        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.clickArea.setVisibility(View.VISIBLE);
        viewHolder.maskView.setVisibility(View.GONE);
        viewHolder.checkBox.setChecked(false);
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return (items != null)? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindViewHolder((ThumbViewHolder)viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int index) {
        return inflateViewHolder(view, index);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ThumbViewHolder) holder);
    }

    public int getSelectedCount(){
        return selectedItems.size();
    }

    /**
     * Positions out of range leave the holder unchanged. The holder keeps a copy of the item. Both
     * click handlers look up the position with indexOf on that copy at click time, so they follow
     * removals made after binding and pass -1 if the item is gone.
     */
    public void bindViewHolder(final ThumbViewHolder viewHolder, int pos) {
        if (pos >= items.size() || pos < 0) {
            return;
        }

        GalleryItem item = items.get(pos);
        viewHolder.item = item.copy();

        // In single-select mode the click area gets no listener here.
        if (!singleSelect) {
            viewHolder.clickArea.setOnClickListener(clickListener);
        }
        viewHolder.clickArea.setTag(GalleryResources.Id.media_cbx, viewHolder.checkBox);
        viewHolder.clickArea.setTag(GalleryResources.Id.media_mask, viewHolder.maskView);
        // The holder is tagged on the item layout; that tag is how selectMediaItem,
        // deselectMediaItem and setSelectMode find it from a view.
        viewHolder.itemLayout.setTag(viewHolder);


        viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemLongClick(ThumbPreviewAdapter.this.items.indexOf(viewHolder.item), viewHolder.itemLayout);
                }
                return true;
            }
        });

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(ThumbPreviewAdapter.this.items.indexOf(viewHolder.item), viewHolder.itemLayout);
                }
            }
        });

        viewHolder.videoMaskView.setVisibility(item.getType() == 2 ? View.VISIBLE: View.GONE);

        String displayName = item.getDisplayName();
        String filePath = item.getFilePath();

        // check system thumbnail is same with file path
        boolean useFileThumb = (item.getType() & 2) != 0
            && isSamePath(filePath, displayName) && !item.selected;
        // useFileThumb holds for type bit 2 items whose paths match or are empty until
        // loadThumbnail has run once. That run sets item.selected on the shared item and may store
        // the found path in displayName, so later binds load it through Glide directly. The item
        // tag lets loadThumbnail spot a cell rebound meanwhile.
        viewHolder.thumbView.setTag(GalleryResources.Id.media_thumb, item);
        if (useFileThumb) {
            loadThumbnail(item, viewHolder.thumbView);
        } else if (StringUtils.isNullOrEmpty(displayName) && StringUtils.isNullOrEmpty(filePath)) {
            // Neither path is known, so only the placeholder resource is shown.
            com.bumptech.glide.Glide.with(mContext).load(Integer.valueOf(GalleryResources.Drawable2.pic_thumb_bg)).into(viewHolder.thumbView);
        } else {
            com.bumptech.glide.request.RequestOptions reqOpt = new com.bumptech.glide.request.RequestOptions();
            // displayName is preferred over filePath when set.
            com.bumptech.glide.Glide.with(mContext).load(!StringUtils.isNullOrEmpty(displayName)?displayName:filePath).apply(reqOpt).into(viewHolder.thumbView);
        }

        // Hidden with GONE here, while setSelectMode hides visible cells with INVISIBLE.
        if (!selectMode) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.clickArea.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.clickArea.setVisibility(View.VISIBLE);
        }

        viewHolder.clickArea.setTag(GalleryResources.Id.media_cbx_clickarea, item);

        // Both branches set checkbox and mask, so a recycled cell never keeps a previous item's
        // selection look.
        if (selectedItems.contains(item)) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.maskView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty path on either side counts as matching, so items without a display name still take
     * the lookup route.
     */
    boolean isSamePath(String filepath, String thumbPath) {
        return StringUtils.isNullOrEmpty(thumbPath) || StringUtils.isNullOrEmpty(filepath) || thumbPath.equals(filepath);
    }

    /**
     * Resolves a thumbnail path on an IO thread: by file when the file's flags mark video,
     * otherwise by a query with mediaId. A path whose file does not exist becomes empty, and the
     * main-thread consumer then falls back to the item's filePath.
     */
    void loadThumbnail(final GalleryItem item, final ImageView imageView) {

        if (null == item) {
            Logger.e(TAG, "item is null");
            return;
        }

        Observable.just(item.mediaId).subscribeOn(Schedulers.io())
        .map(new Function<Long, String>() {
            @Override
            public String apply(Long mediaId) throws Exception {
                String storagePath = "";
                // check queryPath. if lookup failed or file not exist, empty it.
                int flags = MediaThumbnails.getFileTypeFlags(item.getFilePath());
                //视频的话，走常规的流程
                if (MediaThumbnails.isVideoFlags(flags)) {
                    storagePath = MediaThumbnails.getVideoThumbPathByFile(item.getFilePath());

                } else {
                    storagePath = MediaThumbnails.queryVideoThumbPath(GalleryContextHolder.getContext(),
                            mediaId);

                }
                File queryFile = new File(storagePath);
                if (!queryFile.exists()) {
                    storagePath = "";
                }
                return storagePath;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(String storagePath) throws Exception {
                if (!StringUtils.isNullOrEmpty(storagePath)) {
                    item.displayName = storagePath;
                }

                // Marks the lookup as done so later binds of this item skip loadThumbnail.
                item.selected = true;

                // A cell rebound to another item while the lookup ran keeps that item's image.
                if (imageView.getTag(GalleryResources.Id.media_thumb) != item) {
                    return;
                }

                // using item display name
                com.bumptech.glide.request.RequestOptions reqOpt = new com.bumptech.glide.request.RequestOptions().placeholder(GalleryResources.Drawable2.pic_thumb_bg).centerCrop();
                com.bumptech.glide.Glide.with(mContext).load(!StringUtils.isNullOrEmpty(storagePath)?storagePath:item.filePath).apply(reqOpt).into(imageView);
            }
        });

    }

    /**
     * Acts only on a real change. The selection is cleared and visible children are updated in
     * place without a notify; cells off screen take the new mode when next bound.
     */
    public void setSelectMode(boolean select) {
        if(selectMode != select) {
            selectMode = select;

            if(selectedItems != null){
                selectedItems.clear();
            }

            for(int i = 0; i < recyclerView.getLayoutManager().getChildCount() ; i ++){
                View view = recyclerView.getLayoutManager().getChildAt(i);

                if (null != view && view.getTag() instanceof ThumbViewHolder) {
                    ThumbViewHolder viewHolder = (ThumbViewHolder) view.getTag();

                    if(viewHolder != null) {
                        viewHolder.checkBox.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
                        viewHolder.clickArea.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
                        viewHolder.maskView.setVisibility(View.INVISIBLE);
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Clears any running animation so a reused cell starts at rest.
     */
    public void recycleViewHolder(ThumbViewHolder viewHolder) {

        super.onViewRecycled(viewHolder);
        if (null != viewHolder.itemView) {
            viewHolder.itemView.clearAnimation();
        }
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {
        public FoursquareRelativeLayout rootView;
        public ImageView thumbView;
        public ImageView videoMaskView;

        public CheckBox checkBox;
        public View clickArea;
        public ImageView maskView;

        public GalleryItem item;
        public View itemLayout;

        public ThumbViewHolder(View view) {
            super(view);

            this.itemLayout = view;

            // assigned view id
            rootView = (FoursquareRelativeLayout) view.findViewById(GalleryResources.Id.root_view);
            thumbView = (ImageView) view.findViewById(GalleryResources.Id.media_thumb);
            videoMaskView = (ImageView) view.findViewById(GalleryResources.Id.video_mask);
            checkBox = (CheckBox) view.findViewById(GalleryResources.Id.media_cbx);
            clickArea = view.findViewById(GalleryResources.Id.media_cbx_clickarea);
            maskView = (ImageView)view.findViewById(GalleryResources.Id.media_mask);
        }

    }



    /**
     * Appends without notifying; passing the adapter's own list or null is ignored.
     */
    public void addItems(ArrayList<GalleryItem> items) {
        if(items == this.items || items ==  null ){
            return;
        }

        this.items.addAll(items);
    }

    /**
     * Notifies removal at the index the item had, then drops it from the selection even if it was
     * not displayed.
     */
    public void removeItem(GalleryItem item){
        // get original position

        int pos = items.indexOf(item);
        if(pos >= 0){
            items.remove(pos);
            notifyItemRemoved(pos);
        }

        if(selectedItems != null) {
            selectedItems.remove(item);
        }
    }

    /**
     * Each item is located in the current list after the earlier removals, so every
     * notifyItemRemoved position matches the adapter's state at that moment.
     */
    public void removeItems(List<GalleryItem> items){
        for(GalleryItem file:items){
            int pos = this.items.indexOf(file);
            if(pos >= 0){
                this.items.remove(pos);
                notifyItemRemoved(pos);
            }
        }

        if(selectedItems != null) {
            selectedItems.removeAll(items);
        }
    }

    /**
     * select all mediaItems
     */
    public void selectAll(){

        if(selectedItems == null){
            selectedItems = new ArrayList<GalleryItem>();
        }

        // Replaces the selection with every item, ignoring maxSelectCount; the full rebind below
        // updates each cell's checkbox and mask.
        selectedItems.clear();
        selectedItems.addAll(items);

        if(selectionListener != null){
            selectionListener.onSelectAll();
        }

        notifyDataSetChanged();
    }

    /**
     * clear all selected mediaItems
     */
    public void clearSelection(){

        if(selectedItems != null) {
            selectedItems.clear();
        }

        if(selectionListener != null){
            selectionListener.onClearAll();
        }

        // Rebinding every cell unchecks them and hides their masks.
        notifyDataSetChanged();
    }

    /**
     * Changes how toggleSelection treats picks and whether binding wires the click area; cells
     * already bound keep their listeners until rebound.
     */
    public void setSingleSelect(boolean singleSelect){
        this.singleSelect = singleSelect;
    }

    private ItemClickListener itemClickListener;
}
