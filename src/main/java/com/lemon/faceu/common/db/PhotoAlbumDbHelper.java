/*
 * Defines the SQLite schema for a photo album store and opens it through Android's
 * SQLiteOpenHelper. The table's columns match the COLUMN_ constants in PhotoInfo, which reads rows
 * from this table and writes rows to it.
 */
package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoAlbumDbHelper extends SQLiteOpenHelper {
    static final int DB_VERSION = 1;
    public static final String DB_NAME = "db_photo_album";
    public static final String TABLE_NAME = "photoalbum";
    /**
     * localid is an integer primary key, so SQLite uses it as the row id. The if not exists clause
     * stops a repeated create from failing.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME
                                            + " (localid integer PRIMARY KEY,"
                                            + "filepath text,"
                                            + "fileiconpath text,"
                                            + "id integer,"
                                            + "savetime integer,"
                                            + "haveface integer,"
                                            + "strpointx text,"
                                            + "strpointy text,"
                                            + "isdelete integer)";

    public PhotoAlbumDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public PhotoAlbumDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Uses DB_VERSION and the default cursor factory, but the database name still comes from the
     * caller.
     */
    public PhotoAlbumDbHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * The body is empty, so raising the version passed in triggers this call but leaves the
     * existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
