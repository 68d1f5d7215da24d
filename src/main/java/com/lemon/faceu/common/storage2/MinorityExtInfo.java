/*
 * Holds one row of a generic table made of an id, an integer type and a byte blob. It uses the
 * same dirty-flag scheme as the other records, so toContentValues writes only the fields set
 * through setters.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

/**
 * a common table to store minority ext info
 */
public class MinorityExtInfo {

    public static final int FLAG_ID = 1 << 0;
    public static final int FLAG_ID_UNUSED = FLAG_ID;
    public static final int FLAG_TYPE = 1 << 1;
    public static final int FLAG_DATA = 1 << 2;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DATA = "data";

    int dirtyFlags = 0;

    long id;
    int mType;
    byte[] data;

    public MinorityExtInfo() {

    }

    /**
     * The byte array reference is shared with the source rather than cloned, so a change to the
     * bytes through either object is seen by both.
     */
    public MinorityExtInfo(MinorityExtInfo other) {
        this.id = other.id;
        this.mType = other.mType;
        this.data = other.data;

        this.dirtyFlags = other.dirtyFlags;
    }

    /**
     * Unlike the other record types, the ConvertException here carries only the original message,
     * not the exception itself.
     */
    public void fromCursor(Cursor cursor)
            throws ConvertException {
        try {
            setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
            setData(cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertExcetpion on MinorityExtInfo, " + e.getMessage());
        }
    }

    public ContentValues toContentValues() {
        return toContentValuesByFlags(dirtyFlags);
    }

    public ContentValues toContentValuesByFlags(int flags) {
        ContentValues values = new ContentValues();

        // When setId was never called, no id column is written, so an insert does not supply one.
        if ((flags & FLAG_ID) > 0)
            values.put(COLUMN_ID, getId());
        if ((flags & FLAG_TYPE) > 0)
            values.put(COLUMN_TYPE, getType());
        if ((flags & FLAG_DATA) > 0)
            values.put(COLUMN_DATA, getData());

        return values;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        dirtyFlags |= FLAG_ID;
        this.id = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        dirtyFlags |= FLAG_TYPE;
        mType = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // A null array is accepted and marked dirty, so a null blob is written.
        dirtyFlags |= FLAG_DATA;
        this.data = data;
    }

    public int getDirtyFlags() {
        return dirtyFlags;
    }

}
