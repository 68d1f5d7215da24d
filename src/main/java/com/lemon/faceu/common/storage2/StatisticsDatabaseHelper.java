/*
 * Opens the SQLite database that holds queued statistics events and terminate events, one table
 * each. The database file itself is named after TABLE_STATISTICS. The column names come from
 * constants on StatisticsEvent and TerminateEvent, so renaming those constants changes the schema.
 */
package com.lemon.faceu.common.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_STATISTICS = "faceu_statistics";
    public static final String TABLE_TERMINATE = "faceu_statistics_terminate";

    static final int DB_VERSION = 2;
    private static final String SQL_CREATE_STATISTICS = "CREATE TABLE if not exists " + TABLE_STATISTICS + " (" + StatisticsEvent.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + StatisticsEvent.COLUMN_EVENT_VALUE + " text)";
    private static final String SQL_CREATE_TERMINATE = "CREATE TABLE if not exists " + TABLE_TERMINATE + " (" + TerminateEvent.COLUMN_TERN_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TerminateEvent.COLUMN_EVENT_TYPE + " text," + TerminateEvent.COLUMN_EVENT_CONTENT + " text)";

    /**
     * These constructors let callers pass a version other than DB_VERSION. A version above the
     * stored one runs onUpgrade, while a lower one goes to SQLiteOpenHelper's inherited downgrade
     * handling.
     */
    public StatisticsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, TABLE_STATISTICS, factory, version);
    }

    public StatisticsDatabaseHelper(Context context, int version) {
        super(context, TABLE_STATISTICS, null, version);
    }

    public StatisticsDatabaseHelper(Context context) {
        super(context, TABLE_STATISTICS, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_STATISTICS);
        db.execSQL(SQL_CREATE_TERMINATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL(SQL_CREATE_TERMINATE);
    }
}
