/*
 * Configures BaseMediaQuery's MediaStore queries for videos. It supplies the external video and
 * thumbnail content URIs, the columns to read, the selections for one album or for a thumbnail by
 * video id, newest-first ordering, and the type value 2. count(*) in the album projection,
 * combined with the GROUP BY that getSelection appends, yields one count per bucket_display_name.
 */
package com.draletro.beauty.gallery.cache;

import android.net.Uri;
import android.provider.MediaStore;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;

public class VideoMediaQuery extends BaseMediaQuery {
    static final String TAG = "VideoQuery";

    @Override
    public ArrayList<GalleryItems.ItemNode> queryAlbums(GalleryDataSource.OnFilterCallback onFilterCallback) {
        return super.queryAlbums(onFilterCallback);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Uri getThumbnailContentUri() {
        return MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"_id", "_data", "bucket_display_name", "count(*)", "date_added"};
    }

    @Override
    protected String getThumbnailSelection(String mediaId) {
        return "video_id=\"" + mediaId + "\"";
    }

    @Override
    protected String[] getThumbnailProjection() {
        return new String[]{"_id", "_data", "date_added"};
    }

    /**
     * A null or empty name gives a null selection, which matches every row. Otherwise quotes
     * inside the name are doubled so it stays one quoted literal: My "Trip" becomes
     * bucket_display_name="My ""Trip""".
     */
    @Override
    protected String getAlbumSelection(String albumName) {
        if (StringUtils.isNullOrEmpty(albumName)) {
            Logger.w(TAG, "get media item selection, but album name is null, do select all");
            return null;
        }
        return "bucket_display_name=\"" + albumName.replace("\"", "\"\"") + "\"";
    }

    @Override
    protected String getSortOrder() {
        return "date_added desc";
    }

    @Override
    protected String getBucketColumn() {
        return "bucket_display_name";
    }

    @Override
    protected String getData() {
        return "_data";
    }

    // Closes the WHERE clause early so the query is grouped by album.
    @Override
    protected String getSelection() {
        return "0==0) GROUP BY (bucket_display_name";
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    /**
     * This is the type value that GalleryBitmapCache's decodeObservable checks before fitting a
     * bitmap to the screen.
     */
    @Override
    protected int getType() {
        return 2;
    }
}
