/*
 * Persists FilterGroupInfo rows in one SQLite table whose name each subclass sets in
 * initTableName, which the constructor calls. Reads return all groups sorted by their stored
 * insert order, and replaceGroupsInDb rewrites the table so that this order equals the list index.
 * Batch updates and inserts run inside a transaction that logs any exception and then ends, so a
 * failing batch is rolled back. The inherited cache holds FilterGroupInfo values, writes drop the
 * matching entries, and copyItem hands out copies.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class EffectGroupStorage extends LongKeyCache {
    private static final String TAG = "EffectGroupStorage";

    protected DatabaseProvider databaseProvider;
    protected String tableName;

    /**
     * Runs from the base constructor before subclass field initializers run, so an override should
     * only assign tableName.
     */
    protected abstract void initTableName();

    @Override
    protected Object copyItem(Object item) {
        // The cast means only FilterGroupInfo objects may be put in this cache.
        return copyGroup((FilterGroupInfo) item);
    }

    public EffectGroupStorage(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
        initTableName();
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    /**
     * Rows that fail to convert are logged and left out, so the list can be shorter than the
     * table.
     */
    public List<FilterGroupInfo> getAllGroups() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        String sql = String.format("SELECT * FROM %s ORDER BY %s ASC", tableName, "group_insert_order");
        Cursor cursor = db.rawQuery(sql, null);
        List<FilterGroupInfo> effectInfos = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterGroupInfo effectInfo = new FilterGroupInfo();
                try {
                    effectInfo.loadFromCursor(cursor);
                    effectInfos.add(effectInfo);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effectInfos;
    }

    public void updateGroups(List<FilterGroupInfo> effects) {
        if (effects.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        db.beginTransaction();
        try {
            for (FilterGroupInfo effect : effects) {
                ContentValues values = effect.toContentValues();
                // A group with no row for its id changes nothing and raises no error.
                db.update(tableName, values, "id=?", new String[]{String.valueOf(effect.getId())});
                removeCache(effect.getId());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG, "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public void replaceGroups(List<FilterGroupInfo> effects) {
        if (effects.size() == 0) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        replaceGroupsInDb(db, effects);
    }

    public void replaceGroupsInDb(SQLiteDatabase db, List<FilterGroupInfo> effects) {
        if (effects.size() == 0) {
            return;
        }
        // The delete runs before beginTransaction, so it stays done even when an insert below
        // throws.
        clearTable(db);
        db.beginTransaction();
        try {
            for (int i = 0; i < effects.size(); ++i) {
                FilterGroupInfo effect = effects.get(i);
                // Stores the list index as the insert order, so getAllGroups returns this list's
                // order; for example, [B, A] gets B=0 and A=1.
                effect.setInsertOrder(i);
                ContentValues values = effect.toContentValues();
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG, "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public boolean clearAll() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        int result = db.delete(tableName, null, null);
        Logger.i(TAG, "delete all data FromDb");
        // True only if at least one row was deleted; an empty table gives false.
        return result != 0;
    }

    public boolean clearTable(SQLiteDatabase db) {
        int result = db.delete(tableName, null, null);
        Logger.i(TAG, "delete all data FromDb");
        return result != 0;
    }

    public void close() {
        // Methods called after this fetch a database through a null provider and throw
        // NullPointerException.
        databaseProvider = null;
    }

    public void addListener(int what, Listener listener) {
        super.addListener(what, listener);
    }

    public void removeListener(int what, Listener listener) {
        super.removeListener(what, listener);
    }

    protected FilterGroupInfo copyGroup(FilterGroupInfo effect) {
        return new FilterGroupInfo(effect);
    }
}
