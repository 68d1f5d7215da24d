/*
 * Keeps effect records in the effects table behind dbHelper, with an id-keyed cache from
 * LongKeyCache that getEffectInfo consults first. Reads turn rows into EffectInfo through
 * fromCursor and leave out any row that fails conversion. Updates by id send the dirty fields as
 * ContentValues and then evict that id from the cache, so the next single read goes back to the
 * table. Of the writes, only saveEffectInfo notifies observers added through addObserver.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EffectStorage extends LongKeyCache<EffectInfo> implements EffectStore {
	
	/**
	 * close sets this to null, after which any database method here throws NullPointerException.
	 */
	DatabaseHelper dbHelper;
	
	static final String TAG = "EffectStorage";
	private HashMap<Long, EffectInfo> cache2 = null;
	
	public EffectStorage(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public void close() {
		dbHelper = null;
	}

	@Override
	public void addObserver(int eventType, Listener observer) {
		addListener(eventType, observer);
	}

	@Override
	public void removeObserver(int eventType, Listener observer) {
		removeListener(eventType, observer);
	}
	

	/**
	 * Serves the cached entry if there is one. Otherwise it reads the row, caches it and returns
	 * it, or returns null when no row matches or conversion fails.
	 */
	@Override
	public EffectInfo getEffectInfo(long id) {
		EffectInfo info = getCache(id);
		if(null != info) {
			return info;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Locale.ENGLISH keeps %d as ASCII digits whatever the device locale, so the SQL still
		// parses.
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", "effects", "id", id), null);
		
		if(cursor.moveToFirst()) {
			info = new EffectInfo();
			try {
				info.fromCursor(cursor);
				putCache(info.getId(), info);
			} catch (ConvertException e) {
				Logger.e(TAG, "convert failed, " + e.getMessage());
				info = null;
			}
		}
		cursor.close();
		return info;
	}

	/* (non-Javadoc)
	 * @see com.lemon.faceu.common.db.EffectStore#getEffectInfoMap(long[])
	 */
	@Override
	public HashMap<Integer, EffectInfo> getEffectInfoMap(long[] effectIDs) {
		// Returns the found rows keyed by their id cast to int, caching each one. Ids without a
		// row, or whose row fails conversion, are missing from the map.
		HashMap<Integer, EffectInfo> resultMap = new HashMap<Integer, EffectInfo>();
		if(effectIDs.length == 0) {
			return resultMap;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		// An empty array returns early above, since the statement would otherwise end in "IN",
		// which SQLite rejects.
		builder.append("SELECT * FROM effects WHERE id IN");
		// For {5, 9} the loop appends " (", 5, ",", 9, ")", giving "id IN (5,9)". For {7} the
		// first and last pass coincide, giving "id IN (7)".
		for(int i = 0; i < effectIDs.length; i++) {
			if(i == 0) {
				builder.append(" (");
			}
			builder.append(effectIDs[i]);
			if(i != effectIDs.length - 1) {
				builder.append(",");
			}else {
				builder.append(")");
			}
		}
		Cursor cursor = db.rawQuery(builder.toString(), null);
		if(cursor.moveToFirst()) {
			do {
				EffectInfo info = new EffectInfo();
				try {
					info.fromCursor(cursor);
					putCache(info.getId(), info);
					resultMap.put((int)info.getId(), info);
				} catch (ConvertException e) {
					Logger.e(TAG, "CONVERT FAILED, " + e.getMessage());
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return resultMap;
	}
	
	/**
	 * Returns all rows in whatever order SQLite yields them and does not use the cache; rows that
	 * fail conversion are logged and dropped.
	 */
	@Override
	public ArrayList<EffectInfo> getAllEffects() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String querySql = String.format("SELECT * FROM %s", "effects");
		Cursor cursor = db.rawQuery(querySql, null);
		ArrayList<EffectInfo> resultList = new ArrayList<EffectInfo>();
		if(cursor.moveToFirst()) {
			do {
				EffectInfo info = new EffectInfo();
				try {
					info.fromCursor(cursor);
					resultList.add(info);
				} catch (ConvertException e) {
					Logger.e(TAG, "convert failed, " + e.getMessage());
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}
	
	/**
	 * Updates each item's dirty columns in its existing row, all in one transaction; an id with no
	 * row changes nothing. On an exception the error is logged and the transaction ends without
	 * being marked successful, so every update in the batch rolls back.
	 */
	@Override
	public void updateEffectInfoList(List<EffectInfo> infoList) {
		if(infoList.size() == 0) {
			return;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for(EffectInfo info : infoList) {
				db.update("effects", info.toContentValues(), "id=?", new String[]{String.valueOf(info.getId())});
				removeCache(info.getId());
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			Logger.i(TAG, "update effect info list error:" + e.toString());
		}finally {
			db.endTransaction();
		}
	}

	// 重复的id只插入一次
	@Override
	public void insertEffectInfoList(List<EffectInfo> infoList) {
		if(infoList.size() == 0) {
			return;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The first item with a given id wins; later duplicates are skipped.
			Set<Long> idSet = new HashSet<Long>();
			for(EffectInfo info : infoList) {
				if(!idSet.contains(info.getId())) {
					idSet.add(info.getId());
					db.insert("effects", null, info.toContentValues());
				}
				
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			Logger.i(TAG, "update effect info list error:" + e.toString());
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 保存EffectInfo， 数据库表单没有就插入 有则更新
	 */
	@Override
	public boolean saveEffectInfo(EffectInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", 
				"id", "effects", "id", info.getId()), null);
		boolean hasData = cursor.moveToFirst();
		cursor.close();
		// ret is true when update changed a row, or when insert returned a row id other than -1.
		boolean ret = hasData ? (db.update("effects", info.toContentValues(), "id=?", new String[]{String.valueOf(info.getId())}) != 0) : 
							(-1 != db.insert("effects", null, info.toContentValues()));
		
		// Evicting makes the next getEffectInfo reread the row. Listeners get the id and the dirty
		// mask of the fields that were written.
		removeCache(info.getId());
		// event 2 after an update, 0 after an insert
		if(hasData) {
			notifyListeners(2, info.getId(), info.getDirtyFlags());
		} else {
			notifyListeners(0, info.getId(), info.getDirtyFlags());
		}
		return ret;
	}
	
	@Override
	public int resetDownloadingEffects() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downloaded", 0);
		int retCnt = db.update("effects", values, "downloaded=?", new String[]{String.valueOf(1)});
		Logger.d(TAG, "update %d effect from downloading status to not download status", retCnt);
		return retCnt;
	}

	/* (non-Javadoc)
	 * @see com.lemon.faceu.common.db.EffectStore#getUsedEffects()
	 */
	@Override
	public ArrayList<EffectInfo> getUsedEffects() {
		// Reads rows whose downloaded value is 3, highest use_time first, without using the cache.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d ORDER BY %s DESC", 
				"effects", "downloaded", 3, "use_time"), null);
		
		ArrayList<EffectInfo> effectList = new ArrayList<EffectInfo>();
		if(cursor.moveToFirst()) {
			do {
				EffectInfo info = new EffectInfo();
				try {
					info.fromCursor(cursor);
					effectList.add(info);
				} catch (ConvertException e) {
					Logger.e(TAG, "convert failed, " + e.getMessage());
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		return effectList;
	}

	/**
	 * Returns false when the table was already empty, since delete then removes no rows.
	 */
	public boolean deleteAllData() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ret = db.delete("effects", null, null);
		Logger.i(TAG, "delete all data FromDb");
		return ret != 0;
	}

	/* (non-Javadoc)
	 * @see com.lemon.faceu.common.db.EffectStore#deleteUseRecord(int)
	 */
	@Override
	public boolean deleteUseRecord(int effectId) {
		// With use_time set to 0, the effect sorts after any row with a positive use_time in
		// getUsedEffects. Returns false when no row has this id.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("use_time", 0);
		int ret = db.update("effects", values, "id=?", new String[]{String.valueOf(effectId)});
		Logger.d(TAG, "delete use record from db, effectId: %s, ret: %d", effectId, ret);
		removeCache(effectId);
		return ret != 0;
	}

	@Override
	protected EffectInfo copyItem(EffectInfo src) {
		return copyEffectInfo(src);
	}
	
	protected EffectInfo copyEffectInfo(EffectInfo src) {
		return new EffectInfo(src);
	}

	/**
	 * The ContentValues come from a fresh EffectInfo on which only setDownloaded ran. All the
	 * updates share one transaction, which rolls back if any of them throws.
	 */
	public void updateDownloadedStatus(List<Integer> effectList, int status) {
		if(effectList.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		EffectInfo info = new EffectInfo();
		info.setDownloaded(status);
		try {
			for(Integer effectId : effectList) {
				db.update("effects", info.toContentValues(), "id=?", new String[]{String.valueOf(effectId)});
				if(effectId != null) {
					removeCache(effectId);
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			Logger.i(TAG, "update effect info list error:" + e.toString());
		}finally {
			db.endTransaction();
		}
	}
}
