/*
 * Reads and writes MassInfo rows in the "mass" table through a FaceuDatabaseHelper, with a cache
 * keyed by massid in front of lookups. insert, save and deleteMass each change the database, drop
 * the cached entry for that massid, then notify listeners with an event code: 0 insert, 1 delete,
 * 2 update. getMassInfo refills the cache on a miss, so the first read after a write goes back to
 * the database.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class MassInfoStorage extends StringKeyCache {
    static final String TAG = "MassInfoStorage";

    FaceuDatabaseHelper database;

    @Override
    protected Object copyItem(Object newObj) {
        return copyMassInfo((MassInfo) newObj);
    }

    public MassInfoStorage(FaceuDatabaseHelper database) {
        this.database = database;
    }

    /**
     * Every other method dereferences the helper, so calling one after close throws a
     * NullPointerException.
     */
    public void close() {
        this.database = null;
    }

    public void registerListener(int event, Listener listener) {
        addListener(event, listener);
    }

    public void unregisterListener(int event, Listener listener) {
        removeListener(event, listener);
    }

    public String getKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(MiscUtil.getCurrentTimeMillis());
        sb.append("@mass");
        return sb.toString();
    }

    /**
     * Only the dirty columns are inserted. The cache entry is evicted and listeners are told even
     * when the insert fails; the result is false only when insert returns -1.
     */
    public boolean insert(MassInfo info) {
        long row = database.getWritableDatabase().insert("mass", null, info.toContentValues());
        removeCache(info.getMassid());
        notifyListeners(0, info.getMassid(), MassInfo.INVALID_ID);
        return MassInfo.INVALID_ID == row ? false : true;
    }

    public void save(MassInfo info) {
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select * from %s where %s=?", "mass",
                MassInfo.COLUMN_MASSID), new String[] { String.valueOf(info.getMassid()) });
        // An existing row is updated in place with the dirty columns, and listeners get the dirty
        // mask. Otherwise control falls through to insert, which reports event 0 instead of 2.
        if (cursor.moveToFirst()) {
            int ret =
                    db.update("mass", info.toContentValues(), MassInfo.COLUMN_MASSID + "=" + "?",
                            new String[] { info.getMassid() });
            Logger.i(TAG, "update, massid: %s, ret: %d", info.getMassid(), ret);
            removeCache(info.getMassid());
            notifyListeners(2, info.getMassid(), info.getDirtyFlags());
            cursor.close();
            return;
        }
        insert(info);
        cursor.close();
    }

    public boolean deleteMass(String groupId) {
        SQLiteDatabase db = database.getWritableDatabase();
        int ret = db.delete("mass", MassInfo.COLUMN_MASSID + "=" + "?", new String[] { groupId });
        Logger.i(TAG, "delete mass from db, massid: %s, ret: %d", groupId, ret);

        // Eviction and notification happen even when no row matched; the result is true only if at
        // least one row was removed.
        removeCache(groupId);
        notifyListeners(1, groupId, MassInfo.INVALID_ID);
        return ret != 0;
    }

    public MassInfo getMassInfo(String groupId) {
        MassInfo info = (MassInfo) getCache(groupId);
        if (info != null) {
            return info;
        }

        // On a cache miss, the first row matching groupId is converted and cached under groupId.
        // No row, or a failed conversion, returns null and caches nothing.
        SQLiteDatabase db = database.getWritableDatabase();
        String sql = "select * from mass where massid =? ";
        Cursor cursor = db.rawQuery(sql, new String[] { groupId });

        if (cursor.moveToFirst()) {
            info = new MassInfo();
            try {
                info.fromCursor(cursor);
                putCache(groupId, info);
            } catch (ConvertException e) {
                Logger.e(TAG, "getMassInfo, CursorConvertException:" + e.toString());
                info = null;
            }
        }
        cursor.close();

        return info;
    }

    protected MassInfo copyMassInfo(MassInfo massinfo) {
        return new MassInfo(massinfo);
    }
}
