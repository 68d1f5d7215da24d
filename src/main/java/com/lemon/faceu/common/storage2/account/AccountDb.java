/*
 * Stores per-account info text and an inactive flag in an SQLite table keyed by account name,
 * creating the table on first access through getDatabase. Writes try an update first and insert
 * only when no row matched. This lets saveInfo and setInactive each create the row without
 * touching the other's column.
 */
package com.lemon.faceu.common.storage2.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved account records in common.db: one row per account name with the account's info text
 * and its inactive (guest) flag.
 */
public class AccountDb {
    static final String TABLE = "account_info";
    static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE
            + " (account text PRIMARY KEY, info text, inactive integer)";

    private final SQLiteOpenHelper dbHelper;
    /**
     * Per instance: a second AccountDb on the same helper runs CREATE again, which "if not exists"
     * makes harmless.
     */
    private boolean tableReady;

    public AccountDb(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!tableReady) {
            db.execSQL(CREATE_TABLE);
            tableReady = true;
        }
        return db;
    }

    public String queryInfo(String account) {
        return queryColumn(account, "info");
    }

    public void saveInfo(String account, String info) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("info", info);
        SQLiteDatabase db = getDatabase();
        if (db.update(TABLE, values, "account=?", new String[]{account}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public boolean isInactive(String account) {
        // Example: a row made only by saveInfo has a null inactive column, so this is false; a
        // missing row gives false too.
        return "1".equals(queryColumn(account, "inactive"));
    }

    public void setInactive(String account, boolean inactive) {
        ContentValues values = new ContentValues();
        values.put("inactive", inactive ? 1 : 0);
        SQLiteDatabase db = getDatabase();
        if (db.update(TABLE, values, "account=?", new String[]{account}) == 0) {
            // account is added only for the insert, since on update the where clause already
            // matches it.
            values.put("account", account);
            db.insert(TABLE, null, values);
        }
    }

    public void clear() {
        getDatabase().delete(TABLE, null, null);
    }

    private String queryColumn(String account, String column) {
        Cursor cursor = getDatabase().query(TABLE, new String[]{column}, "account=?",
                new String[]{account}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
