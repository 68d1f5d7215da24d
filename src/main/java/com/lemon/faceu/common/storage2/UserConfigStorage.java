/*
 * Reads the userconfig table into a map keyed by decimal strings, using the helper and table name
 * held by ConfigBaseStorage.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class UserConfigStorage extends ConfigBaseStorage {

    static final String TAG = "UserConfigStorage";

    public UserConfigStorage(FaceuDatabaseHelper dbHelper) {
        super(dbHelper, "userconfig");
    }

    /**
     * Parses each key column as an int and shifts it, e.g. stored key 15 becomes map key "20015".
     * Any exception is logged and whatever was read so far is returned. The cursor and database
     * are closed in finally, and the elapsed time is logged.
     */
    public HashMap<String, String> queryAllConfig() {
        final HashMap<String, String> oldSysConfig = new HashMap<>(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long startms = System.currentTimeMillis();
        try {
            db = dbHelper.getReadableDatabase();
            String sql = String.format("select * from %s order by %s asc", tableName, "key");
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    int offset = cursor.getInt(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // stored keys are offsets from 20000
                    oldSysConfig.put(offset + 20000 + "", value);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.e(TAG, "transfer->queryAllConfigData failed, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            Logger.i(TAG, "transfer->queryAllConfigData spent time: " + (System.currentTimeMillis() - startms));
        }
        return oldSysConfig;
    }

}
