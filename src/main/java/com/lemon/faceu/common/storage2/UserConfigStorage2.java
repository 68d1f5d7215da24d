package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

/**
 * kv user config stored in the user_kv_config table.
 *
 */
public class UserConfigStorage2 extends KeyConfigStorageBase {
    static final String TAG = "KVUserConfigStorage";
    public UserConfigStorage2(FaceuDatabaseHelper dbHelper) {
        super(dbHelper, "user_kv_config");
    }

    /**
     * Same read as the system store: keys come back as their stored text. A failure is
     * logged and the rows read so far are returned.
     */
    @Override
    protected HashMap<String, String> queryAll() {
        Cursor cursor = null;
        HashMap<String, String> retMap = new HashMap<>(0);
        try {
            final String maxCountSQL = String.format("select * from %s order by %s asc",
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
            Logger.e(TAG, "queryAllConfigData-> failed, " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retMap;
    }
}
