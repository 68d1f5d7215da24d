/*
 * Mirrors one row of the filter table as fields plus a dirtyFlags bit mask. Each setter sets its
 * field's bit, and buildContentValues puts only the columns whose bits are set. As a result, an
 * object built with a few setters writes just those columns when passed to
 * FilterStorage.saveFilter. readFromCursor fills every field through the setters, leaving all nine
 * bits set; the copy constructor copies the fields but not the mask.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class FilterInfo {
	public static final int INVALID_VALUE = -1;
	
	/**
	 * These are the values of the downloaded column; FilterStorage resets STATUS_DOWNLOADING rows
	 * to STATUS_NONE.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_USED = 3;
	
	public final static int KIND_ZERO = 0;
	public final static int KIND_ALT_ONE = 1;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;
	public final static int KIND_THREE = 3;
	
	// table define
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_ZIP_PATH = "zippath";
	public static final String COLUMN_DOWNLOADED = "downloaded";
	public static final String COLUMN_UNZIP_PATH = "unzippath";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_FACE = "face";
	public static final String COLUMN_GROUP_ID = "groupId";
	public static final String COLUMN_NAME = "name";
	
	long id;
	int version;
	String zipPath;
	int downloaded;
	String unzipPath;
	int mType;
	int face;
	int groupId;
	String mName;
	
	
	/**
	 * One bit per column, nine in all, so a fully set mask is 0x01FF. The bit values must stay
	 * distinct for buildContentValues to tell the columns apart.
	 */
	public static final int FLAG_ID = 0x0001;
	public static final int FLAG_TYPE = 0x0002;
	public static final int FLAG_VERSION = 0x0004;
	public static final int FLAG_ZIP_PATH = 0x0008;
	public static final int FLAG_DOWNLOADED = 0x0010;
	public static final int FLAG_UNZIP_PATH = 0x0020;
	public static final int FLAG_FACE = 0x0040;
	public static final int FLAG_GROUP_ID = 0x0080;
	public static final int FLAG_NAME = 0x0100;
	
	/**
	 * This mask only grows: setters OR bits into it, and nothing here clears them.
	 */
	int dirtyFlags = 0;
	
	public FilterInfo() {
		
	}
	
	public FilterInfo(FilterInfo src) {
		id = src.id;
		version = src.version;
		zipPath = src.zipPath;
		downloaded = src.downloaded;
		unzipPath = src.unzipPath;
		mType = src.mType;
		face = src.face;
		groupId = src.groupId;
		mName = src.mName;
	}

	/**
	 * Any exception while reading, for instance from a column the cursor lacks, is rethrown as
	 * ConvertException. Fields set before the failure keep their new values.
	 */
	public void readFromCursor(Cursor cursor) throws ConvertException {
		try {
			setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			setVersion(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
			setZipPath(cursor.getString(cursor.getColumnIndex(COLUMN_ZIP_PATH)));
			setDownloaded(cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED)));
			setUnzipPath(cursor.getString(cursor.getColumnIndex(COLUMN_UNZIP_PATH)));
			setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
			setFace(cursor.getInt(cursor.getColumnIndex(COLUMN_FACE)));
			setGroupId(cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_ID)));
			setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		}catch(Exception e) {
			throw new ConvertException("CursorConvertException on FilterInfo, " + e.getMessage());
		}
	}

	public ContentValues toContentValues() {
		return buildContentValues(dirtyFlags);
	}
	
	/**
	 * Takes the mask as a parameter, so a caller can pass a narrower mask than the object's own.
	 * For example, 0x0003 yields only id and type, since FLAG_ID is 0x0001 and FLAG_TYPE is
	 * 0x0002.
	 */
	public ContentValues buildContentValues(int dirtyFlags) {
		ContentValues values = new ContentValues();
		
		if((dirtyFlags & FLAG_ID) > 0) {
			// id is written only if FLAG_ID is set. An object whose id was never set leaves it
			// out, so on insert the integer primary key column gets a value from SQLite.
			values.put(COLUMN_ID, getId());
		}
		if((dirtyFlags & FLAG_VERSION) > 0) {
			values.put(COLUMN_VERSION, getVersion());
		}
		if((dirtyFlags & FLAG_ZIP_PATH) > 0) {
			values.put(COLUMN_ZIP_PATH, getZipPath());
		}
		if((dirtyFlags & FLAG_DOWNLOADED) > 0) {
			values.put(COLUMN_DOWNLOADED, getDownloaded());
		}
		if((dirtyFlags & FLAG_UNZIP_PATH) > 0) {
			values.put(COLUMN_UNZIP_PATH, getUnzipPath());
		}
		if((dirtyFlags & FLAG_TYPE) > 0) {
			values.put(COLUMN_TYPE, getType());
		}
		if((dirtyFlags & FLAG_FACE) > 0) {
			values.put(COLUMN_FACE, getFace());
		}
		if((dirtyFlags & FLAG_GROUP_ID) > 0) {
			values.put(COLUMN_GROUP_ID, getGroupId());
		}
		if((dirtyFlags & FLAG_NAME) > 0) {
			values.put(COLUMN_NAME, getName());
		}
		
		return values;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		dirtyFlags |= FLAG_ID;
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		dirtyFlags |= FLAG_VERSION;
		this.version = version;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		dirtyFlags |= FLAG_ZIP_PATH;
		this.zipPath = zipPath;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		dirtyFlags |= FLAG_DOWNLOADED;
		this.downloaded = downloaded;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		dirtyFlags |= FLAG_UNZIP_PATH;
		this.unzipPath = unzipPath;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		dirtyFlags |= FLAG_TYPE;
		this.mType = type;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		dirtyFlags |= FLAG_FACE;
		this.face = face;
	}
	
	/**
	 * Exposed so that storage code can pass the mask of changed fields to listeners.
	 */
	public int getDirtyFlags() {
		return this.dirtyFlags;
	}

	public void setGroupId(int groupId) {
		dirtyFlags |= FLAG_GROUP_ID;
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setName(String name) {
		dirtyFlags |= FLAG_NAME;
		this.mName = name;
	}

	public String getName() {
		return mName;
	}
}
