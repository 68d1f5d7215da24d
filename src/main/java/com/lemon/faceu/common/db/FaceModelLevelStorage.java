/*
 * Stores a level for each face-model name in the face_model_level_v2 table, in front of which sits
 * a name-keyed cache from StringKeyCache. getLevel checks the cache, then calls queryLevelByName,
 * which loads the row and caches it. saveLevel uses the same query to choose between insert and
 * update, then evicts the name so the next getLevel rereads the table.
 */
package com.lemon.faceu.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.StringKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

public class FaceModelLevelStorage extends StringKeyCache<FaceModelLevelInfo> {

	DatabaseHelper dbHelper;

	static final String TAG = "Defor11LevelStorage";

	public FaceModelLevelStorage(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Falls back to defaultLevel when no row exists or the row fails to convert.
	 */
	public int getLevel(String name, int defaultLevel) {
		FaceModelLevelInfo info = getCache(name);
		if (null != info) {
			return info.getLevel();
		}

		info = queryLevelByName(name);
		return (null == info) ? defaultLevel : info.getLevel();
	}

	private FaceModelLevelInfo queryLevelByName(String name) {
		FaceModelLevelInfo info = getCache(name);
		// query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// name is passed as a bound argument rather than formatted into the SQL text.
		Cursor cursor = db.query("face_model_level_v2", null, FaceModelLevelInfo.FACE_MODEL_NAME_COLUMN + "=?", new String[] { name }, null, null, null, null);

		if (cursor.moveToFirst()) {
			info = new FaceModelLevelInfo();
			try {
				info.readFromCursor(cursor);
				putCache(name, info);
			} catch (ConvertException e) {
				Logger.e(TAG, "getMsgInfoByLocalId failed, " + e.getMessage());
				info = null;
			}

		}
		cursor.close();
		return info;
	}

	public void saveLevel(String name, int level) {
		FaceModelLevelInfo info = queryLevelByName(name);
		boolean updateRet = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Both setters run, so the written values always hold both the name and the level columns.
		FaceModelLevelInfo insertInfo = new FaceModelLevelInfo();
		insertInfo.setName(name);
		insertInfo.setLevel(level);
		if (null == info) {	// insert
			updateRet = (-1L != db.insert("face_model_level_v2", null, insertInfo.toContentValues()));
		} else {
			updateRet = (0 < db.update("face_model_level_v2", insertInfo.toContentValues(), FaceModelLevelInfo.FACE_MODEL_NAME_COLUMN + "=?", new String[] { name }));
		}
		removeCache(name);
		// A failed insert, or an update that touches no rows, is only logged; the caller gets no
		// result.
		if(!updateRet) {
			Logger.e(TAG, "update FaceModelLevel for [%s] failed", name);
		}
	}

	@Override
	protected FaceModelLevelInfo copyItem(FaceModelLevelInfo src) {
		return copyFaceModelLevel(src);
	}

	protected FaceModelLevelInfo copyFaceModelLevel(FaceModelLevelInfo src) {
		return new FaceModelLevelInfo(src);
	}

}
