/*
 * Lists pictures from MediaStore's images table, reusing VideoMediaQuery for everything except the
 * tables, the thumbnail clause and the type.
 */
package com.draletro.beauty.gallery.cache;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The pictures of MediaStore, grouped by album.
 */
public class SystemMediaQuery extends VideoMediaQuery {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Uri getThumbnailContentUri() {
        return MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getThumbnailSelection(String mediaId) {
        // Matches the thumbnail rows of one picture by its id.
        return "image_id=\"" + mediaId + "\"";
    }

    @Override
    protected int getType() {
        // 1 is the picture item type.
        return 1;
    }
}
