/*
 * Holds one row linking a mass id to a talker id, with the same dirty-flag scheme as MassInfo:
 * each setter marks its FLAG_ bit, and toContentValues writes only the marked columns.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class MassTalkersInfo {

    public static final String COLUMN_MASSID = "massid";
    public static final String COLUMN_TALKERID = "talkerid";
    public static final int INVALID_ID = -1;

    public static final int FLAG_MASSID = 1 << 0;
    public static final int FLAG_TALKERID = 1 << 1;

    String massId;
    String talkerId;
    int dirtyFlags;

    public MassTalkersInfo() {
    }

    /**
     * Copies both ids and the dirty mask, so the copy writes the same columns as its source.
     */
    public MassTalkersInfo(MassTalkersInfo other) {
        this.massId = other.massId;
        this.talkerId = other.talkerId;
        this.dirtyFlags = other.dirtyFlags;
    }

    /**
     * Reads both columns from the cursor's current row, which the caller must have positioned; any
     * read failure is wrapped in ConvertException with its cause.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setMassid(cursor.getString(cursor.getColumnIndex(COLUMN_MASSID)));
            setTalkerid(cursor.getString(cursor.getColumnIndex(COLUMN_TALKERID)));
        } catch (Exception e) {
            throw new ConvertException("MassInfo convert failed. ", e);
        }
    }

    public ContentValues toContentValues() {
        return toContentValuesByFlags(dirtyFlags);
    }

    /**
     * For example, a mask of 3 writes massid and talkerid, a mask of 2 writes talkerid alone, and
     * a mask of 0 gives empty values.
     */
    public ContentValues toContentValuesByFlags(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & FLAG_MASSID) > 0)
            values.put(COLUMN_MASSID, getMassid());
        if ((flags & FLAG_TALKERID) > 0)
            values.put(COLUMN_TALKERID, getTalkerid());

        return values;
    }

    public String getMassid() {
        return massId;
    }

    public void setMassid(String massId) {
        dirtyFlags |= FLAG_MASSID;
        this.massId = massId;
    }

    public String getTalkerid() {
        return talkerId;
    }

    public void setTalkerid(String talkerId) {
        dirtyFlags |= FLAG_TALKERID;
        this.talkerId = talkerId;
    }

    public int getDirtyFlags() {
        return dirtyFlags;
    }
}
