/*
 * Maps one row of the emoji table to an object and back. Each setter ORs its column's bit into
 * dirtyFlags, and toContentValues writes only the flagged columns. A freshly read object has run
 * all four setters (flags 1|2|4|8 = 15) and writes every column, while one with only setName
 * called writes just name.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class EmojiInfo {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SHORT_URL = "shorturl";
    public static final String COLUMN_THUMB_URL = "thumburl";

    public static final int FLAG_ID = 1 << 0;
    public static final int FLAG_NAME = 1 << 1;
    public static final int FLAG_SHORT_URL = 1 << 2;
    public static final int FLAG_THUMB_URL = 1 << 3;

    /**
     * UI selection state; it has no column and is not copied.
     */
    boolean selected = false;
    /**
     * Never cleared in this class, so flags accumulate across setter calls.
     */
    int dirtyFlags = 0;
    long id;
    String mName;
    String shortUrl;
    String thumbUrl;

    public EmojiInfo() {
    }

    /**
     * Copies the four column values but not dirtyFlags or selected, so the copy's toContentValues
     * is empty until a setter is called on it.
     */
    public EmojiInfo(EmojiInfo src) {
        this.id = src.id;
        this.mName = src.mName;
        this.shortUrl = src.shortUrl;
        this.thumbUrl = src.thumbUrl;
    }

    /**
     * Any failure, such as a missing column giving index -1, is rethrown as ConvertException,
     * which EmojiStorage.getEmojiById catches and turns into null.
     */
    public void readFromCursor(Cursor cursor) throws ConvertException {
        try {
            setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            setShortUrl(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_URL)));
            setThumbUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_URL)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on EmojiInfo, ", e);
        }
    }

    public ContentValues toContentValues() {
        return buildContentValues(dirtyFlags);
    }

    /**
     * Takes an explicit mask so a caller can choose the columns: a mask of 6
     * (FLAG_NAME|FLAG_SHORT_URL) gives name and shorturl only.
     */
    public ContentValues buildContentValues(int dirty) {
        ContentValues values = new ContentValues();
        if ((dirty & FLAG_ID) > 0) {
            values.put(COLUMN_ID, getId());
        }

        if ((dirty & FLAG_NAME) > 0) {
            values.put(COLUMN_NAME, getName());
        }

        if ((dirty & FLAG_SHORT_URL) > 0) {
            values.put(COLUMN_SHORT_URL, getShortUrl());
        }

        if ((dirty & FLAG_THUMB_URL) > 0) {
            values.put(COLUMN_THUMB_URL, getThumbUrl());
        }

        return values;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.dirtyFlags = dirtyFlags | FLAG_SHORT_URL;
        this.shortUrl = shortUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.dirtyFlags = dirtyFlags | FLAG_THUMB_URL;
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mname) {
        this.dirtyFlags = dirtyFlags | FLAG_NAME;
        mName = mname;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.dirtyFlags = dirtyFlags | FLAG_ID;
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
