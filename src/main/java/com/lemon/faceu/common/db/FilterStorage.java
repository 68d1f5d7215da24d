/*
 * Reads and writes FilterInfo rows in the filter table through FilterDbHelper, keeping an id-keyed
 * cache and a listener list from LongKeyCache. getFilter always queries the database and stores
 * what it read in the cache. saveFilter upserts the row, evicts the id and notifies listeners with
 * the dirty mask. The database methods need dbHelper, which close sets to null.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class FilterStorage extends LongKeyCache<FilterInfo>{
	
	FilterDbHelper dbHelper;
	
	static final String TAG = "FilterStorage";
	
	public FilterStorage(FilterDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void close() {
		dbHelper = null;
	}

	public void addObserver(int eventType, Listener observer) {
		addListener(eventType, observer);
	}
	
	public void removeObserver(int eventType, Listener observer) {
		removeListener(eventType, observer);
	}
	
	/**
	 * Returns null when no row has the id or the row fails to convert; in either case nothing is
	 * cached.
	 */
	public FilterInfo getFilter(long id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", FilterDbHelper.TABLE_NAME, FilterInfo.COLUMN_ID, id), null);
		FilterInfo info = null;
		if(cursor.moveToFirst()) {
			info = new FilterInfo();
			try {
				info.readFromCursor(cursor);
				putCache(info.getId(), info);
			} catch (ConvertException e) {
				Logger.e(TAG, "convert failed, " + e.getMessage());
				info = null;
			}
		}
		cursor.close();
		return info;
	}
	
	public boolean saveFilter(FilterInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", 
				FilterInfo.COLUMN_ID, FilterDbHelper.TABLE_NAME, FilterInfo.COLUMN_ID, info.getId()), null);
		boolean hasData = cursor.moveToFirst();
		cursor.close();
		// ret is true when update changed a row, or when insert gave a row id other than -1.
		// Either way, only the columns marked in the dirty mask are written.
		boolean ret = hasData ? (db.update(FilterDbHelper.TABLE_NAME, info.toContentValues(), FilterInfo.COLUMN_ID + "=?", new String[]{String.valueOf(info.getId())}) != 0) :
			(-1 != db.insert(FilterDbHelper.TABLE_NAME, null, info.toContentValues()));
		
		removeCache(info.getId());
		// event 2 after an update, 0 after an insert
		if(hasData) {
			notifyListeners(2, info.getId(), info.getDirtyFlags());
		} else {
			notifyListeners(0, info.getId(), info.getDirtyFlags());
		}
		return ret;
	}
	
	/**
	 * Turns every STATUS_DOWNLOADING row back to STATUS_NONE; the number of rows changed is only
	 * logged, not returned.
	 */
	public void resetDownloadingFilters() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FilterInfo.COLUMN_DOWNLOADED, FilterInfo.STATUS_NONE);
		int effectCount = db.update(FilterDbHelper.TABLE_NAME, values, FilterInfo.COLUMN_DOWNLOADED + "=?", new String[]{String.valueOf(FilterInfo.STATUS_DOWNLOADING)});
		Logger.d(TAG, "update %d filter from downloading status to not download status", effectCount);
	}

	@Override
	protected FilterInfo copyItem(FilterInfo src) {
		return copyFilter(src);
	}
	
	protected FilterInfo copyFilter(FilterInfo src) {
		return new FilterInfo(src);
	}

}
