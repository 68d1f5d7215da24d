/*
 * Stores album photos as PhotoInfo rows in a SQLite table and keeps loaded rows in the
 * LongKeyCache it extends, keyed by local id. This object hands out local ids: the constructor
 * reads the table's largest local id, and nextLocalId counts up from it, so each insert through
 * savePhoto or insertPhotos gets a new one. savePhoto, deletePhotos and markDeleted tell
 * registered listeners through notifyListeners. Most queries that load rows also put them in the
 * cache; getAllPhotos does not.
 */
package com.lemon.faceu.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PhotoAlbumStorage extends LongKeyCache {
    PhotoAlbumDbHelper dbHelper;
    /**
     * The highest local id handed out so far; it starts at the table's maximum and only grows.
     */
    long maxLocalId = 0;
    static final String TAG = "PhotoAlbumStorage";

    public PhotoAlbumStorage(PhotoAlbumDbHelper dbHelper) {
        this.dbHelper = dbHelper;

        SQLiteDatabase db = null;
        try {
            // If the database can't be opened, the constructor returns early with maxLocalId still
            // 0, so new local ids start at 1.
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();

            Logger.i(TAG, " PhotoAlbumStorage exception, msg : " + e.getMessage());
            return;
        }

        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select max(%s) from %s", PhotoInfo.COLUMN_LOCAL_ID, PhotoAlbumDbHelper.TABLE_NAME), null);
        if (cursor.moveToFirst()) {
            // On an empty table max() yields SQL NULL rather than no row, so a row is still read
            // here.
            maxLocalId = cursor.getLong(0);
        }

        cursor.close();
        Logger.i(TAG, "init photo storage, max local id: " + maxLocalId);
    }

    public void close() {
        // Only drops this object's reference; the helper itself is not closed here.
        this.dbHelper = null;
    }

    public void addObserver(int flag, LongKeyCache.Listener l) {
        addListener(flag, l);
    }

    public void removeObserver(int flag, LongKeyCache.Listener l) {
        removeListener(flag, l);
    }

    public PhotoInfo getPhoto(long localId) {
        // A cache hit returns without touching the database.
        PhotoInfo v = (PhotoInfo)getCache(localId);
        if (null != v) {
            return v;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", PhotoAlbumDbHelper.TABLE_NAME,
                                        PhotoInfo.COLUMN_LOCAL_ID, localId), null);
        // No matching row, or a row that fails to convert, gives null; only a converted row is
        // cached.
        if (cursor.moveToFirst()) {
            v = new PhotoInfo();
            try {
                v.loadFromCursor(cursor);
                putCache(v.getLocalId(), v);
            } catch (ConvertException e) {
                Logger.e(TAG, "convert failed, " + e.getMessage());
                v = null;
            }
        }

        cursor.close();
        return v;
    }

    public boolean savePhoto(PhotoInfo photoInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Replaces any local id the caller set, before the insert, so the id is used up even if
        // the insert fails.
        photoInfo.setLocalId(nextLocalId());

        // insert returns -1 on failure, so ret is true only when a row was written.
        boolean ret = -1 != db.insert(PhotoAlbumDbHelper.TABLE_NAME, null, photoInfo.toContentValues());

        if (ret) {
            // Drops any stale cache entry under the new id, then notifies listeners with (0, local
            // id, -1).
            removeCache(photoInfo.getLocalId());
            notifyListeners(0, photoInfo.getLocalId(), -1);
        }
        return ret;
    }

    public void insertPhotos(List<PhotoInfo> photoInfoList) {
        if (null == photoInfoList || 0 == photoInfoList.size()) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction covers the batch: an exception leaves it unmarked, so endTransaction
        // rolls back every insert, while a single insert that returns -1 does not stop the loop.
        // No listener is notified.
        db.beginTransaction();
        try {
            for (PhotoInfo photoInfo : photoInfoList) {
                photoInfo.setLocalId(nextLocalId());
                db.insert(PhotoAlbumDbHelper.TABLE_NAME, null, photoInfo.toContentValues());
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG,"update photo info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public void deletePhotos(List<PhotoInfo> photoInfoList) {
        // Rows are deleted by their id column, not by local id, and an id that appears twice in
        // the list is deleted once.
        HashSet<Integer> idSet = new HashSet<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PhotoInfo photoInfo : photoInfoList) {
                if (!idSet.contains(photoInfo.getId())) {
                    idSet.add(photoInfo.getId());
                    db.delete(PhotoAlbumDbHelper.TABLE_NAME, "id=?",
                            new String[]{String.valueOf(photoInfo.getId())});
                }
            }
            db.setTransactionSuccessful();
            // Runs only when every delete finished without an exception, just before
            // endTransaction commits.
            notifyListeners(1,0,-1);
        } catch (Exception e) {
            Logger.i(TAG,"delete photo info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public void markDeleted(List<Integer> deletedIds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer id : deletedIds) {
                // The update writes whatever toContentValues yields for a fresh PhotoInfo on which
                // only setIsDelete(1) was called, to every row with that id.
                PhotoInfo info = new PhotoInfo();
                info.setIsDelete(1);
                db.update(PhotoAlbumDbHelper.TABLE_NAME, info.toContentValues(), "id=?",
                        new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();

            notifyListeners(1, 0, -1);
        } catch (Exception e) {
            Logger.i(TAG,"remark photo delete error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public List<PhotoInfo> getFaceAlbumPhotos() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only face rows not marked deleted, newest save time first; each loaded row is cached,
        // and a row that fails to convert ends the scan, keeping the rows read so far.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d AND %s=%d ORDER BY %s DESC",
                PhotoAlbumDbHelper.TABLE_NAME, PhotoInfo.COLUMN_HAVE_FACE, 1, PhotoInfo.COLUMN_IS_DELETE, 0, PhotoInfo.COLUMN_SAVE_TIME), null);

        List<PhotoInfo> ret = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                PhotoInfo v = new PhotoInfo();
                try{
                    v.loadFromCursor(cursor);
                    putCache(v.getLocalId(), v);
                    ret.add(v);
                }catch (ConvertException e) {
                    Logger.e(TAG, "get all photo failed, CursorConvertException: " + e.toString());
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return ret;
    }

    /**
     * Every row of the album, in no set order. A row that fails to convert ends the scan.
     */
    public List<PhotoInfo> getAllPhotos() {
        // Unlike the other scans, this one does not put rows into the cache.
        Cursor cursor = dbHelper.getWritableDatabase().query(PhotoAlbumDbHelper.TABLE_NAME, null, null, null, null, null, null);
        List<PhotoInfo> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            PhotoInfo v = new PhotoInfo();
            try {
                v.loadFromCursor(cursor);
                ret.add(v);
            } catch (ConvertException e) {
                Logger.e(TAG, "get all photo failed, CursorConvertException: " + e.toString());
                break;
            }
        }
        cursor.close();
        return ret;
    }

    public List<PhotoInfo> getDeletedPhotos() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only rows marked deleted, in no set order; as in the face query, a failed conversion
        // ends the scan.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d",
                PhotoAlbumDbHelper.TABLE_NAME, PhotoInfo.COLUMN_IS_DELETE, 1), null);

        List<PhotoInfo> ret = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                PhotoInfo v = new PhotoInfo();
                try{
                    v.loadFromCursor(cursor);
                    putCache(v.getLocalId(), v);
                    ret.add(v);
                }catch (ConvertException e) {
                    Logger.e(TAG, "get all photo failed, CursorConvertException: " + e.toString());
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return ret;
    }

    public HashSet<Integer> getAllPhotoIds() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Covers every row, deleted or not; the set holds each id once even when rows share it,
        // and every loaded row is cached.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", PhotoAlbumDbHelper.TABLE_NAME), null);

        HashSet<Integer> ret = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                PhotoInfo v = new PhotoInfo();
                try{
                    v.loadFromCursor(cursor);
                    putCache(v.getLocalId(), v);
                    ret.add(v.getId());
                }catch (ConvertException e) {
                    Logger.e(TAG, "get all photo failed, CursorConvertException: " + e.toString());
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return ret;
    }

    public long getEarliestFaceSaveTime() {
        // Counts face rows whether or not they are marked deleted; min() always returns one row,
        // so the value comes from getLong even when no face row exists.
        String sql = String.format(Locale.ENGLISH, "SELECT min(%s) FROM (SELECT %s FROM %s WHERE %s=%d)", PhotoInfo.COLUMN_SAVE_TIME,
                PhotoInfo.COLUMN_SAVE_TIME,    PhotoAlbumDbHelper.TABLE_NAME, PhotoInfo.COLUMN_HAVE_FACE, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        long value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getLong(0);
        }

        cursor.close();
        return value;
    }

    synchronized long nextLocalId() {
        // Pre-increment: with a maximum of 41, the next calls return 42, then 43; synchronized
        // keeps concurrent inserts from getting the same id.
        return ++maxLocalId;
    }

    @Override
    protected Object copyItem(Object entity) {
        // Gives the cache a new PhotoInfo made by the copy constructor rather than the stored
        // object itself.
        return copy((PhotoInfo)entity);
    }

    protected PhotoInfo copy(PhotoInfo value) {
        return new PhotoInfo(value);
    }
}
