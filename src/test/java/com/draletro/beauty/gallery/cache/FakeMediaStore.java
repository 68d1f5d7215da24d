/*
 * A ContentProvider registered under the media authority that answers queries from one in-memory
 * SQLite table. install must run first: it creates the table and registers the provider. put then
 * adds rows straight into the static database, which the provider instance reads in query. Only
 * query and delete reach the table; insert, update and getType do nothing.
 */
package com.draletro.beauty.gallery.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store for tests: one files table behind the picture, video and files URIs of
 * MediaStore, filled with the pictures and videos a test puts there.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Shared by the static put and the provider instance Robolectric creates. It is null until
     * install runs, so put before install fails.
     */
    static SQLiteDatabase db;

    public static void install() {
        // A null path gives an in-memory database, so each install starts from an empty table and
        // drops earlier rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "bucket_display_name TEXT, date_added INTEGER, media_type INTEGER)");
        // Robolectric routes content URIs with this authority to an instance of this class.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Writes a small file at dir/name and lists it in album, as a picture (1) or video (3). */
    public static File put(File dir, String name, String album, long dateAdded, int mediaType) throws IOException {
        // The file is created on disk, so code that opens the listed path finds a real three-byte
        // file.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_display_name", album);
        values.put("date_added", dateAdded);
        values.put("media_type", mediaType);
        db.insert("files", null, values);
        return file;
    }

    /**
     * Maps a URI to a row filter by its path. A path with /images/, such as
     * /external/images/media, keeps media_type 1, and one with /video/ keeps 3. Any other path
     * gets null and sees every row.
     */
    static String typeOf(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return "media_type=1";
        } else if (path.contains("/video/")) {
            return "media_type=3";
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        // appendWhere adds the type filter to the WHERE clause alongside the caller's selection,
        // so a row must pass both.
        if (typeOf(uri) != null) {
            builder.appendWhere(typeOf(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is ignored, so a delete through the images URI can also remove matching video
        // rows.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
