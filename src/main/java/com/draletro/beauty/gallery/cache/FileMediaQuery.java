/*
 * Lists pictures and videos from MediaStore's files table in one query, narrowing
 * VideoMediaQuery's clauses to those two media types.
 */
package com.draletro.beauty.gallery.cache;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Pictures and videos together, from MediaStore's files table, grouped by album.
 */
public class FileMediaQuery extends VideoMediaQuery {
    /**
     * In MediaStore, media_type 1 is an image and 3 is a video; other rows of the files table fail
     * this test.
     */
    static final String MEDIA_FILTER = "(media_type=1 OR media_type=3)";

    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"_id", "_data", "bucket_display_name", "count(*)", "date_added", "media_type"};
    }

    @Override
    protected String[] getItemProjection() {
        return new String[]{"_id", "_data", "date_added", "media_type"};
    }

    @Override
    protected int getItemType(Cursor cursor) {
        // Video rows (3) become GalleryItem type 2, and all other rows become type 1.
        return cursor.getInt(cursor.getColumnIndex("media_type")) == 3 ? 2 : 1;
    }

    @Override
    protected String getAlbumSelection(String albumName) {
        String album = super.getAlbumSelection(albumName);
        // A null album clause leaves just the media filter.
        return album == null ? MEDIA_FILTER : MEDIA_FILTER + " AND " + album;
    }

    @Override
    protected String getSelection() {
        return MEDIA_FILTER + " AND " + super.getSelection();
    }

    @Override
    protected int getType() {
        // 3 covers both the picture (1) and video (2) bits.
        return 3;
    }
}
