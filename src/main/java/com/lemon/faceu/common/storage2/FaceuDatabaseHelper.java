/*
 * Creates and migrates the per-user SQLite database for contacts, messages, sessions, media info,
 * stories, VoIP records, advertisements and key-value settings. Table names and CREATE statements
 * are kept as constants. SQLiteOpenHelper calls onCreate on a file with no stored version, and
 * onUpgrade when the stored version is below DB_VERSION. onCreate builds the newest form of every
 * table at once, while onUpgrade replays each schema step from the stored version up to 18. Both
 * paths must end with the same columns, so a schema change means raising DB_VERSION, editing a
 * CREATE constant and adding an upgrade block together.
 */
package com.lemon.faceu.common.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

public class FaceuDatabaseHelper extends SQLiteOpenHelper {
    static final String TAG = "FaceuDbOpenHelper";
    public static final String DB_NAME = "db_faceu";
    /**
     * The version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * with the old number on the next open, so each raise needs a matching oldVersion < N block.
     */
    static final int DB_VERSION = 18;

    /**
     * Public table names for query code. The CREATE and ALTER statements spell these names
     * literally instead of using the constants, so renaming one means editing both places.
     */
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_IMG_MSGINFO = "img_msginfo";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_SESSION = "session";
    public static final String TABLE_USERCONFIG = "userconfig";
    public static final String TABLE_APPLY_FRIEND = "applyFriend";
    public static final String TABLE_FAILED_SCENE = "failed_scene";
    public static final String TABLE_MASS = "mass";
    public static final String TABLE_MASSTALKERS = "masstalkers";
    public static final String TABLE_FRIENDREG = "friendreg";
    public static final String TABLE_MINORITYEXT = "minorityext";
    public static final String TABLE_EMOJI = "emoji";
    public static final String TABLE_VIDEO_MSGINFO = "video_msginfo";
    public static final String TABLE_TB_STORIES = "tb_stories";
    public static final String TABLE_VOIP_MSG = "voip_msg";
    public static final String TABLE_ADVERTISEMENTS = "advertisements";
    public static final String TABLE_USER_KV_CONFIG = "user_kv_config";

    static final String SQL_CREATE_USERCONFIG = "CREATE TABLE if not exists userconfig ( key integer PRIMARY KEY, value text)";
    static final String SQL_CREATE_CONTACTS = "CREATE TABLE if not exists contacts " +
            "(contactsId integer, uid text PRIMARY KEY, faceId text, nickname text, remarkname text, " +
            "avatarUrl text, sex integer, level integer, regionCountry text, regionProvince text, regionCity text, " +
            "sign text, sendscore integer, recvscore integer, chatversion integer, bestfriend text)";

    /**
     * msgLocalId is the primary key. statusTime, content, savestate, keepshow and isdelete are
     * already here for fresh installs, while older databases get them through ALTER steps in
     * onUpgrade.
     */
    static final String SQL_CREATE_MESSAGE = "CREATE TABLE if not exists message ( msgLocalId integer PRIMARY KEY, msgSrvId integer, " +
            "talkerId text, msgType integer, createTime integer, status integer, " +
            "isSend integer, startReadTime integer, " +
            "burnTime integer, extInfoId integer, screenShot integer,anotherSrvId integer,statusTime integer,content text, savestate integer,keepshow integer,isdelete integer)";

    /**
     * On upgraded databases the three unread counters arrive as ALTER columns with no default, so
     * existing rows read NULL in them until written.
     */
    static final String SQL_CREATE_SESSION = "CREATE TABLE if not exists session ( talkerId text PRIMARY KEY, " +
            "sessionType integer, curMsgLocalId integer, orderTime integer, msgCreateTime integer, " +
            "unreadNormalMsg integer, unreadVoipMsg integer, unreadBurnMsg integer)";

    static final String SQL_CREATE_IMG_MSGINFO = "CREATE TABLE if not exists img_msginfo ( imgId integer PRIMARY KEY, imageUrl text, " +
            "imagePath text, fileUrl text, cipherStr text, originalPath text)";

    static final String SQL_CREATE_APPLY_FRIEND = "CREATE TABLE if not exists applyFriend ( uid text PRIMARY KEY," +
            "dtime integer,msgtype integer,srctype integer,nickname text,accept_type integer,message text,read integer," +
            "faceuid text,province text,city text,figureurl text)";

    static final String SQL_CREATE_FAILED_SCENE = "CREATE TABLE if not exists failed_scene ( failed_id integer PRIMARY KEY AUTOINCREMENT, " +
            "failed_type integer, failed_data blob, failed_trycnt integer, failed_status integer)";

    /**
     * Used only by the version 3 upgrade step, because the fresh-install message schema already
     * contains statusTime.
     */
    static final String SQL_ALTER_MESSAGE_STATUS_TIME = "alter table message add statusTime integer";

    static final String SQL_CREATE_MASS="CREATE TABLE if not exists mass (massid text PRIMARY KEY, massname text)";

    /**
     * Has no primary key or unique constraint, so the same massid and talkerid pair can be stored
     * more than once.
     */
    static final String SQL_CREATE_MASSTALKERS="CREATE TABLE if not exists masstalkers (massid text, talkerid text)";

    static final String SQL_CREATE_FRIENDREG = "CREATE TABLE if not exists friendreg (id integer PRIMARY KEY AUTOINCREMENT, dtime integer,uid text,phone text,nickname text,faceid text)";

    static final String SQL_CREATE_MINORITYEXT = "CREATE TABLE if not exists minorityext (id integer PRIMARY KEY AUTOINCREMENT, type integer,data blob)";

    static final String SQL_CREATE_EMOJI = "CREATE TABLE if not exists emoji (id integer PRIMARY KEY,name text,shorturl text,thumburl text)";

    /**
     * V1 is created by the version 9 upgrade and then widened by later ALTER steps. V3 is the form
     * onCreate builds directly, already holding compressPath, coverFileUrl, videoFileUrl and
     * audioPath.
     */
    static final String SQL_CREATE_VIDEO_MSGINFO_V1 = "CREATE TABLE if not exists video_msginfo " +
            "(videoId integer PRIMARY KEY,videoPath text,videoLength integer,videoUrl text,videoKey text,tokenSalt text,videoUploaded integer," +
            "coverPath text,coverUrl text,filterId text,systime text)";

    static final String SQL_CREATE_VIDEO_MSGINFO_V2 = "CREATE TABLE if not exists video_msginfo " +
            "(videoId integer PRIMARY KEY,videoPath text,videoLength integer,videoUrl text,videoKey text,tokenSalt text,videoUploaded integer," +
            "coverPath text,coverUrl text,filterId text,systime text,compressPath text)";

    static final String SQL_CREATE_VIDEO_MSGINFO_V3 = "CREATE TABLE if not exists video_msginfo " +
            "(videoId integer PRIMARY KEY,videoPath text,videoLength integer,videoUrl text,videoKey text,tokenSalt text,videoUploaded integer," +
            "coverPath text,coverUrl text,filterId text,systime text,compressPath text,coverFileUrl text,videoFileUrl text,audioPath text)";

    static final String SQL_CREATE_TB_STORIES = "CREATE TABLE if not exists tb_stories " +
            "(id integer PRIMARY KEY," +
            "story_id integer," +
            "send_uid text," +
            "burn_time integer," +
            "status integer," +
            "video_url text," +
            "cover_url text," +
            "thumb_url text," +
            "thumb_end_url text)";

    /**
     * V1 is created by the version 14 upgrade and gains version and extra_data in the version 15
     * step. V2 is the fresh-install form with those columns already in place.
     */
    static final String SQL_CREATE_VOIP_MSG_V1 = "CREATE TABLE if not exists voip_msg " +
            "(voip_msg_id integer PRIMARY KEY," +
            "group_id text," +
            "room_id text" + /* Voip Room Server ID */
            ")";

    static final String SQL_CREATE_VOIP_MSG_V2 = "CREATE TABLE if not exists voip_msg " +
            "(voip_msg_id integer PRIMARY KEY," +
            "group_id text," +
            "version integer," +
            "extra_data text," +
            "room_id text" + /* Voip Room Server ID */
            ")";

    /**
     * V1 is created by the version 13 upgrade. The version 17 step then adds callback_url, which
     * gives the same columns as V2, the form onCreate uses.
     */
    static final String SQL_CREATE_ADVERTISEMENTS_V1 = "CREATE TABLE if not exists advertisements " +
            "(id integer PRIMARY KEY AUTOINCREMENT, " +
            "name text KEY," + /* the advertisement file name */
            "url text," + /* the advertisement url */
            "show_count integer," + /* the max show count of this advertisement */
            "start_time integer," + /* display start time */
            "end_time integer," + /* display end time */
            "duration integer," +  /* display duration */
            "width integer, " +  /* advertisement width */
            "height integer, " +  /* advertisement height */
            "play text," +  /* the scene which play the advertisement */
            "skip text" +  /* the scene which skip the advertisement */
            ")";

    static final String SQL_CREATE_ADVERTISEMENTS_V2 = "CREATE TABLE if not exists advertisements " +
            "(id integer PRIMARY KEY AUTOINCREMENT, " +
            "name text KEY," + /* the advertisement file name */
            "url text," + /* the advertisement url */
            "show_count integer," + /* the max show count of this advertisement */
            "start_time integer," + /* display start time */
            "end_time integer," + /* display end time */
            "duration integer," +  /* display duration */
            "width integer, " +  /* advertisement width */
            "height integer, " +  /* advertisement height */
            "play text," +  /* the scene which play the advertisement */
            "skip text," +  /* the scene which skip the advertisement */
            "callback_url text" +  /* the callback url */
            ")";

    /**
     * Keyed by text, unlike userconfig, which is keyed by integer. It is run both by onCreate and
     * by the version 18 step, and IF NOT EXISTS makes either run a no-op when the table already
     * exists.
     */
    static final String SQL_CREATE_USER_KV_CONFIG_V1 = "CREATE TABLE if not exists user_kv_config " +
            "( key text PRIMARY KEY, value text)";

    /**
     * Appends a "databases" folder to the directory IOUtil returns for pathstr. The public
     * constructor passes the uid here, so the folder depends on which uid opens the database.
     */
    public static String getDatabasePath(Context context, String pathstr) {
        return IOUtil.getUserInternalDir(context, pathstr) + File.separator + "databases";
    }

    private FaceuDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The database file is always named DB_NAME and opened at DB_VERSION; only the directory
     * changes with the uid argument.
     */
    public FaceuDatabaseHelper(Context context, String uid) {
        // getDatabasePath方法用于设置数据库存放的位置
        super(new DatabaseContext(context, getDatabasePath(context, uid)), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.e(TAG, "onCreate");

        // The tables are built in their latest forms (video V3, VoIP V2, advertisements V2), which
        // already contain every column the upgrade steps add, so a fresh install needs no part of
        // onUpgrade.
        db.execSQL(SQL_CREATE_APPLY_FRIEND);
        db.execSQL(SQL_CREATE_CONTACTS);
        db.execSQL(SQL_CREATE_IMG_MSGINFO);
        db.execSQL(SQL_CREATE_MESSAGE);
        db.execSQL(SQL_CREATE_SESSION);
        db.execSQL(SQL_CREATE_USERCONFIG);
        db.execSQL(SQL_CREATE_FAILED_SCENE);
        db.execSQL(SQL_CREATE_MASS);
        db.execSQL(SQL_CREATE_MASSTALKERS);
        db.execSQL(SQL_CREATE_FRIENDREG);
        db.execSQL(SQL_CREATE_MINORITYEXT);
        db.execSQL(SQL_CREATE_EMOJI);
        db.execSQL(SQL_CREATE_VIDEO_MSGINFO_V3);
        db.execSQL(SQL_CREATE_TB_STORIES);
        db.execSQL(SQL_CREATE_VOIP_MSG_V2);
        db.execSQL(SQL_CREATE_ADVERTISEMENTS_V2);
        db.execSQL(SQL_CREATE_USER_KV_CONFIG_V1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(TAG, "onUpgrade, oldversion:%d, newVersion:%d", oldVersion, newVersion);

        // Each block tests only oldVersion and none returns early, so every step above the stored
        // version runs in ascending order. For example, a database at version 12 runs the blocks
        // for 13 through 18 in turn. The order matters because later blocks alter tables that
        // earlier ones create.
        if (oldVersion < 2) {
            db.execSQL(SQL_CREATE_FAILED_SCENE);
        }

        // ALTER ADD fails in SQLite if the column already exists, so this step must stay limited
        // to databases stored before version 3.
        if (oldVersion < 3) {
            db.execSQL(SQL_ALTER_MESSAGE_STATUS_TIME);
        }

        if (oldVersion < 4) {
            db.execSQL(SQL_CREATE_MASS);
            db.execSQL(SQL_CREATE_MASSTALKERS);
        }

        if (oldVersion < 5) {
            db.execSQL(SQL_CREATE_FRIENDREG);
        }

        if (oldVersion < 6) {
            db.execSQL(SQL_CREATE_MINORITYEXT);
        }

        if (oldVersion < 7) {
            db.execSQL(SQL_CREATE_EMOJI);
        }

        if (oldVersion < 8) {
            // These columns are added without defaults, so rows written before the upgrade read
            // NULL in them.
            db.execSQL("ALTER TABLE message ADD COLUMN content text");
            db.execSQL("ALTER TABLE message ADD COLUMN savestate interger");
            db.execSQL("ALTER TABLE session ADD COLUMN unreadNormalMsg integer");
            db.execSQL("ALTER TABLE session ADD COLUMN unreadBurnMsg integer");
            db.execSQL("ALTER TABLE message ADD COLUMN keepshow integer");
        }

        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE message ADD COLUMN isdelete integer");
            // video_msginfo is first created here in its V1 form. The blocks for 10, 11 and 14
            // then add its remaining columns, so this block must stay ahead of them.
            db.execSQL(SQL_CREATE_VIDEO_MSGINFO_V1);
        }

        // 更新到Version10
        if (oldVersion < 10) {
            // Relies on video_msginfo existing: for any stored version below 10, either the block
            // above just created it or an earlier upgrade did.
            db.execSQL("ALTER TABLE video_msginfo ADD COLUMN compressPath integer");
        }

        //更新到Version11
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE video_msginfo ADD COLUMN audioPath text");
        }

        //更新到Version12
        if (oldVersion < 12) {
            db.execSQL(SQL_CREATE_TB_STORIES);
        }

        //更新到Version13
        if (oldVersion < 13) {
            // Creates the table without callback_url. The version 17 block then adds that column,
            // so upgraded and fresh databases end with the same columns.
            db.execSQL(SQL_CREATE_ADVERTISEMENTS_V1);
        }

        //更新到Version14
        if (oldVersion < 14) {
            // voip_msg starts in its V1 form here and gets version and extra_data in the next
            // block. The ALTERs below widen tables that exist from before version 14.
            db.execSQL(SQL_CREATE_VOIP_MSG_V1);
            db.execSQL("ALTER TABLE contacts ADD COLUMN chatversion integer");
            db.execSQL("ALTER TABLE img_msginfo ADD COLUMN fileUrl text");
            db.execSQL("ALTER TABLE video_msginfo ADD COLUMN videoFileUrl text");
            db.execSQL("ALTER TABLE video_msginfo ADD COLUMN coverFileUrl text");
            db.execSQL("ALTER TABLE session ADD COLUMN unreadVoipMsg integer");
        }

        //更新到Version 15
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE voip_msg ADD COLUMN version integer");
            db.execSQL("ALTER TABLE voip_msg ADD COLUMN extra_data text");
        }

        //更新到Version 16
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE img_msginfo ADD COLUMN originalPath text");
        }

        //更新到Version 17
        if (oldVersion < 17) {
            // Needs the advertisements table from the version 13 block; a database stored at
            // versions 13 through 16 already has it.
            db.execSQL("ALTER TABLE advertisements ADD COLUMN callback_url text");
        }

        //更新到Version 18
        if (oldVersion < 18) {
            db.execSQL(SQL_CREATE_USER_KV_CONFIG_V1);
        }
    }
}
