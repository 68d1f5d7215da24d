/*
 * Stores video message records in the video_msginfo table behind the inherited LongKeyCache, keyed
 * by video id. The constructor reads the largest stored id once, and nextLocalId hands out ids
 * above it, so inserts get new ids without querying the table. Every write clears the cached entry
 * for its id and then notifies listeners, with 0 for an insert and 2 for an update. Reads check
 * the cache first and fill it from the table on a miss.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class VideoInfoStorage extends LongKeyCache {
    private static final String TAG = "VideoInfoStorage";

    FaceuDatabaseHelper database;
    long maxLocalId = 0;

    public VideoInfoStorage(FaceuDatabaseHelper db) {
        database = db;

        // Runs once per instance; if the query yields no row, maxLocalId stays 0 and the first
        // insert gets id 1.
        String sql = String.format(Locale.ENGLISH,
                "select max(%s) from %s", VideoMsgInfo.VIDEO_ID, "video_msginfo");
        Cursor newSessionCursor = database.getReadableDatabase().rawQuery(sql, null);

        if (newSessionCursor.moveToFirst()) {
            maxLocalId = newSessionCursor.getLong(0);
        }
        newSessionCursor.close();

        Logger.i(TAG, "init video storage, max local id: " + maxLocalId);
    }

    @Override
    protected Object copyItem(Object o) {
        return cloneVideoInfo((VideoMsgInfo) o);
    }

    public void close() {
        database = null;
    }

    public long insertVideoInfo(VideoMsgInfo info) {
        // Overwrites any id the caller set with the next local id; the counter advances even if
        // the insert then fails. Only fields whose setters were called go into the row.
        info.setVideoId(nextLocalId());
        SQLiteDatabase db = database.getWritableDatabase();

        long res = db.insert("video_msginfo", null, info.toContentValues());
        removeCache(info.getVideoId());
        notifyListeners(0, info.getVideoId(), VideoMsgInfo.FLAG_MASK_ALL);
        // Returns the new id, or -1 when SQLiteDatabase.insert reports failure.
        return -1 != res ? info.getVideoId() : -1;
    }

    public boolean updateVideoInfo(long videoId, VideoMsgInfo info) {
        // Setting the id also marks it as changed, so the update rewrites the videoId column with
        // the same value alongside the fields the caller set.
        info.setVideoId(videoId);
        SQLiteDatabase db = database.getWritableDatabase();

        int ret = db.update("video_msginfo", info.toContentValues(), VideoMsgInfo.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)});

        removeCache(videoId);
        notifyListeners(2, videoId, info.getUpdateFlags());

        return 0 != ret;
    }

    public boolean updateCoverPath(long videoId, String coverPath) {
        // A fresh object carries only the id and cover path flags (0x01 | 0x80 = 0x81), so the
        // update touches just those two columns, and listeners receive 0x81.
        VideoMsgInfo info = new VideoMsgInfo();
        info.setVideoId(videoId);
        info.setCoverPath(coverPath);

        SQLiteDatabase db = database.getWritableDatabase();

        int ret = db.update("video_msginfo", info.toContentValues(), VideoMsgInfo.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)});

        removeCache(videoId);
        notifyListeners(2, videoId, info.getUpdateFlags());

        return 0 != ret;
    }

    public boolean updateVideoPath(long videoId, String videoPath) {
        VideoMsgInfo info = new VideoMsgInfo();
        info.setVideoId(videoId);
        info.setVideoPath(videoPath);

        SQLiteDatabase db = database.getWritableDatabase();

        int ret = db.update("video_msginfo", info.toContentValues(), VideoMsgInfo.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)});

        removeCache(videoId);
        notifyListeners(2, videoId, info.getUpdateFlags());

        return 0 != ret;
    }

    public VideoMsgInfo getVideoInfo(long videoId) {
        VideoMsgInfo info = (VideoMsgInfo) getCache(videoId);
        if (null != info) {
            return info;
        }

        // The id is formatted with %d under Locale.ENGLISH, so the SQL always gets ASCII digits.
        String sql = String.format(Locale.ENGLISH, "select * from %s where %s=%d",
                "video_msginfo", VideoMsgInfo.VIDEO_ID, videoId);

        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            info = new VideoMsgInfo();
            try {
                info.fromCursor(cursor);
                putCache(videoId, info);
            }
            catch (ConvertException e) {
                Logger.e(TAG, "getVideoInfo failed, " + e.getMessage());
                info = null;
            }
        }

        cursor.close();
        return info;
    }

    /**
     * Synchronized so that two threads inserting at once never receive the same id; with
     * maxLocalId at 41, the next two calls return 42 and 43.
     */
    synchronized long nextLocalId() {
        ++maxLocalId;
        return maxLocalId;
    }

    protected VideoMsgInfo cloneVideoInfo(VideoMsgInfo src) {
        return new VideoMsgInfo(src);
    }
}
