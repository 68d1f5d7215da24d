/*
 * Persists FilterEffect rows in one SQLite table named by the subclass's initTableName, fronted by
 * the inherited id-keyed cache. Single-effect reads go through the cache and fill it, while list
 * queries read the table directly. Each write path drops the cache entry for every id it touches,
 * so the next getEffectById reloads from disk. Batch writes run in a transaction that logs and
 * rolls back on any exception. saveEffect and updateOrInsertEffect first check for an existing
 * row, then update or insert and notify listeners with a code telling which happened.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class EffectStorageBase extends LongKeyCache {
    private static final String TAG = "IEffectStorageV2";

    protected DatabaseProvider databaseProvider;

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    protected String tableName;

    /**
     * Called from the base constructor before subclass fields are initialized, so an override
     * should only set tableName.
     */
    protected abstract void initTableName();

    @Override
    protected Object copyItem(Object item) {
        // The cast requires every cached item to be a FilterEffect.
        return copyEffect((FilterEffect) item);
    }

    public EffectStorageBase(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
        initTableName();
    }

    /**
     * Fetches a readable handle and delegates, so callers holding their own handle or transaction
     * can call readAllEffects directly.
     */
    public List<FilterEffect> getAllEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        return readAllEffects(db);
    }

    /**
     * Rows that fail to convert are logged and skipped, so the result may hold fewer effects than
     * the table.
     */
    public List<FilterEffect> readAllEffects(SQLiteDatabase db) {
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s", tableName);
        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public List<FilterEffect> getAutoUpdateEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        // Only rows whose auto_update column is exactly 3 are returned, converted the same way as
        // in readAllEffects.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", tableName, "auto_update", 3);
        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public List<FilterEffect> getPendingAutoUpdateEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        // Same scan as getAutoUpdateEffects but for auto_update equal to 2, so the two lists never
        // share a row.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", tableName, "auto_update", 2);
        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public List<FilterEffect> getDownLineEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        // Selects rows with use_status 2, the same rows clearDownLineEffects deletes.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", tableName, "use_status", 2);
        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public boolean clearDownLineEffects() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        int result = db.delete(tableName, "use_status=?",
                new String[]{String.valueOf(2)});
        Logger.i(TAG, "delete DownLine data FromDb");
        // True only if a row was deleted; if no row matches, it returns false.
        return result != 0;
    }

    public void updateEffects(List<FilterEffect> effects) {
        if (effects.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        updateEffectsInDb(db, effects);
    }

    /**
     * Works on the caller's handle, so it can run inside a larger transaction; when one is already
     * open, this one nests in it and commits only with the outer one.
     */
    public void updateEffectsInDb(SQLiteDatabase db, List<FilterEffect> effects) {
        if (effects.size() == 0) {
            return;
        }
        db.beginTransaction();
        try {
            for (FilterEffect effect : effects) {
                ContentValues values = effect.toContentValues();
                // An effect that converts to no columns is not written, but its cache entry is
                // still dropped below.
                if (values.size() > 0) {
                    // Keyed by effect id; an id with no row changes nothing, and no row is
                    // inserted.
                    db.update(tableName, values, "id=?", new String[]{String.valueOf(effect.getEffectId())});
                }

                removeCache(effect.getEffectId());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG, "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public void insertEffects(List<FilterEffect> effects) {
        if (effects.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        insertEffectsInDb(db, effects);
    }

    /**
     * Unlike updateEffectsInDb, this leaves cache entries in place.
     */
    public void insertEffectsInDb(SQLiteDatabase db, List<FilterEffect> effects) {
        if (effects.size() == 0) {
            return;
        }
        db.beginTransaction();
        try {
            // Skips repeated ids within the list and keeps the first; for example, ids [4, 8, 4]
            // insert only the first 4 and the 8. It does not check the table, so an id already
            // stored is left to the table's own constraints.
            Set<Long> ids = new HashSet<>();
            for (FilterEffect effect : effects) {
                if (!ids.contains(effect.getEffectId())) {
                    ids.add(effect.getEffectId());
                    // SQLiteDatabase.insert reports a failed insert as -1 rather than throwing,
                    // and that result is ignored, so such a row does not abort the batch.
                    db.insert(tableName, null, effect.toContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG, "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public FilterEffect getEffectById(long id) {
        // A cached entry comes back as a copy made by copyItem.
        FilterEffect cache = (FilterEffect) getCache(id);
        if (cache != null) {
            return cache;
        }
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        // Only the first matching row is read. A missing row or a conversion failure returns null,
        // and nothing is cached in that case.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", tableName, "id", id);
        Cursor cursor = db.rawQuery(sql, null);
        FilterEffect effect = null;
        if (cursor.moveToFirst()) {
            effect = new FilterEffect();
            try {
                effect.loadFromCursor(cursor);
                // Caches the freshly loaded object, so later lookups for this id hit the cache
                // instead of the database.
                putCache(effect.getEffectId(), effect);
            } catch (ConvertException e) {
                Logger.e(TAG, "convert failed, " + e.getMessage());
                effect = null;
            }
        }
        cursor.close();
        return effect;
    }

    public List<FilterEffect> getEffectsByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return new ArrayList<>();
        }

        List<FilterEffect> effects = new ArrayList<>();
        SQLiteDatabase db = databaseProvider.getReadableDatabase();

        // Ids are numbers appended straight into the SQL text; for example, ids [7, 3] give WHERE
        // id IN (7,3).
        StringBuilder sql = new StringBuilder(String.format("SELECT * FROM %s WHERE %s IN", tableName, "id"));
        for (int i = 0; i < ids.size(); ++i) {
            if (i == 0) {
                sql.append(" (");
            }
            sql.append(ids.get(i));
            if (i != ids.size() - 1) {
                sql.append(",");
            } else {
                sql.append(")");
            }
        }
        // keep the rows in the order of the given ids
        sql.append(" ORDER BY CASE ");
        // For ids [7, 3] this appends WHEN id == 7 THEN 0 WHEN id == 3 THEN 1, so 7 sorts first. A
        // repeated id matches its first WHEN and its row appears once; ids with no row leave no
        // gap.
        for (int i = 0; i < ids.size(); ++i) {
            sql.append(" WHEN id == ").append(ids.get(i)).append(" THEN ").append(i);
        }
        sql.append(" END");
        Cursor cursor = db.rawQuery(sql.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    // Every loaded effect is cached, as in getEffectById.
                    putCache(effect.getEffectId(), effect);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "CONVERT FAILED, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public boolean saveEffect(FilterEffect effect) {
        boolean ret = false;
        SQLiteDatabase db;
        boolean exist = false;
        try {
            // A failure to open the database is logged and reported as false, and no listener is
            // notified.
            db = databaseProvider.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(TAG, " update exception, msg : " + e.getMessage());
            return false;
        }

        // Checks existence by id first, so the same call either updates the row or inserts a new
        // one.
        String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", "id", tableName, "id", effect.getEffectId());
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            exist = true;
        }
        cursor.close();

        if (exist) {
            try {
                int nCount = db.update(tableName, effect.toContentValues(), "id=?", new String[]{String.valueOf(effect.getEffectId())});
                // True only if the update touched at least one row.
                ret = nCount != 0;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, " update exception, msg : " + e.getMessage());
                return false;
            }
        } else {
            long uRowID;
            try {
                uRowID = db.insert(tableName, null, effect.toContentValues());
                // insert returns -1 on failure, so any other row id counts as success.
                ret = (-1L != uRowID);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, " update exception, msg : " + e.getMessage());
                return false;
            }
        }

        // Reached only when neither write threw; the listeners below are notified even if ret is
        // false.
        removeCache(effect.getEffectId());

        // 2: an existing row was updated, 0: a new row was added
        if (exist) {
            // Listeners receive the effect id and its bit mask.
            notifyListeners(2, effect.getEffectId(), effect.getBitMask());
        } else {
            notifyListeners(0, effect.getEffectId(), effect.getBitMask());
        }

        return ret;
    }

    /**
     * Uses the same existence check and update-or-insert as saveEffect, but takes caller-built
     * values and passes updateTime to listeners. Exceptions here are not caught and reach the
     * caller.
     */
    public boolean updateOrInsertEffect(Long effectId, long updateTime, ContentValues values) {
        boolean ret = false;
        boolean exist = false;
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", "id", tableName, "id", effectId);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            exist = true;
        }
        cursor.close();

        if (exist) {
            // Changes only the columns present in values, on the row with this id.
            int nCount = db.update(tableName, values, "id=?", new String[]{String.valueOf(effectId)});
            ret = nCount != 0;
        } else {
            long uRowID = db.insert(tableName, null, values);
            ret = (-1L != uRowID);
        }
        removeCache(effectId);
        // 2: an existing row was updated, 0: a new row was added
        if (exist) {
            notifyListeners(2, effectId, updateTime);
        } else {
            notifyListeners(0, effectId, updateTime);
        }

        return ret;
    }

    public boolean clearAll() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        int result = db.delete(tableName, null, null);
        Logger.i(TAG, "delete all data FromDb");
        // True only if at least one row was deleted.
        return result != 0;
    }

    /**
     * @return updated rows number
     */
    public int resetDownloadingStatus() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        // Moves rows with downloaded 1 to 0 and leaves every other value alone; for example, rows
        // with 0, 1, 1, 3 give a return of 2.
        int ret = db.update(tableName, values, "downloaded=?", new String[]{String.valueOf(1)});
        Logger.log(TAG, "update %d effect from downloading status to not download status", ret);
        return ret;
    }

    public void close() {
        // Storage methods that open a database throw NullPointerException once this has run.
        databaseProvider = null;
    }

    public void addListener(int what, Listener listener) {
        super.addListener(what, listener);
    }

    public void removeListener(int what, Listener listener) {
        super.removeListener(what, listener);
    }

    protected FilterEffect copyEffect(FilterEffect effect) {
        // Hook for the copies returned from the cache; subclasses may override it to build a
        // different copy.
        return new FilterEffect(effect);
    }
}
