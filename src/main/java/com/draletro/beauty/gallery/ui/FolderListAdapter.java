/*
 * Adapts folder nodes for a folder picker list, with a synthetic "all" row at position 0 and
 * folder i at row i + 1. setFolders sums each node's position field as the media count, replaces
 * video items' displayName with a thumbnail path, and picks the most recently modified item as the
 * cover of the all row. getView binds thumbnails with Glide, and the selected path decides which
 * row's container is enabled. onMediaDeleted lowers the counts and redraws the list.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.GalleryContextHolder;
import com.draletro.beauty.gallery.cache.MediaThumbnails;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.GalleryItems.ItemNode;
import com.draletro.beauty.gallery.cache.GalleryItems.RemoteItem;

import java.io.File;
import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
    static final String TAG = "FolderListAdapter";

    /**
     * Each node's position field holds its media count, and its key is both the row label and the
     * value matched against paths.
     */
    ArrayList<ItemNode> folders;

    Context mContext;


    /**
     * Stored from the constructor; getView takes the all-row label from ThreadHub's media type
     * instead.
     */
    int mediaType;

    static final int POSITION_ALL = 0;
    /**
     * Synthetic row 0. It starts with an empty RemoteItem and takes the newest folder item as its
     * cover in setFolders.
     */
    ItemNode allFolderItem;
    /**
     * Sum of folder counts, reset on every setFolders call and decremented on each deletion.
     */
    int totalCount = 0;
    /**
     * Never null, because setSelectedPath maps null to an empty string, which selects the all row.
     */
    String selectedPath = "";

    int smallPadding = 0;

    public FolderListAdapter(Context context, int mediaType) {
        mContext = context;
        this.folders = new ArrayList<>();
        this.mediaType = mediaType;
        this.allFolderItem = new ItemNode("", 0);
        this.allFolderItem.setItem(new RemoteItem());
        smallPadding = context.getResources().getDimensionPixelSize(GalleryResources.Dimen.SmallPadding);
    }

    public void setFolders(ArrayList<ItemNode> folders) {
        this.folders = folders;
        totalCount = 0;
        // The scan is skipped when the list is null, empty or its first node has no item; then the
        // count stays 0 and the all row keeps its previous cover.
        if (null != this.folders && !this.folders.isEmpty() && this.folders.get(0).getItem() != null) {
            ItemNode topItem = null;
            for (int i = 0; i < this.folders.size(); i++) {
                ItemNode newNode = this.folders.get(i);
                // Added before the null-item check, so nodes without an item still add to
                // totalCount.
                totalCount += newNode.position;
                if (newNode.getItem()== null) continue;
                // Types 2 and 3 get a looked-up video thumbnail. An existing file replaces
                // displayName, a missing file clears it, and an empty lookup leaves it unchanged.
                if (newNode.getItem().getType() == 2 || newNode.getItem().getType() == 3) {
                    String thumb = MediaThumbnails.queryVideoThumbPath(GalleryContextHolder.getContext(),
                            newNode.getItem().mediaId);

                    if (!com.lemon.faceu.sdk.utils.StringUtils.isEmpty(thumb)) {
                        File thumbFile = new File(thumb);
                        newNode.getItem().displayName = thumbFile.exists() ? thumb:"";
                    }
                }

                // Strict less-than keeps the first node on ties: dates 5, 9, 9 choose the second
                // node.
                if (null == topItem || topItem.getItem().dateModified < newNode.getItem().dateModified) {
                    topItem = newNode;
                }
            }

            if (null != topItem) {
                this.allFolderItem.setItem(topItem.getItem());
            }
        }
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = com.lemon.faceu.sdk.utils.StringUtils.nullToEmpty(selectedPath);
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public int getSelectedPosition() {
        String selectPath = getSelectedPath();

        // The returned index is offset by one for the all row. With folders [A, B] and B selected
        // the result is 2; no match or an empty path gives 0.
        if (com.lemon.faceu.sdk.utils.StringUtils.isEmpty(selectPath) || com.lemon.faceu.sdk.utils.StringUtils.isEmptyList(folders)) {
            return POSITION_ALL;
        }
        for (int i = 0; i < folders.size(); ++i) {
            ItemNode item = folders.get(i);
            if (null != item && !com.lemon.faceu.sdk.utils.StringUtils.isEmpty(item.key) && item.key.equals(selectPath)) {
                return i + 1;
            }
        }
        return POSITION_ALL;
    }

    @Override
    public Object getItem(int position) {
        return getFolderItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return folders.size() + 1;
    }

    /**
     * With three folders, 0 gives the all node, 1 to 3 give folders 0 to 2, and 4 or a negative
     * index gives null.
     */
    public ItemNode getFolderItem(int position) {
        if (position == POSITION_ALL) {
            return allFolderItem;
        } else if (position >= 1 && folders.size() >= position) {
            return folders.get(position - 1);
        } else {
            return null;
        }
    }

    /**
     * Matches only against folder keys, never the all row; an empty path returns null.
     */
    public ItemNode findFolderByPath(String path) {
        if (null == allFolderItem || com.lemon.faceu.sdk.utils.StringUtils.isEmpty(path)) {
            return null;
        }
        for (ItemNode folder : folders) {
            if (!com.lemon.faceu.sdk.utils.StringUtils.isEmpty(folder.key) && folder.key.equals(path)) {
                return folder;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemNode folderItem = getFolderItem(position);

        FolderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(
                    GalleryResources.Layout.medial_folder_item, parent, false);

            holder = new FolderViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(GalleryResources.Id.folder_thumb);
            holder.nameView = (TextView) convertView.findViewById(GalleryResources.Id.folder_name);
            holder.videoMask = (ImageView) convertView.findViewById(GalleryResources.Id.video_mask);
            holder.countView = (TextView) convertView.findViewById(GalleryResources.Id.folder_count);
            holder.selectedView = (ImageView) convertView.findViewById(GalleryResources.Id.folder_selected_iv);
            holder.folderContainer = (ViewGroup) convertView.findViewById(GalleryResources.Id.container_folder_list);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // Only the selected row's container is enabled. getSelectedPosition scans every folder, so
        // each bound row costs a pass over the list.
        holder.folderContainer.setEnabled(getSelectedPosition() == position);

        String path = folderItem.getItem().getFilePath();
        String disPlayName = folderItem.getDisplayName();
        int type = folderItem.getItem().getType();
        // The all row prefers displayName, the thumbnail path set in setFolders, over the item's
        // file path, and hides the count. Its label follows the global worker media type: 1 for
        // pictures, 3 for pictures and video, anything else for video.
        if (position == POSITION_ALL) {

            if (!com.lemon.faceu.sdk.utils.StringUtils.isEmpty(disPlayName)){
                path = disPlayName;
            }
            com.bumptech.glide.request.RequestOptions placeholderOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(GalleryResources.Drawable2.pic_thumb_bg)
                    .centerCrop();
            com.bumptech.glide.Glide.with(mContext).load(path).apply(placeholderOptions).into(holder.thumbView);
            if (1 == ThreadHub.getWorkers().getMediaType()) {
                holder.nameView.setText(GalleryResources.Strings.gallery_all_pic);
            }else if (3 == ThreadHub.getWorkers().getMediaType()){
                holder.nameView.setText(GalleryResources.Strings.gallery_all_pic_and_video);
            }else{
                holder.nameView.setText(GalleryResources.Strings.gallery_all_video);
            }

            holder.thumbView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.GONE);

        } else {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(folderItem.key);
            holder.countView.setVisibility(View.VISIBLE);
            // The count shown is the node's position field, which onMediaDeleted decrements.
            holder.countView.setText(String.valueOf(folderItem.position));
            // Only type 2 shows the video mask.
            holder.videoMask.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

            // Reset before loading because the row view may be recycled from another folder.
            holder.thumbView.setImageResource(GalleryResources.Drawable2.ic_loading);

            // With neither a path nor a displayName, the thumbnail and name are hidden. Otherwise
            // Glide loads displayName when present and the file path when not.
            if (com.lemon.faceu.sdk.utils.StringUtils.isEmpty(path) && com.lemon.faceu.sdk.utils.StringUtils.isEmpty(disPlayName)) {
                Logger.e(TAG, "get folder failed");
                holder.thumbView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
            } else {
                com.bumptech.glide.request.RequestOptions placeholderOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(GalleryResources.Drawable2.pic_thumb_bg)
                        .centerCrop();
                com.bumptech.glide.Glide.with(mContext).load(com.lemon.faceu.sdk.utils.StringUtils.isEmpty(disPlayName) ? path : disPlayName).apply(placeholderOptions).into(holder.thumbView);
            }

        }

        return convertView;
    }

    public void onMediaDeleted(String filePath, GalleryItem galleryItem) {
        // totalCount drops even when no folder matches. A folder's count drops only when filePath
        // equals its key, and the list is redrawn either way.
        totalCount--;
        ItemNode folderNode = findFolderByPath(filePath);
        if (null != folderNode) {
            folderNode.position--;
        }
        notifyDataSetChanged();
    }

    static class FolderViewHolder {
        public ViewGroup folderContainer;
        public ImageView thumbView;
        public TextView nameView;
        public ImageView videoMask;
        public TextView countView;
        public ImageView selectedView;
    }
}
