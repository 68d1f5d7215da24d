/*
 * Supplies the readable and writable SQLite handles the storage classes use.
 */
package com.lemon.faceu.common.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
