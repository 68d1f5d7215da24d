/*
 * Writes key/value configuration pairs into the sysconfig table, using the helper and table name
 * held by ConfigBaseStorage.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class SysConfigStorage extends ConfigBaseStorage {

    static final String TAG = "SysConfigStorage";

    public SysConfigStorage(DatabaseOpener dbHelper) {
        super(dbHelper, "sysconfig");
    }

    /**
     * Returns false at once for a null or empty map. All pairs go into one transaction with
     * CONFLICT_REPLACE, so a row conflicting with a new one is replaced. An exception leaves the
     * transaction unmarked, endTransaction rolls every insert back, and false is returned; the
     * database is closed afterwards either way.
     */
    public boolean saveConfigMap(HashMap<String, String> configMap) {
        if (configMap == null || configMap.isEmpty()) {
            return false;
        }

        Logger.e(TAG, "data size = " + configMap.size());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean ret = true;
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                Logger.i(TAG, "key:" + entry.getKey() + "value:" + entry.getValue());
                ContentValues values = new ContentValues();
                values.put("key", entry.getKey());
                values.put("value", entry.getValue());
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i(TAG, "saveAllConfigData error:" + e.toString());
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }

}
