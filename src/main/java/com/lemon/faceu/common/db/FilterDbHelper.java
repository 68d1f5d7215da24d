/*
 * Opens the filter_db_res database and keeps its filter table current. A new database gets the
 * version 3 schema at once, while an older one is brought up to date by adding columns.
 * SQLiteOpenHelper calls onCreate or onUpgrade depending on the version given to the constructor.
 */
package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Filters记录数据库表
 */
public class FilterDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "filter";
	public static final String DB_NAME = "filter_db_res";
	
	/**
	 * Raising this needs a matching oldVersion block in onUpgrade and the new column in the create
	 * statement that onCreate runs.
	 */
	final static int DB_VERSION = 3;

	final static String CREATE_TABLE_V1 = "CREATE TABLE if not exists "+ TABLE_NAME +" (" +
			"id integer PRIMARY KEY," +
			"version integer," +
			"zippath text," +
			"downloaded integer," +
			"unzippath text)";
	
	final static String CREATE_TABLE_V2 = "CREATE TABLE if not exists "+ TABLE_NAME +" (" +
			"id integer PRIMARY KEY," +
			"version integer," +
			"zippath text," +
			"downloaded integer," +
			"unzippath text," +
			"face face," + 
			"type integer)";
	
	final static String CREATE_TABLE_V3 = "CREATE TABLE if not exists "+ TABLE_NAME +" (" +
			"id integer PRIMARY KEY," +
			"version integer," +
			"zippath text," +
			"downloaded integer," +
			"unzippath text," +
			"face integer," +
			"groupId integer," + 
			"name text," +
			"type integer)";
	
	final static String ALTER_ADD_TYPE = "alter table filter add type integer";
	final static String ALTER_ADD_FACE = "alter table filter add face integer";
	final static String ALTER_ADD_GROUP_ID = "alter table filter add groupId integer";
	final static String ALTER_ADD_NAME = "alter table filter add name text";

	public FilterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public FilterDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Uses DB_VERSION; the other two constructors take the version from the caller.
	 */
	public FilterDbHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_V3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative. From version 1 both blocks run, adding type, face, groupId and
		// name; from version 2 only groupId and name are added.
		if(oldVersion < 2) {
			db.execSQL(ALTER_ADD_TYPE);
			db.execSQL(ALTER_ADD_FACE);
		}
		if(oldVersion < 3) {
			db.execSQL(ALTER_ADD_GROUP_ID);
			db.execSQL(ALTER_ADD_NAME);
		}
	}
}
