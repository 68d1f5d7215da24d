/*
 * Holds a face-model name and level as one row of a two-column table. dirtyFlags records which
 * fields were set, so toContentValues emits only those columns. readFromCursor goes through the
 * setters, so a loaded object has both flags set.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class FaceModelLevelInfo {
	
	String name;
	int level;
	public static final String FACE_MODEL_NAME_COLUMN = "face_model_name";
	public static final String FACE_MODEL_LEVEL_COLUMN = "face_model_level";

	public static final int FLAG_NAME = 0x01;
	public static final int FLAG_LEVEL = 0x02;
	public static final int INVALID_LEVEL = -1;

	int dirtyFlags = 0;

	public FaceModelLevelInfo() {

	}

	/**
	 * dirtyFlags is not copied, so a copy writes no columns until one of its setters runs.
	 */
	public FaceModelLevelInfo(FaceModelLevelInfo src) {
		name = src.name;
		level = src.level;
	}

	public void readFromCursor(Cursor cursor) throws ConvertException {
		try {
			setName(cursor.getString(cursor.getColumnIndex(FACE_MODEL_NAME_COLUMN)));
			setLevel(cursor.getInt(cursor.getColumnIndex(FACE_MODEL_LEVEL_COLUMN)));
		} catch (Exception e) {
			throw new ConvertException("CursorConvertException on Defor11Name, " + e.getMessage());
		}
	}

	public ContentValues toContentValues() {
		return buildContentValues(dirtyFlags);
	}

	/**
	 * With flags 0x02 only face_model_level is put; with 0 the result is empty.
	 */
	public ContentValues buildContentValues(int dirtyFlags) {
		ContentValues values = new ContentValues();
		
		if((dirtyFlags & FLAG_NAME) > 0) {
			values.put(FACE_MODEL_NAME_COLUMN, name);
		}
		
		if((dirtyFlags & FLAG_LEVEL) > 0) {
			values.put(FACE_MODEL_LEVEL_COLUMN, level);
		}
		return values;
	}

	public void setName(String name) {
		dirtyFlags |= FLAG_NAME;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLevel(int level) {
		dirtyFlags |= FLAG_LEVEL;
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

}
