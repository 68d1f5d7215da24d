/*
 * Opens a SQLite database that holds a single audio table and creates that table on first open.
 * The database name and version come from the constructor, and the shortest constructor uses
 * DATABASE_VERSION.
 */
package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AudioDbHelper extends SQLiteOpenHelper {
    static final int DATABASE_VERSION = 1;
    public static final String AUDIO_DB_NAME = "audio_db_res";
    public static final String TABLE_NAME = "audio";
    static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + " (" +
            "id integer PRIMARY KEY," +
            "name text," +
            "type_name text," +
            "url text," +
            "used integer," +
            "path text)";

    public AudioDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    public AudioDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public AudioDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The "if not exists" in the statement keeps this from failing when the table is already
        // there.
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Empty, so opening with a higher version only records the new number and leaves the table as
     * it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
