package com.draletro.beauty.gallery.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * A GalleryDataSource over one MediaStore table. Subclasses name the table, the columns and the
 * clauses; album rows carry id, path, album name, item count and date in that order.
 */
public abstract class BaseMediaQuery implements GalleryDataSource {
    static final String TAG = "BaseMediaQuery";

    protected abstract Uri getContentUri();

    protected abstract Uri getThumbnailContentUri();

    protected abstract String[] getProjection();

    protected abstract String getThumbnailSelection(String mediaId);

    protected abstract String[] getThumbnailProjection();

    protected abstract String getAlbumSelection(String albumName);

    protected abstract String getSortOrder();

    protected abstract String getBucketColumn();

    protected abstract String getData();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected abstract int getType();

    /** Columns of an item row: id, path and date. */
    protected String[] getItemProjection() {
        return new String[]{"_id", getData(), "date_added"};
    }

    /** The GalleryItem type of a row: 1 for a picture, 2 for a video. */
    protected int getItemType(Cursor cursor) {
        return getType();
    }

    /**
     * GalleryContextHolder must hold a context before any query runs.
     */
    ContentResolver getResolver() {
        return GalleryContextHolder.getContext().getContentResolver();
    }

    GalleryItems.GalleryItem readItem(Cursor cursor) {
        GalleryItems.GalleryItem item = GalleryItems.GalleryItem.create(getItemType(cursor),
                cursor.getLong(0), cursor.getString(1), null);
        // date_added is looked up by name, so it may sit anywhere in the projection. The value is
        // kept in dateModified.
        item.dateModified = cursor.getLong(cursor.getColumnIndex("date_added"));
        return item;
    }

    /**
     * One node per album, keyed by album name, positioned at its item count and covered by the row
     * the grouped query returns for it.
     */
    @Override
    public ArrayList<GalleryItems.ItemNode> queryAlbums(OnFilterCallback callback) {
        ArrayList<GalleryItems.ItemNode> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            // If the query throws, the albums read before the failure are kept (possibly none),
            // and the callback still receives them.
            cursor = getResolver().query(getContentUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
            while (cursor != null && cursor.moveToNext()) {
                // Columns 2 and 3 are the album name and count(*), following the order of
                // getProjection.
                GalleryItems.ItemNode node = new GalleryItems.ItemNode(cursor.getString(2), cursor.getInt(3));
                node.setItem(readItem(cursor));
                albums.add(node);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query albums error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onFilter(albums, true);
        }
        return albums;
    }

    /**
     * The items of albumName (all albums when null), newest first, whose type matches the mask.
     */
    @Override
    public ArrayList<GalleryItems.GalleryItem> queryItems(String albumName, int mask, OnItemsCallback callback) {
        ArrayList<GalleryItems.GalleryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No selection arguments are passed, so getAlbumSelection must build the album name
            // into the clause itself.
            cursor = getResolver().query(getContentUri(), getItemProjection(), getAlbumSelection(albumName), null, getSortOrder());
            while (cursor != null && cursor.moveToNext()) {
                GalleryItems.GalleryItem item = readItem(cursor);
                // The mask is a set of bit flags, 1 for picture and 2 for video. For example, mask
                // 3 keeps both types, mask 2 keeps only videos, and mask 0 keeps nothing.
                if ((item.getType() & mask) != 0) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "query items error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onItems(items);
        }
        return items;
    }

    /** Removes the item's row and its file. */
    @Override
    public void saveItem(GalleryItems.GalleryItem item) {
        if (item == null) {
            return;
        }
        try {
            // The row is removed first, and the file is deleted even if removing the row fails.
            getResolver().delete(getContentUri(), "_id=?", new String[]{String.valueOf(item.mediaId)});
        } catch (Exception e) {
            Logger.e(TAG, "delete media row error", e);
        }
        IOUtil.deleteFileByPath(item.getFilePath());
    }

    /** The newest item of any album whose type matches the mask and whose file exists. */
    @Override
    public GalleryItems.GalleryItem getItemById(int mask) {
        // Walks the whole list in getSortOrder's order and skips entries whose file is gone.
        // Returns null when none is left.
        for (GalleryItems.GalleryItem item : queryItems(null, mask, null)) {
            if (IOUtil.fileExists(item.getFilePath())) {
                return item;
            }
        }
        return null;
    }
}
