/*
 * Binds the key/value store to the sys_kv_config table and adds bulk operations on it. It can read
 * every row into a map, write a whole map in one transaction, and copy in the rows of the
 * sysconfig table. These bulk writes go straight to the database, bypassing the write-back cache
 * and CachePatcher.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * kv sys config stored in the sys_kv_config table.
 *
 */
public class SysConfigStorage2 extends KeyConfigStorageBase {

    static final String TAG = "KVSysConfigStorage";

    public SysConfigStorage2(DatabaseOpener dbHelper) {
        super(dbHelper, "sys_kv_config");
    }

    /**
     * Reads every row into a map keyed by the text of the key column. On error it logs and
     * returns the rows read so far, which may be none.
     */
    @Override
    public HashMap<String, String> queryAll() {
        Cursor cursor = null;
        HashMap<String, String> retMap = new HashMap<>(0);
        try {
            String maxCountSQL = String.format("select * from %s order by %s asc",
                    tableName, KEY_COLUMN);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(maxCountSQL, null);
            if (cursor.moveToFirst()) {
                do {
                    final String key = cursor.getString(cursor.getColumnIndex(KEY_COLUMN));
                    final String value = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
                    retMap.put(key, value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, "queryAllConfigData-> failed, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retMap;
    }

    public boolean saveAll(HashMap<String, String> dataMap) {
        // A null or empty map returns false without opening the database.
        if (dataMap == null || dataMap.isEmpty()) {
            return false;
        }

        boolean ret = false;
        long startTime = System.currentTimeMillis();
        Logger.i(TAG, "data size = " + dataMap.size());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All entries go in one transaction, so an exception on any entry rolls back the whole
        // batch and leaves ret false.
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                Logger.i(TAG, "key:" + entry.getKey() + "value:" + entry.getValue());
                ContentValues values = new ContentValues();
                values.put(KEY_COLUMN, entry.getKey());
                values.put(VALUE_COLUMN, entry.getValue());
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the
                // existing row instead of aborting the batch.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            Logger.i(TAG, "saveAllConfigData error:" + e.toString());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. The database is
            // then closed whatever the outcome.
            db.endTransaction();
            db.close();
            Logger.i(TAG, "transfer->saveAllUserConfig spent time: " + (System.currentTimeMillis() - startTime));
        }
        return ret;
    }

    /**
     * copy all rows of the sysconfig table into sys_kv_config
     * @return false if the copy failed
     */
    public boolean mergeSysConfig() {
        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // ret starts true and is set false only in the catch, so any exception from the copy
        // reports failure.
        boolean ret = true;
        try {
            // SELECT * inserts columns by position, so sysconfig must have the same column count
            // and order as this table. Rows that clash with a constraint are replaced.
            String sql = String.format("INSERT OR REPLACE INTO %s SELECT * FROM %s", tableName, "sysconfig");
            Logger.i(TAG, "transfer->mergeAllSysConfig sql: " + sql);
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ret = false;
            Logger.i(TAG, "transfer->mergeAllSysConfig error:" + e.toString());
        } finally {
            db.endTransaction();
            db.close();
            Logger.i(TAG, "transfer->mergeAllSysConfig spent time: " + (System.currentTimeMillis() - startTime));
        }
        return ret;
    }
}
