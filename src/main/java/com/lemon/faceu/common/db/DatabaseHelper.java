/*
 * Creates and migrates a SQLite database holding the effects and inter_effects sticker tables and
 * a face model level table. onCreate builds the current schema directly for a new database, while
 * onUpgrade brings an older one forward by running every step whose version threshold is above the
 * stored version. Only the constructor without a version argument uses DB_VERSION; the other two
 * open at whatever version the caller supplies.
 */
package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_RES = "db_res";

    /**
     * Current schema version; raising it needs a matching oldVersion check in onUpgrade, since the
     * last step there tests below 7.
     */
    final static int DB_VERSION = 7;
    // effect表
    final static String SQL_CREATE_EFFECTS =
            "CREATE TABLE if not exists effects (" +
            "id integer PRIMARY KEY," +
            "type integer," +
            "version integer," +
            "zippath text," +
            "downloaded integer," +
            "unzippath text," +
            "use_time integer," +
            "mutual integer," +
            "display_length integer," +
            "has_text integer," +
            "cn_name text" +
            ")";
    public static final String TABLE_EFFECTS = "effects";

    // 交互贴纸所在表
    final static String SQL_CREATE_INTER_EFFECTS_LEGACY =
            "CREATE TABLE if not exists inter_effects (" +
                    "id integer PRIMARY KEY," +
                    "type integer," +
                    "version integer," +
                    "zippath text," +
                    "downloaded integer," +
                    "unzippath text," +
                    "use_time integer," +
                    "mutual integer," +
                    "display_length integer," +
                    "cn_name text" +
                    ")";
    /**
     * Full inter_effects schema with has_text, used only by onCreate for new databases.
     */
    final static String SQL_CREATE_INTER_EFFECTS =
            "CREATE TABLE if not exists inter_effects (" +
                    "id integer PRIMARY KEY," +
                    "type integer," +
                    "version integer," +
                    "zippath text," +
                    "downloaded integer," +
                    "unzippath text," +
                    "use_time integer," +
                    "mutual integer," +
                    "display_length integer," +
                    "has_text integer," +
                    "cn_name text" +
                    ")";
    public static final String TABLE_INTER_EFFECTS = "inter_effects";


    /**
     * One row per face model name, since the name is the primary key.
     */
    final static String SQL_CREATE_FACE_MODEL_LEVEL =
            "CREATE TABLE if not exists face_model_level_v2(" +
                    "face_model_name text PRIMARY KEY," +
                    "face_model_level integer" +
                    ")";

    public static final String TABLE_FACE_MODEL_LEVEL = "face_model_level_v2";

    // 修改表，增加最近使用时间
    final static String SQL_ADD_USE_TIME = "alter table effects add use_time integer";

    final static String SQL_ADD_CN_NAME = "alter table effects add cn_name text";

    public DatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * A new database gets every table in its final form here, and onUpgrade is not run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_EFFECTS);
        db.execSQL(SQL_CREATE_INTER_EFFECTS);
        db.execSQL(SQL_CREATE_FACE_MODEL_LEVEL);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent, not else-if, so they run cumulatively: a database at version
        // 3 runs the blocks for below 4, below 6 and below 7 in that order.
        if ( oldVersion < 2 ) {
            db.execSQL(SQL_ADD_USE_TIME);
        }
        if ( oldVersion < 3 ) {
            db.execSQL(SQL_ADD_CN_NAME);
        }
        if ( oldVersion < 4 ) {
            db.execSQL(SQL_CREATE_INTER_EFFECTS_LEGACY);
            db.execSQL("alter table effects add mutual integer");
            db.execSQL("alter table effects add display_length integer");
        }
        // No step exists for version 5, so a database at version 4 or 5 goes straight to the
        // has_text columns.
        if ( oldVersion < 6 ) {
            db.execSQL("alter table effects add has_text integer");
            db.execSQL("alter table inter_effects add has_text integer");
        }
        if ( oldVersion < 7 ) {
            // The if not exists clause keeps this step harmless when the table is already present.
            db.execSQL(SQL_CREATE_FACE_MODEL_LEVEL);
        }
    }

}
