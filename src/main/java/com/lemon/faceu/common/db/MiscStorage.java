/*
 * Reads and writes effect rows in the inter_effects SQLite table through a DatabaseHelper, with
 * the LongKeyCache it extends holding EffectInfo objects by id. Single-id and multi-id reads fill
 * the cache, and the other reads bypass it. Updates, saves and use-record resets drop the affected
 * entry so the next read reloads it, while inserts and the downloading reset leave the cache
 * alone. Batch writes each run in one transaction, and only saveEffectInfo notifies listeners.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Effect rows in the inter_effects table, with a LongKeyCache keyed by effect id in front of the
 * reads.
 */
public class MiscStorage extends LongKeyCache implements EffectStore {
    /**
     * Nulled by close(); every database method dereferences it without a check.
     */
    DatabaseHelper dbHelper;
    static final String TAG = "InterEffectStorage";

    /**
     * The helper is only stored; no database is opened until a method needs one.
     */
    public MiscStorage(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void close() {
        // After this, any call that reaches the database throws NullPointerException.
        this.dbHelper = null;
    }

    @Override
    public void addObserver(int flag, LongKeyCache.Listener l) {
        // Listeners live in LongKeyCache; saveEffectInfo is the only method here that notifies
        // them.
        addListener(flag, l);
    }

    @Override
    public void removeObserver(int flag, LongKeyCache.Listener l) {
        removeListener(flag, l);
    }

    /**
     * Checks the cache first, then loads one row by id. Returns null when no row matches or the
     * row cannot be converted. Only a converted row is cached.
     */
    @Override
    public EffectInfo getEffectInfo(long id) {
        EffectInfo v = (EffectInfo)getCache(id);
        if (null != v) {
            return v;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Locale.ENGLISH keeps %d as ASCII digits in the SQL, whatever the device locale.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", "inter_effects", "id", id), null);
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            v = new EffectInfo();
            try {
                v.fromCursor(cursor);
                // Cached under the id read back from the row, which equals the queried id.
                putCache(v.getId(), v);
            } catch (ConvertException e) {
                Logger.e(TAG, "convert failed, " + e.getMessage());
                // A conversion failure returns null, the same as a missing row, and leaves the
                // cache unchanged.
                v = null;
            }
        }
        cursor.close();
        return v;
    }

    /**
     * For ids {3, 5, 9} the query is "SELECT * FROM inter_effects WHERE id IN (3,5,9)". Ids with
     * no row are absent from the map, and rows that fail to convert are skipped. Every converted
     * row is also cached.
     */
    @Override
    public HashMap<Integer, EffectInfo> getEffectInfoMap(long[] ids) {
        HashMap<Integer, EffectInfo> result = new HashMap<>();
        // Returns before querying because an empty IN list would not be valid SQL.
        if (0 == ids.length) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append("inter_effects");
        sb.append(" WHERE id IN");

        // For a single id such as {7}, the first and last iteration coincide, giving " (7)". The
        // ids go into the SQL as plain numbers.
        for (int i = 0; i < ids.length; ++i) {
            if (i == 0) {
                sb.append(" (");
            }
            sb.append(ids[i]);
            // Every id but the last is followed by a comma, and the last one closes the list.
            if (i != ids.length - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
        }

        // The cache is not consulted first: every id is queried, and cached entries are replaced
        // by the freshly read rows.
        Cursor cursor = db.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                EffectInfo v = new EffectInfo();
                try {
                    v.fromCursor(cursor);
                    // Cached before being added to the map, so a later getEffectInfo for this id
                    // skips the query.
                    putCache(v.getId(), v);
                    // The key is the id narrowed to int, so ids outside the int range wrap.
                    result.put((int) v.getId(), v);
                } catch (ConvertException e) {
                    Logger.e(TAG, "CONVERT FAILED, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Reads every row without touching the cache. Rows that fail to convert are left out.
     */
    @Override
    public ArrayList<EffectInfo> getAllEffects() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No locale is given here, which does not matter because only %s is formatted.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", "inter_effects"), null);
        ArrayList<EffectInfo> result = new ArrayList<EffectInfo>();
        if (cursor.moveToFirst()) {
            do {
                EffectInfo v = new EffectInfo();
                try {
                    v.fromCursor(cursor);
                    // No ORDER BY is given, so the row order is whatever SQLite returns.
                    result.add(v);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * All updates run in one transaction. On any exception it is logged and the transaction ends
     * without success, so SQLite rolls the whole batch back. No listeners are notified.
     */
    @Override
    public void updateEffectInfoList(List<EffectInfo> effectInfoList) {
        // An empty list returns before a writable database is opened or a transaction begins.
        if (0 == effectInfoList.size()) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (EffectInfo effectInfo : effectInfoList) {
                // An id with no row updates nothing and is not an error, so the batch continues.
                db.update("inter_effects", effectInfo.toContentValues(), "id=?"
                        , new String[]{String.valueOf(effectInfo.getId())});
                // Dropping the cached copy makes the next getEffectInfo reload from the table.
                removeCache(effectInfo.getId());
            }
            // Reached only when every update finished without throwing; endTransaction then
            // commits.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG,"update effect info list error:" + e.toString());
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back every update in this
            // batch, but cache entries already removed stay removed.
            db.endTransaction();
        }
    }

    /**
     * Inserts in one transaction without touching the cache or the listeners. When the list
     * repeats an id, only its first entry is inserted.
     */
    @Override
    public void insertEffectInfoList(List<EffectInfo> effectInfoList) {
        if (0 == effectInfoList.size()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The set only removes repeats inside this list; ids already in the table are left to
            // db.insert.
            Set<Long> idSet = new HashSet<Long>();
            for (EffectInfo effectInfo : effectInfoList) {
                if (!idSet.contains(effectInfo.getId())) {
                    idSet.add(effectInfo.getId());
                    // db.insert reports a failed row as -1 rather than throwing, and that result
                    // is ignored, so a clashing row does not stop the batch.
                    db.insert("inter_effects", null, effectInfo.toContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG,"update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the row when its id exists and inserts it otherwise. Returns true when the update
     * changed a row or the insert produced one. The cache entry is dropped and listeners are
     * notified even when the write failed.
     */
    @Override
    public boolean saveEffectInfo(EffectInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", "id", "inter_effects", "id", info.getId()), null);
        // True when a row with this id exists; only the id column is selected for the check.
        boolean isIn = cursor.moveToFirst();
        cursor.close();
        boolean ret;
        if (isIn) {
            // update returns the number of rows changed, so 0 counts as failure.
            ret = 0 != db.update("inter_effects", info.toContentValues(), "id=?", new String[]{String.valueOf(info.getId())});
        } else {
            // insert returns the new row id, or -1 when the insert failed.
            ret = -1 != db.insert("inter_effects", null, info.toContentValues());
        }

        // Dropped after the write so the next getEffectInfo reads the stored row instead of the
        // old copy.
        removeCache(info.getId());
        // event 2 after an update, 0 after an insert
        if (isIn) notifyListeners(2, info.getId(), -1);
        else      notifyListeners(0, info.getId(), -1);
        return ret;
    }

    @Override
    public int resetDownloadingEffects() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // downloaded: 1 = downloading, 0 = not downloaded
        values.put("downloaded", 0);
        // Example: three rows with downloaded=1 are set to 0 and 3 is returned. The cache is left
        // as it is.
        int count = db.update("inter_effects", values, "downloaded=?", new String[]{String.valueOf(1)});
        Logger.logFormat(TAG, "update %d effect from downloading status to not download status", count);
        return count;
    }

    /**
     * Only rows with downloaded equal to 3 and a positive use_time, most recently used first.
     * Nothing is cached.
     */
    @Override
    public ArrayList<EffectInfo> getUsedEffects() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting by use_time DESC puts the largest use_time first.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d AND %s>0 ORDER BY %s DESC", "inter_effects", "downloaded", 3, "use_time", "use_time"), null);
        ArrayList<EffectInfo> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                EffectInfo v = new EffectInfo();
                try {
                    v.fromCursor(cursor);
                    result.add(v);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Same query as getUsedEffects but without the downloaded filter.
     */
    public ArrayList<EffectInfo> getUsedEffects2() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows with any downloaded value are returned, as long as use_time is positive.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s>0 ORDER BY %s DESC", "inter_effects", "use_time", "use_time"), null);
        ArrayList<EffectInfo> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                EffectInfo v = new EffectInfo();
                try {
                    v.fromCursor(cursor);
                    result.add(v);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    @Override
    public boolean deleteUseRecord(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("use_time", 0);
        // Setting use_time to 0 excludes the row from both used-effects queries, whose filter is
        // use_time>0.
        int ret = db.update("inter_effects", values, "id=?", new String[]{String.valueOf(id)});
        Logger.logFormat(TAG, "delete use record from db, effectId: %s, ret: %d", id, ret);
        // Widened to long for the cache key; no listener is notified here.
        removeCache(id);
        // false when no row has this id.
        return 0 != ret;
    }

    /**
     * Copy hook for LongKeyCache: returns a new EffectInfo built from the entity.
     */
    @Override
    protected Object copyItem(Object entity) {
        // A value that is not an EffectInfo throws ClassCastException here.
        return this.copy((EffectInfo) entity);
    }

    protected EffectInfo copy(EffectInfo value) {
        return new EffectInfo(value);
    }
}
