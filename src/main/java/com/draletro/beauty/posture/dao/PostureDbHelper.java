/*
 * Defines the SQLite schema for the posture store. A category table keyed by type_id keeps a
 * display name, a remark name, an index and the category's posture list as text. A posture table
 * keyed by resource_id holds icon and zip URLs, a version, a download status, an align-left flag
 * and cached file paths. SQLiteOpenHelper calls onCreate on a fresh database, or onUpgrade when
 * the stored version is lower than DATABASE_VERSION.
 */
package com.draletro.beauty.posture.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostureDbHelper extends SQLiteOpenHelper {
    /**
     * Package-visible, like the table and column names, so other classes in the dao package can
     * build queries with them; this is the database file name in the app's private database
     * directory.
     */
    final static String DATABASE_NAME = "posture_db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old stored version on the
     * next open.
     */
    private final static int DATABASE_VERSION = 2;
    //类目表名
    final static String TABLE_POSTURE_TYPE = "posture_type";
    //类目id
    final static String COLUMN_TYPE_ID = "type_id";
    //类目显示名
    final static String COLUMN_DISPLAY_NAME = "display_name";
    //标识类目remark_name
    final static String COLUMN_REMARK_NAME = "remark_name";
    //类目idx
    final static String COLUMN_TYPE_INDEX = "type_index";
    //该类目下的动画列表
    final static String COLUMN_TYPE_POSTURE_LIST = "type_posture_list";


    //动画表名
    final static String TABLE_POSTURE_INFO = "posture_info";
    //动画id，主键
    final static String COLUMN_RESOURCE_ID = "resource_id";
    //动画名
    final static String COLUMN_POSTURE_NAME = "posture_name";
    //icon正常态链接
    final static String COLUMN_ICON_URL = "icon_url";
    //icon激活态链接
    final static String COLUMN_ICON_SELECTED_URL = "icon_selected_url";
    //动画zip包下载url
    final static String COLUMN_ZIP_URL = "zip_url";
    //动画版本
    final static String COLUMN_VERSION = "version";
    //动画下载状态
    final static String COLUMN_DOWNLOAD_STATUS = "download_status";
    //缓存图片路径
    final static String COLUMN_THUMB_PATH = "thumb_path";
    //是否排在最左侧
    final static String COLUMN_ALIGN_LEFT = "align_left";
    //缓存图片路径
    final static String COLUMN_POSTURE_PATH_WITH_34 = "posture_pathwith34";
    //缓存图片路径
    final static String COLUMN_POSTURE_PATH_WITH_916 = "posture_pathwith916";
    //缓存图片路径
    final static String COLUMN_POSTURE_PATH_WITH_11 = "posture_pathwith11";

    //类目表创建语句
    private final static String CREATE_POSTURE_TYPE_TABLE_IF_NOT_EXISTS = "CREATE TABLE if not exists "
            + TABLE_POSTURE_TYPE
            + " (" + COLUMN_TYPE_ID + " integer PRIMARY KEY,"
            + COLUMN_TYPE_INDEX + " integer,"
            + COLUMN_DISPLAY_NAME + " text, "
            + COLUMN_TYPE_POSTURE_LIST + " text, "
            + COLUMN_REMARK_NAME + " text)";

    //动画表创建语句
    private final static String CREATE_POSTURE_INFO_TABLE_IF_NOT_EXISTS = "CREATE TABLE if not exists "
            + TABLE_POSTURE_INFO
            + " (" + COLUMN_RESOURCE_ID + " integer PRIMARY KEY, "
            + COLUMN_POSTURE_NAME + " text,"
            + COLUMN_ICON_URL + " text,"
            + COLUMN_ICON_SELECTED_URL + " text,"
            + COLUMN_ZIP_URL + " text,"
            + COLUMN_THUMB_PATH + " text,"
            + COLUMN_POSTURE_PATH_WITH_34 + " text,"
            + COLUMN_POSTURE_PATH_WITH_916 + " text,"
            + COLUMN_POSTURE_PATH_WITH_11 + " text,"
            + COLUMN_DOWNLOAD_STATUS + " integer,"
            + COLUMN_VERSION + " integer,"
            + COLUMN_ALIGN_LEFT + " integer)";

    /**
     * No cursor factory is passed, so the default cursor is used. The database is only created or
     * opened on the first getReadableDatabase or getWritableDatabase call.
     */
    public PostureDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both statements use if not exists, so they do nothing when a table is already there;
        // onUpgrade runs them again for that reason.
        sqLiteDatabase.execSQL(CREATE_POSTURE_TYPE_TABLE_IF_NOT_EXISTS);
        sqLiteDatabase.execSQL(CREATE_POSTURE_INFO_TABLE_IF_NOT_EXISTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 does anything; any other old version leaves the existing
        // tables and rows as they are.
        if(oldVersion == 1) {
            // 从版本1升级: 清空表数据, 并确保表存在
            sqLiteDatabase.execSQL("DELETE FROM " + TABLE_POSTURE_TYPE);
            // Rows are deleted rather than the tables being dropped, so nothing cached under
            // version 1 survives the upgrade.
            sqLiteDatabase.execSQL("DELETE FROM " + TABLE_POSTURE_INFO);
            sqLiteDatabase.execSQL(CREATE_POSTURE_TYPE_TABLE_IF_NOT_EXISTS);
            sqLiteDatabase.execSQL(CREATE_POSTURE_INFO_TABLE_IF_NOT_EXISTS);
        }
    }
}
