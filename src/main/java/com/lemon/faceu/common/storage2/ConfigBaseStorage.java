/*
 * Stores integer-keyed configuration values as strings in a key/value table, reading from
 * CachePatcher first and the database second. The typed setters turn numbers into decimal strings
 * and pass them to setString, which hands the pair to a WriteBackCache and to CachePatcher. The
 * database itself is written later by writeCallback, inside one transaction that isWritable opens
 * and onFlushed commits. The typed getters go through getString(int) and return the caller's
 * default when the string is null, empty or cannot be parsed.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.Locale;

public abstract class ConfigBaseStorage {
    static final String TAG = "ConfigStorageBase";

    public ConfigBaseStorage(SQLiteOpenHelper helper, String table) {
        dbHelper = helper;
        tableName = table;

        // writeCallback is a field initializer, so it is already assigned when the constructor
        // body runs and can be passed here.
        writer = new WriteBackCache<>(writeCallback, AppCore.getInstance().getWorkerThread().getLooper(), 40);
    }

    public void close() {
        // Pending writes are flushed before dbHelper is cleared. The callback's isWritable returns
        // false once dbHelper is null, so swapping these two lines would make it refuse the flush.
        writer.flushPending(true);
        dbHelper = null;
    }

    public void flush() {}

    public void setLong(int configId, long value) {
        setString(configId, String.valueOf(value));
    }

    /**
     * Null or empty text yields defVal. So does text that Long.parseLong rejects, such as "12a",
     * and that failure is logged.
     */
    public long getLong(int configId, long defVal) {
        String value = getString(configId);

        if(StringUtils.isNullOrEmpty(value)) {
            return defVal;
        } else {
            try {
                return Long.parseLong(value);
            } catch(Exception e) {
                Logger.e(TAG, "parse long failed: " + e.getMessage());
                return defVal;
            }
        }
    }

    public void setInt(int configId, int value) {
        setString(configId, String.valueOf(value));
    }

    public int getInt(int configId, int defVal) {

        String value = getString(configId);

        if(StringUtils.isNullOrEmpty(value)) {
            return defVal;
        } else {
            try {
                // A stored long outside int range, for example "3000000000", fails parseInt and
                // returns defVal rather than a truncated number.
                return Integer.parseInt(value);
            } catch(Exception e) {
                Logger.e(TAG, "parse int failed: " + e);
                return defVal;
            }
        }
    }

    public void setString(int configId, String value) {
        writer.put(configId, value);
        CachePatcher.getInstance().putPatch(String.valueOf(configId), value);
    }

    public String getString(int configId, String defVal) {
        String value = getString(configId);

        // An empty stored string counts as missing and yields defVal, the same rule the numeric
        // getters apply.
        if(StringUtils.isNullOrEmpty(value)) {
            return defVal;
        } else {
            return value;
        }
    }

    public String getString(int configId) {
        // CachePatcher is keyed by the decimal text of configId, the same key setString uses.
        String value = CachePatcher.getInstance().get(String.valueOf(configId));

        if(null == value) {
            // On a CachePatcher miss the row is loaded from the table. A non-null result is also
            // passed to writer and CachePatcher, just as setString does. A missing row returns
            // null and stores nothing.
            value = loadValue(configId);
            if(null != value) {
                writer.put(configId, value);
                CachePatcher.getInstance().putPatch(String.valueOf(configId), value);
            }
        }
        return value;
    }

    String loadValue(int configId) {
        // configId is formatted with %d under Locale.ENGLISH, so the SQL gets plain ASCII digits
        // whatever the device locale is.
        String sql = String.format(Locale.ENGLISH, "select * from %s where %s=%d",
                tableName,
                KEY_COLUMN,
                configId);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        String val = null;
        // Only the first row's value column is read, and no matching row leaves val null.
        if(c.moveToFirst()) {
            int valColIdx = c.getColumnIndex(VALUE_COLUMN);
            val = c.getString(valColIdx);
        }

        c.close();

        return val;
    }



    String tableName;
    SQLiteOpenHelper dbHelper;
    WriteBackCache<Integer, String> writer;

    public static final String KEY_COLUMN = "key";
    public static final String VALUE_COLUMN = "value";

    /**
     * writableDb is shared by the three callbacks. isWritable opens it and starts a transaction,
     * write dereferences it and so needs isWritable to have returned true first, and onFlushed
     * commits it and clears it.
     */
    WriteBackCache.CacheWriter<Integer, String> writeCallback = new WriteBackCache.CacheWriter<Integer, String>() {

        SQLiteDatabase writableDb;

        @Override
        public boolean isWritable() {
            Logger.d(TAG, "preWrite");
            // If a transaction is already open, or the storage has been closed, this returns false
            // without touching the database.
            if(null != writableDb) {
                return false;
            }

            if(null == dbHelper) {
                return false;
            }

            writableDb = dbHelper.getWritableDatabase();

            writableDb.beginTransaction();

            return true;
        }

        @Override
        public void write(WriteBackCache<Integer, String> cache, WriteBackCache.WriteOperation<Integer, String> op) {
            WriteBackCache.WriteOperation<Integer, String> operation = op;
            int type = op.type;

            // 1: insert or update, 2: delete
            if(1 == type) {
                // An insert-or-update first checks whether the key already has a row inside the
                // open transaction, then updates that row or inserts a new one. Any type other
                // than 1 or 2 does nothing.
                String sql = String.format(Locale.ENGLISH, "select * from %s where %s=%d",
                        tableName,
                        KEY_COLUMN,
                        operation.key);

                Cursor c = writableDb.rawQuery(sql, null);


                boolean exist = c.moveToFirst();

                c.close();


                ContentValues values = new ContentValues();
                values.put(KEY_COLUMN, operation.key);
                values.put(VALUE_COLUMN, operation.values);

                if(exist) {
                    // Here the key is bound as its decimal string, so 17 becomes "17", while the
                    // select above inlines it with %d.
                    writableDb.update(tableName, values, KEY_COLUMN + "=?", new String[]{ "" + String.valueOf(operation.key) });
                } else {
                    writableDb.insert(tableName, null, values);
                }
            } else if(2 == type) {
                writableDb.delete(tableName, KEY_COLUMN + "=?", new String[]{ ""+ String.valueOf(operation.key) });
            }
        }

        @Override
        public void onFlushed() {
            Logger.d(TAG, "postWrite");

            if(null != writableDb){
                // Marking success before endTransaction commits every write made since isWritable.
                // Clearing writableDb lets the next isWritable open a new transaction.
                writableDb.setTransactionSuccessful();
                writableDb.endTransaction();
                writableDb = null;
            }
        }
    };
}
