/*
 * Reads and writes AudioInfo rows through AudioDbHelper and keeps a LongKeyCache of them keyed by
 * audio id. Lookups put each converted row into the cache. save and deleteById drop the cached
 * entry and then call notifyListeners with a change code, so registered listeners learn of writes.
 * After close the helper is null, so no query method may be called afterwards.
 */
package com.lemon.faceu.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioStorage extends LongKeyCache<AudioInfo> {
    AudioDbHelper dbHelper;
    static final String TAG = "AudioStorage";

    public AudioStorage(AudioDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        this.dbHelper = null;
    }

    /**
     * Registers a listener for changes to one audio id through the inherited listener registry.
     */
    public void addListener5(int audioId, Listener listener) {
        addListener(audioId, listener);
    }

    public void removeListener5(int audioId, Listener listener) {
        removeListener(audioId, listener);
    }

    /**
     * The id is formatted with Locale.ENGLISH so that %d produces ASCII digits. Returns null when
     * no row matches or the row fails to convert, and only a converted row is cached.
     */
    public AudioInfo findById(long id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d",
                AudioDbHelper.TABLE_NAME, AudioInfo.AUDIO_ID, id);

        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        AudioInfo info = null;
        if (c.moveToFirst()) {
            info = new AudioInfo();
            try {
                info.fromCursor(c);
                putCache(info.getId(), info);
            } catch (ConvertException e) {
                Logger.e(TAG, "convert audioInfo failed, " + e.getMessage());
                info = null;
            }
        }

        c.close();
        return info;
    }

    /**
     * Probes for the id first to choose between update and insert. The update sends only the dirty
     * columns of info. The result is true when the update changed a row or the insert did not
     * return -1.
     */
    public boolean save(AudioInfo info) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        String querySql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d",
                AudioInfo.AUDIO_ID, AudioDbHelper.TABLE_NAME, AudioInfo.AUDIO_ID, info.getId());
        Cursor c = sqLiteDatabase.rawQuery(querySql, null);
        boolean bExist = c.moveToFirst();
        c.close();

        boolean ret = false;
        if (bExist) {
            ret = sqLiteDatabase.update(
                    AudioDbHelper.TABLE_NAME,
                    info.toContentValues(),
                    AudioInfo.AUDIO_ID + "=?",
                    new String[]{String.valueOf(info.getId())}) != 0;
        } else {
            ret = -1 != sqLiteDatabase.insert(
                    AudioDbHelper.TABLE_NAME,
                    null,
                    info.toContentValues());
        }

        // Cache removal and notification happen even when the write failed; code 2 follows an
        // update and code 0 an insert.
        removeCache(info.getId());
        if (bExist) {
            notifyListeners(2, info.getId(), -1L);
        } else {
            notifyListeners(0, info.getId(), -1L);
        }
        return ret;
    }

    /**
     * Returns true only when at least one row was removed. It still clears the cache entry and
     * notifies with code 1 when nothing matched.
     */
    public boolean deleteById(int audioId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectRowNum = db.delete(AudioDbHelper.TABLE_NAME,
                AudioInfo.AUDIO_ID + "=?",
                new String[]{
                        String.valueOf(audioId)
                });
        Logger.logFormatted(TAG, "delete audio from db, audio: %s, ret: %d", audioId, affectRowNum);
        removeCache((long)audioId);
        notifyListeners(1, (long)audioId, -1L);
        return affectRowNum != 0;
    }

    /**
     * Rows come sorted by name ascending. A row that fails to convert stops the loop, so the list
     * holds only the rows before it, and each of those is also cached.
     */
    public List<AudioInfo> getAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + AudioDbHelper.TABLE_NAME
                + " order by " + AudioInfo.NAME + " ASC", new String[0]);
        List<AudioInfo> ret = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                AudioInfo toInfo = new AudioInfo();
                try {
                    toInfo.fromCursor(cursor);
                    putCache(toInfo.getId(), toInfo);
                    ret.add(toInfo);
                } catch (ConvertException e) {
                    Logger.e(TAG, "get all audio failed, CursorConvertException: " + e.toString());
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ret;
    }

    /**
     * Cache hook that returns a new AudioInfo built by the copy constructor, whose dirty flags
     * start at 0.
     */
    @Override
    protected AudioInfo copyItem(AudioInfo audioInfo) {
        return new AudioInfo(audioInfo);
    }
}
