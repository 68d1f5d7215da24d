/*
 * Defines the SQLite database that holds effect, filter and inter_effect records and their groups,
 * plus a dirty_effect table of ids and unzip paths. The CREATE strings are run by onCreate on a
 * fresh database, and onUpgrade moves an existing one forward through versions 2 to 5 by adding
 * columns or emptying tables. Each upgrade block tests only oldVersion, so a database several
 * versions behind runs every later block in order. A schema change needs the CREATE string edited,
 * the version raised and a new oldVersion block added.
 */
package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EffectDb extends SQLiteOpenHelper implements DatabaseProvider {
    public static final String DATABASE_NAME = "effect_res_db";
    /**
     * Only the two-argument constructor uses this. The other constructors open at whatever version
     * the caller passes, and that number decides whether onUpgrade runs and with which old and new
     * values.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * These table names are shared with other classes in this package. The upgrade SQL spells the
     * same names out literally, so renaming one here means editing those statements too.
     */
    static final String EFFECT_GROUP_TABLE = "effect_group";
    static final String FILTER_GROUP_TABLE = "filter_group";
    static final String INTER_EFFECT_GROUP_TABLE = "inter_effect_group";

    static final String EFFECT_TABLE = "effect";
    static final String INTER_EFFECT_TABLE = "inter_effect";
    static final String DIRTY_EFFECT_TABLE = "dirty_effect";
    // 滤镜类型
    public static final String FILTER_TABLE = "filter";


    /**
     * The three group tables have identical column lists. "if not exists" turns a rerun of the
     * statement into a no-op when the table is already there.
     */
    private static final String CREATE_EFFECT_GROUP_TABLE = "CREATE TABLE if not exists " +
            EFFECT_GROUP_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "display_name text," +
            "icon_url text," +
            "click_icon text," +
            "group_items text," +
            "filter_type integer," +
            "filter_level integer," +
            "icon_size integer," +
            "group_insert_order integer," +
            "default_checked_id integer)";

    private static final String CREATE_INTER_EFFECT_GROUP_TABLE = "CREATE TABLE if not exists " +
            INTER_EFFECT_GROUP_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "display_name text," +
            "icon_url text," +
            "click_icon text," +
            "group_items text," +
            "filter_type integer," +
            "filter_level integer," +
            "icon_size integer," +
            "group_insert_order integer," +
            "default_checked_id integer)";

    private static final String CREATE_FILTER_GROUP_TABLE = "CREATE TABLE if not exists " +
            FILTER_GROUP_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "display_name text," +
            "icon_url text," +
            "click_icon text," +
            "group_items text," +
            "filter_type integer," +
            "filter_level integer," +
            "icon_size integer," +
            "group_insert_order integer," +
            "default_checked_id integer)";

    /**
     * The effect, inter_effect and filter tables hold the same 39 columns in different orders, so
     * a column's index differs from table to table and only lookups by name work across all three.
     * node_type is declared int, which SQLite treats with the same integer affinity as integer.
     */
    private static final String CREATE_EFFECT_TABLE = "CREATE TABLE if not exists " +
            EFFECT_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "unzip_url text," +
            "use_status integer," +
            "group_list text," +
            "display_name text," +
            "version integer," +
            "type integer," +
            "zip_url text," +
            "md5 text," +
            "downloaded integer," +
            "auto_update integer," +
            "update_fail_time integer," +
            "icon text," +
            "click_icon text," +
            "meta text," +
            "auto_down integer," +
            "use_time integer," +
            "update_version integer," +
            "online_time integer," +
            "is_new integer," +
            "download_time integer," +
            "effect_type integer," +
            "tag_type integer," +
            "tag_link text," +
            "tag_extra text," +
            "panel_tips text," +
            "volume_control integer," +
            "is_mix integer," +
            "is_touchable integer," +
            "field_is_user_front_camera integer," +
            "field_face_mode_icon integer," +
            "field_is_game integer," +
            "is_filterable integer," +
            "is_voice_change integer," +
            "node_type int," +
            "recommend_ids text," +
            "cyclic_count integer," +
            "share_text text)";

    /**
     * Same column set as the effect table, in a different order, including the five columns that
     * the version 2 upgrade adds.
     */
    private static final String CREATE_INTER_EFFECT_TABLE = "CREATE TABLE if not exists " +
            INTER_EFFECT_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "unzip_url text," +
            "use_status integer," +
            "group_list text," +
            "display_name text," +
            "version integer," +
            "auto_update integer," +
            "update_fail_time integer," +
            "update_version integer," +
            "type integer," +
            "zip_url text," +
            "md5 text," +
            "downloaded integer," +
            "icon text," +
            "click_icon text," +
            "meta text," +
            "is_new integer," +
            "auto_down integer," +
            "use_time integer," +
            "online_time integer," +
            "download_time integer," +
            "effect_type integer," +
            "tag_type integer," +
            "tag_link text," +
            "tag_extra text," +
            "panel_tips text," +
            "volume_control integer," +
            "is_mix integer," +
            "is_touchable integer," +
            "field_is_user_front_camera integer," +
            "field_face_mode_icon integer," +
            "field_is_game integer," +
            "is_filterable integer," +
            "is_voice_change integer," +
            "node_type int," +
            "recommend_ids text," +
            "cyclic_count integer," +
            "share_text text)";

    private static final String CREATE_FILTER_TABLE = "CREATE TABLE if not exists " +
            FILTER_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "name text," +
            "unzip_url text," +
            "use_status integer," +
            "group_list text," +
            "display_name text," +
            "version integer," +
            "type integer," +
            "zip_url text," +
            "md5 text," +
            "auto_update integer," +
            "update_version integer," +
            "update_fail_time integer," +
            "downloaded integer," +
            "icon text," +
            "click_icon text," +
            "meta text," +
            "auto_down integer," +
            "use_time integer," +
            "is_new integer," +
            "online_time integer," +
            "download_time integer," +
            "effect_type integer," +
            "tag_type integer," +
            "tag_link text," +
            "tag_extra text," +
            "panel_tips text," +
            "volume_control integer," +
            "is_mix integer," +
            "is_touchable integer," +
            "field_is_user_front_camera integer," +
            "field_face_mode_icon integer," +
            "field_is_game integer," +
            "is_filterable integer," +
            "is_voice_change integer," +
            "node_type int," +
            "recommend_ids text," +
            "cyclic_count integer," +
            "share_text text)";

    /**
     * Holds only an id and an unzip_url. No upgrade step clears it, so its rows survive every
     * version change made here.
     */
    private static final String CREATE_DIRTY_EFFECT_TABLE = "CREATE TABLE if not exists " +
            DIRTY_EFFECT_TABLE + " " +
            "(id integer PRIMARY KEY," +
            "unzip_url text)";

    public EffectDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public EffectDb(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Opens at DATABASE_VERSION. A file made at an older version therefore gets onUpgrade with its
     * stored number and 5 when it is first opened.
     */
    public EffectDb(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Runs only on a database with no schema yet, and then onUpgrade is not called. For that
     * reason the CREATE strings must already contain every column that the upgrades add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EFFECT_GROUP_TABLE);
        db.execSQL(CREATE_EFFECT_TABLE);

        db.execSQL(CREATE_INTER_EFFECT_GROUP_TABLE);
        db.execSQL(CREATE_INTER_EFFECT_TABLE);

        db.execSQL(CREATE_FILTER_GROUP_TABLE);
        db.execSQL(CREATE_FILTER_TABLE);

        db.execSQL(CREATE_DIRTY_EFFECT_TABLE);
    }

    /**
     * The blocks are cumulative. From version 1 all four run: first the five columns are added to
     * each of the three item tables, then the tables are emptied. From version 3 only the last two
     * run, so effect, effect_group and inter_effect are emptied twice and filter and filter_group
     * once. inter_effect_group and dirty_effect are never touched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The fifteen columns added here are already in the CREATE strings, so this block only
        // applies to files made at version 1. ALTER TABLE ADD fails on a column that already
        // exists.
        if (oldVersion < 2) {
            db.execSQL("alter table inter_effect add is_filterable integer");
            db.execSQL("alter table effect add is_filterable integer");
            db.execSQL("alter table filter add is_filterable integer");

            db.execSQL("alter table inter_effect add is_voice_change integer");
            db.execSQL("alter table effect add is_voice_change integer");
            db.execSQL("alter table filter add is_voice_change integer");

            db.execSQL("alter table inter_effect add field_is_user_front_camera integer");
            db.execSQL("alter table effect add field_is_user_front_camera integer");
            db.execSQL("alter table filter add field_is_user_front_camera integer");

            db.execSQL("alter table inter_effect add field_face_mode_icon integer");
            db.execSQL("alter table effect add field_face_mode_icon integer");
            db.execSQL("alter table filter add field_face_mode_icon integer");

            db.execSQL("alter table inter_effect add field_is_game integer");
            db.execSQL("alter table effect add field_is_game integer");
            db.execSQL("alter table filter add field_is_game integer");
        }

        // No schema changes from here on. Each step only deletes every row of the tables it lists.
        if (oldVersion < 3) {
            db.execSQL("delete from effect");
            db.execSQL("delete from filter");
            db.execSQL("delete from inter_effect");
            db.execSQL("delete from effect_group");
            db.execSQL("delete from filter_group");
        }

        // Clears effect, effect_group and inter_effect but keeps the rows of filter and
        // filter_group.
        if (oldVersion < 4) {
            db.execSQL("delete from effect");
            db.execSQL("delete from effect_group");
            db.execSQL("delete from inter_effect");
        }

        // Clears the same five tables as the version 3 step, so a file at version 4 loses its
        // filters and filter groups here.
        if (oldVersion < 5) {
            db.execSQL("delete from effect");
            db.execSQL("delete from filter");
            db.execSQL("delete from inter_effect");
            db.execSQL("delete from effect_group");
            db.execSQL("delete from filter_group");
        }
    }


}
