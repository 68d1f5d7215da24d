/*
 * Stores configuration as key/value text rows in one SQLite table and serves reads from an
 * in-memory layer first. Each write goes to the shared CachePatcher and to a WriteBackCache, whose
 * writer applies puts and deletes to the table inside one transaction per flush. Reads check
 * CachePatcher, fall back to the table, and fill both layers on a hit. Int keys are stored as
 * their decimal text, and int and long values as decimal strings parsed back on read. close
 * flushes pending writes and then drops the helper, so it belongs after all other use.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 存储基于 key value 格式的基本实现.
 *
 * 重用写回型缓存,使用 {@link WriteBackCache.CacheWriter}
 *
 */

public abstract class KeyConfigStorageBase extends ConfigBaseStorage {

    static final String TAG = "KeyConfigStorageBase";

    public static final String KEY_COLUMN = "key";
    public static final String VALUE_COLUMN = "value";

    /**
     * Cleared by close. After that, isWritable refuses to open a transaction.
     */
    SQLiteOpenHelper dbHelper;
    String tableName;

    WriteBackCache<String, String> cache;

    /**
     * Writer for the cache. isWritable opens one transaction, write applies each operation inside
     * it, and onFlushed commits it.
     */
    WriteBackCache.CacheWriter<String, String> writer = new WriteBackCache.CacheWriter<String, String>() {

        // Non-null only between isWritable and onFlushed, that is, while a flush transaction is
        // open.
        SQLiteDatabase db;

        @Override
        public boolean isWritable() {
            Logger.d(TAG, "preWrite");
            // Returning false while db is set stops a second flush from starting a transaction on
            // top of the open one. A null helper means the store was closed.
            if (db != null) {
                return false;
            } else if (null == dbHelper) {
                return false;
            }

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            return true;
        }

        @Override
        public void write(WriteBackCache<String, String> cache, WriteBackCache.WriteOperation<String, String> operation) {
            int optType = operation.type;

            // 1: put, 2: delete
            if (1 == optType) {
                // An upsert done as a query and then an update or insert. The key is bound as a
                // parameter, and an existing row is updated in place rather than duplicated.
                String sql = String.format(Locale.ENGLISH, "select * from %s where %s=?", tableName, KEY_COLUMN);
                Cursor cursor = db.rawQuery(sql, new String[]{"" + operation.key});
                boolean bFound = cursor.moveToFirst();
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(KEY_COLUMN, operation.key);
                values.put(VALUE_COLUMN, operation.values);

                if (bFound) {
                    db.update(tableName, values, KEY_COLUMN + "=?", new String[]{"" + operation.key});
                } else {
                    db.insert(tableName, null, values);
                }
            } else if (2 == optType) {
                // Type 2 removes the row; any other type is ignored.
                db.delete(tableName, KEY_COLUMN + "=?", new String[]{"" + operation.key});
            }
        }

        @Override
        public void onFlushed() {
            Logger.d(TAG, "postWrite");

            // Clearing db lets the next isWritable start a new transaction.
            if (null != db) {
                // Marking success before ending commits every write made since isWritable
                // together.
                db.setTransactionSuccessful();
                db.endTransaction();
                db = null;
            }
        }
    };

    public KeyConfigStorageBase(SQLiteOpenHelper dbHelper, String tableName) {
        super(dbHelper, tableName);
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        // The cache runs on the app worker thread's looper.
        cache = new WriteBackCache<>(writer, AppCore.getInstance().getWorkerThread().getLooper(), 40);
    }

    /**
     * flushPending(true) runs before the helper is cleared, because the writer needs dbHelper to flush
     * pending operations.
     */
    @Override
    public void close() {
        cache.flushPending(true);
        dbHelper = null;
    }

    @Override
    public void setLong(int key, long value) {
        // Values are stored as decimal text; for example, 42L becomes "42".
        setString(key, String.valueOf(value));
    }

    @Override
    public long getLong(int key, long defaultVal) {
        String ret = getString(key);
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            // defaultVal is replaced only when parsing succeeds, so a stored "12x" logs an error
            // and returns the caller's default.
            try {
                defaultVal = Long.parseLong(ret);
            } catch (Exception e) {
                Logger.e(TAG, "parse long failed: " + e.getMessage());
            }

            return defaultVal;
        }
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public long getLong(String key, long defaultVal) {
        String ret = getString(key);
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            try {
                defaultVal = Long.parseLong(ret);
            } catch (Exception e) {
                Logger.e(TAG, "parse long failed: " + e.getMessage());
            }

            return defaultVal;
        }
    }

    @Override
    public void setInt(int key, int value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public int getInt(int key, int defaultVal) {
        String ret = getString(key);
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            // A stored value outside int range, such as "3000000000", fails to parse and returns
            // the default.
            try {
                defaultVal = Integer.parseInt(ret);
            } catch (Exception e) {
                Logger.e(TAG, "parse int failed: " + e);
            }

            return defaultVal;
        }
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public int getInt(String key, int defaultVal) {
        String ret = getString(key);
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            try {
                defaultVal = Integer.parseInt(ret);
            } catch (Exception e) {
                Logger.e(TAG, "parse int failed: " + e);
            }

            return defaultVal;
        }
    }

    @Override
    public void setString(int key, String value) {
        // The int key becomes its decimal text, so setString(5, v) and setString("5", v) address
        // the same row.
        String sKey = String.valueOf(key);
        cache.put(sKey, value);
        // Putting the value in the patcher too makes it visible to getString at once, before the
        // cache writes it to the table.
        CachePatcher.getInstance().putPatch(sKey, value);
    }

    @Override
    public String getString(int key, String defaultVal) {
        String ret = getString(key);
        // An empty stored value counts as missing, so the default is returned.
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            return ret;
        }
    }

    public void setString(String key, String value) {
        cache.put(key, value);
        CachePatcher.getInstance().putPatch(key, value);
    }

    public String getString(String key, String defaultVal) {
        String ret = getString(key);
        if (StringUtils.isEmpty(ret)) {
            return defaultVal;
        } else {
            return ret;
        }
    }

    @Override
    String loadValue(int key) {
        Cursor cursor = null;
        String ret = null;
        try {
            // The int key is formatted into the SQL as a number rather than bound. Returns null
            // when no row matches or the query fails.
            final String maxCountSQL = String.format(Locale.ENGLISH, "select * from %s where %s=%d",
                    tableName, KEY_COLUMN, key);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(maxCountSQL, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
            }
        } catch (Exception e) {
            Logger.e(TAG, "qureyFromDb(int) failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Looks up one key with a bound argument. Returns null if the row is absent, and logs and
     * returns null on any error, including a helper already cleared by close.
     */
    String queryFromDb(String key) {
        Cursor cursor = null;
        String ret = null;
        try {
            final String maxCountSQL = String.format(Locale.ENGLISH, "select * from %s where %s=?",
                    tableName, KEY_COLUMN);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(maxCountSQL, new String[]{"" + key});
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
            }
        } catch (Exception e) {
            Logger.e(TAG, "qureyFromDb(String) failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    @Override
    public String getString(int key) {
        String sKey = String.valueOf(key);
        // CachePatcher is checked first, and only a null there reaches the table.
        String ret = CachePatcher.getInstance().get(sKey);
        if (null == ret) {
            ret = queryFromDb(sKey);
            if (null != ret) {
                // A value found in the table is fed back into both layers so later reads skip the
                // query. A null result is not kept, so each miss queries again.
                cache.put(sKey, ret);
                CachePatcher.getInstance().putPatch(sKey, ret);
            }
        }

        return ret;
    }

    public String getString(String key) {
        String ret = CachePatcher.getInstance().get(key);
        if (null == ret) {
            ret = queryFromDb(key);
            if (null != ret) {
                cache.put(key, ret);
                CachePatcher.getInstance().putPatch(key, ret);
            }
        }

        return ret;
    }

    protected abstract HashMap<String, String> queryAll();

    @Override
    public void flush() {
        return;
    }
}
