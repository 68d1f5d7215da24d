/*
 * Holds one row of the mass table, a mass id and a name, and converts between a cursor and
 * ContentValues with the dirty-flag scheme: each setter marks its FLAG_ bit, and only marked
 * columns are written.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class MassInfo {
    public static final String COLUMN_MASSID = "massid";
    public static final String COLUMN_MASSNAME = "massname";
    /**
     * Sentinel that the storage classes compare against the insert result and pass to listeners in
     * place of a dirty mask on insert and delete.
     */
    public static final int INVALID_ID = -1;

    public static final int FLAG_MASSID = 1 << 0;
    public static final int FLAG_MASSNAME = 1 << 1;

    String massId;
    String massName;
    int dirtyFlags;

    public MassInfo() {
    }

    /**
     * Copies both fields and the dirty mask, so the copy writes the same columns as its source.
     */
    public MassInfo(MassInfo other) {
        this.massId = other.massId;
        this.massName = other.massName;
        this.dirtyFlags = other.dirtyFlags;
    }

    /**
     * A failure in either read surfaces as a ConvertException with the original cause attached.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setMassid(cursor.getString(cursor.getColumnIndex(COLUMN_MASSID)));
            setMassname(cursor.getString(cursor.getColumnIndex(COLUMN_MASSNAME)));
        } catch (Exception e) {
            throw new ConvertException("MassInfo convert failed. ", e);
        }
    }

    public ContentValues toContentValues() {
        return toContentValuesByFlags(dirtyFlags);
    }

    public ContentValues toContentValuesByFlags(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & FLAG_MASSID) > 0)
            values.put(COLUMN_MASSID, getMassid());
        if ((flags & FLAG_MASSNAME) > 0)
            values.put(COLUMN_MASSNAME, getMassname());

        return values;
    }

    public String getMassid() {
        return massId;
    }

    public void setMassid(String massId) {
        dirtyFlags |= FLAG_MASSID;
        this.massId = massId;
    }

    public String getMassname() {
        return massName;
    }

    public void setMassname(String massName) {
        dirtyFlags |= FLAG_MASSNAME;
        this.massName = massName;
    }

    public int getDirtyFlags() {
        return dirtyFlags;
    }
}
