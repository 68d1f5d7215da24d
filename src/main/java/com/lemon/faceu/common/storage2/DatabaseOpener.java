/*
 * Creates and migrates the SQLite database holding the login record table, the integer-keyed
 * sysconfig table, the text-keyed sys_kv_config table and the advertisements table. A new database
 * is built directly at the newest layout. An existing one is brought forward by onUpgrade through
 * a chain of version steps, so both paths end with the same tables and columns. The two-argument
 * constructor opens at DB_VERSION, and the others let the caller choose the version.
 */
package com.lemon.faceu.common.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.sdk.utils.Logger;

public class DatabaseOpener extends SQLiteOpenHelper {
    static String TAG = "CommonDBHelper";
    public static final String DB_NAME = "common.db";

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(TAG, "onCreate");

        // t_login is created from CREATE_T_LOGIN_V4 because no t_login column changed at version
        // 5. The step to 5 only adds the two tables created below.
        db.execSQL(CREATE_T_LOGIN_V4);
        db.execSQL(CREATE_SYSCONFIG);
        db.execSQL(CREATE_SYS_KV_CONFIG);
        db.execSQL(CREATE_ADVERTISEMENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(TAG, "onUpgrade");

        // The steps are cumulative, not exclusive. A database at version 3 skips the first two
        // blocks, adds maleLikeCount and femaleLikeCount, then creates sys_kv_config and
        // advertisements. Each ALTER appends a column, so an upgraded t_login ends with the same
        // columns, in the same order, as CREATE_T_LOGIN_V4.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "intropic text");
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "introvideo text");
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "sex integer");
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "blockfriend integer");
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "introStatus integer");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "likeCount integer");
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "maleLikeCount integer");
            db.execSQL("ALTER TABLE " + TABLE_T_LOGIN + " ADD COLUMN "
                    + "femaleLikeCount integer");
        }

        if (oldVersion < 5) {
            // Both statements use "if not exists", so they do nothing when a table of that name is
            // already present.
            db.execSQL(CREATE_SYS_KV_CONFIG);
            db.execSQL(CREATE_ADVERTISEMENTS);
        }
    }

    public DatabaseOpener(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseOpener(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public DatabaseOpener(Context context, String name) {
        // Uses DB_VERSION, so opening an older file through this constructor runs onUpgrade from
        // the version stored in that file.
        super(context, name, null, DB_VERSION);
    }


    /**
     * Raising this needs a matching oldVersion step in onUpgrade, because onCreate runs only for a
     * new file.
     */
    static final int DB_VERSION = 5;


    public static final String TABLE_T_LOGIN = "t_login";
    public static final String TABLE_SYSCONFIG = "sysconfig";
    public static final String TABLE_SYS_KV_CONFIG = "sys_kv_config";
    public static final String TABLE_ADVERTISEMENTS = "advertisements";


    /**
     * Each CREATE_T_LOGIN_Vn spells out t_login as it stands at version n. Each one equals the
     * previous one plus the columns that onUpgrade adds for that step.
     */
    static final String CREATE_T_LOGIN_V1 = "CREATE TABLE if not exists "
            + TABLE_T_LOGIN + "(id integer PRIMARY KEY AUTOINCREMENT, logintype integer, faceuid text, phone text, councode text, uid text, token text, nickname text, figureurl text, logintime integer)";

    static final String CREATE_T_LOGIN_V2 = "CREATE TABLE if not exists "
            + TABLE_T_LOGIN + "(id integer PRIMARY KEY AUTOINCREMENT, logintype integer, faceuid text, phone text, councode text, uid text, token text, nickname text, figureurl text, logintime integer,intropic text,introvideo text,sex integer,blockfriend integer,introStatus integer)";

    static final String CREATE_T_LOGIN_V3 = "CREATE TABLE if not exists "
            + TABLE_T_LOGIN + "(id integer PRIMARY KEY AUTOINCREMENT, logintype integer, faceuid text, phone text, councode text, uid text, token text, nickname text, figureurl text, logintime integer,intropic text,introvideo text,sex integer,blockfriend integer,introStatus integer,likeCount integer)";

    static final String CREATE_T_LOGIN_V4 = "CREATE TABLE if not exists "
            + TABLE_T_LOGIN + "(id integer PRIMARY KEY AUTOINCREMENT, logintype integer, faceuid text, phone text, councode text, uid text, token text, nickname text, figureurl text, logintime integer,intropic text,introvideo text,sex integer,blockfriend integer,introStatus integer,likeCount integer,maleLikeCount integer,femaleLikeCount integer)";

    /**
     * Its key and value column names match ConfigBaseStorage's KEY_COLUMN and VALUE_COLUMN, and
     * the integer key fits the numeric %d keys that class writes.
     */
    static final String CREATE_SYSCONFIG = "CREATE TABLE if not exists "
            + TABLE_SYSCONFIG + " ( key integer PRIMARY KEY,value text)";

    static final String CREATE_SYS_KV_CONFIG = "CREATE TABLE if not exists "
            + TABLE_SYS_KV_CONFIG + " ( key text PRIMARY KEY,value text)";

    static final String CREATE_ADVERTISEMENTS = "CREATE TABLE if not exists "
            + TABLE_ADVERTISEMENTS + " (id integer PRIMARY KEY AUTOINCREMENT, name text KEY,"
            + "url text,show_count integer,start_time integer,end_time integer,"
            + "duration integer,width integer, height integer, play text,skip text,callback_url text)";
}
