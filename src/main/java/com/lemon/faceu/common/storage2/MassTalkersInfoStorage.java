/*
 * Stores mass-to-talker links in the "masstalkers" table, one row per talker, with caching,
 * updates and deletes all keyed by mass id. Write paths follow the same order as MassInfoStorage:
 * change the database, evict the cache entry for the massid, then notify listeners with event 0, 1
 * or 2. getMassTalkers reads every row for a mass id straight from the database and caches each
 * row as it goes.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MassTalkersInfoStorage extends StringKeyCache {
    static final String TAG = "MassTalkersInfoStorage";
    FaceuDatabaseHelper database;

    @Override
    protected Object copyItem(Object newObj) {
        return copyMassTalkers((MassTalkersInfo) newObj);
    }

    public MassTalkersInfoStorage(FaceuDatabaseHelper database) {
        this.database = database;
    }

    /**
     * Later calls dereference the null helper and throw.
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

    /**
     * Returns false only when insert returns -1; eviction and notification happen either way.
     */
    public boolean insert(MassTalkersInfo info) {
        long row = database.getWritableDatabase().insert("masstalkers", null, info.toContentValues());
        removeCache(info.getMassid());
        notifyListeners(0, info.getMassid(), MassInfo.INVALID_ID);
        return MassInfo.INVALID_ID == row ? false : true;
    }

    /**
     * The lookup and the update match on massid alone. When any row for this mass exists, every
     * row with that massid receives the dirty columns, and no new row is inserted.
     */
    public void save(MassTalkersInfo info) {
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select * from %s where %s=?", "masstalkers",
                MassInfo.COLUMN_MASSID), new String[] { String.valueOf(info.getMassid()) });
        if (cursor.moveToFirst()) {
            int ret =
                    db.update("masstalkers", info.toContentValues(), MassInfo.COLUMN_MASSID + "=" + "?",
                            new String[] { info.getMassid() });
            Logger.i(TAG, "update, masstalkerid: %s, ret: %d", info.getMassid(), ret);
            removeCache(info.getMassid());
            notifyListeners(2, info.getMassid(), info.getDirtyFlags());
            cursor.close();
            return;
        }
        insert(info);
        cursor.close();
    }

    public boolean deleteMassTalkers(String groupId) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Removes every talker row of the mass at once and returns true if at least one row went.
        int ret =
                db.delete("masstalkers", MassTalkersInfo.COLUMN_MASSID + "=" + "?", new String[] { groupId });
        Logger.i(TAG, "delete masstalkers from db, groupid: %s, ret: %d", groupId, ret);

        removeCache(groupId);
        notifyListeners(1, groupId, MassInfo.INVALID_ID);
        return ret != 0;
    }

    /**
     * Queries without consulting the cache first. No matching rows give an empty list. A
     * conversion failure on any row discards the rows read so far and returns null.
     */
    public List<MassTalkersInfo> getMassTalkers(String massId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String sql =
                String.format(Locale.ENGLISH, "select * from %s where %s=?",
                        "masstalkers",
                        MassTalkersInfo.COLUMN_MASSID);
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(massId) });
        List<MassTalkersInfo> list = new ArrayList<>();
        MassTalkersInfo info;
        if (cursor.moveToFirst()) {
            do {
                info = new MassTalkersInfo();
                try {
                    info.fromCursor(cursor);
                    // Each row is cached under its massid, so when a mass has several talkers the
                    // cache ends up holding the last one read.
                    putCache(info.getMassid(), info);
                    Logger.i(TAG, "getMassTalkersInfo, massid:%s, talkerid:%s", info.getMassid(), info.getTalkerid());
                } catch (ConvertException e) {
                    Logger.e(TAG, "get mass talkers info failed, CursorConvertException: " + e.toString());
                    list = null;
                    break;
                }
                list.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    protected MassTalkersInfo copyMassTalkers(MassTalkersInfo info) {
        return new MassTalkersInfo(info);
    }
}
