/*
 * Holds one effect record and maps it between a Cursor row and ContentValues using the COLUMN_
 * names. Every setter ORs its FLAG_ bit into dirtyFlags, and toContentValues passes that mask to
 * toContentValuesForFlags so only assigned columns are written. getDirtyFlags exposes the mask.
 * loadStateFrom pulls download state, unzip path and use time from an EffectStore entry and marks
 * those three columns dirty.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class EffectInfo {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_ZIP_PATH = "zippath";
    public static final String COLUMN_DOWNLOADED = "downloaded";
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_UNZIPPED = 3;
    public static final int FLAG_ID = 1 << 0;
    public static final int FLAG_TYPE = 1 << 1;
    public static final int FLAG_VERSION = 1 << 2;
    public static final int FLAG_ZIP_PATH = 1 << 3;
    public static final int FLAG_DOWNLOADED = 1 << 4;
    /**
     * This is bit 6, while FLAG_UNZIP_PATH below takes bit 5. The bits are not in declaration
     * order, so check the values rather than the positions when adding a flag.
     */
    public static final int FLAG_USE_TIME = 1 << 6;
    public static final String COLUMN_USE_TIME = "use_time";
    public static final long INVALID_ID = -1;
    public static final long ZERO_ID = 0;
    public static final int INVALID_TYPE = -1;
    public static final String COLUMN_DISPLAY_LENGTH = "display_length";
    public static final String COLUMN_HAS_TEXT = "has_text";

    public static final int FLAG_UNZIP_PATH = 1 << 5;
    public static final int FLAG_CN_NAME = 1 << 7;
    public static final int FLAG_UNUSED_100 = 1 << 8;
    public static final int FLAG_MUTUAL = 1 << 9;

    public static final int FLAG_DISPLAY_LENGTH = 1 << 10;
    public static final int FLAG_HAS_TEXT = 1 << 11;
    /**
     * The empty mask that dirtyFlags starts from; with it, toContentValues returns no columns.
     */
    public static final int FLAG_NO_BITS = 0;
    public static final int USED_TRUE = 1;

    public static final long RESERVED_ID = -2L;

    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    public static final int KIND_13 = 13;

    public static final String COLUMN_UNZIP_PATH = "unzippath";
    public static final String COLUMN_CN_NAME = "cn_name";
    public static final String COLUMN_MUTUAL = "mutual";

    // bit mask of the fields assigned through the setters
    int dirtyFlags = FLAG_NO_BITS;

    long effectId;
    int mType;
    int version;
    String zipPath;
    int downloaded;
    String unzipPath;
    long useTime;
    String cnName;
    int mutual;
    int displayLength;
    int hasText;

    /**
     * Fields keep Java defaults, so strings are null and numbers are 0 until a setter, fromCursor
     * or loadStateFrom fills them.
     */
    public EffectInfo() {

    }

    /**
     * Copies all eleven values but not dirtyFlags, so the copy starts with an empty mask and
     * writes nothing until a setter runs.
     */
    public EffectInfo(EffectInfo that) {
        this.effectId = that.effectId;
        this.mType = that.mType;
        this.version = that.version;
        this.zipPath = that.zipPath;
        this.downloaded = that.downloaded;
        this.unzipPath = that.unzipPath;
        this.useTime = that.useTime;
        this.cnName = that.cnName;
        this.mutual = that.mutual;
        this.displayLength = that.displayLength;
        this.hasText = that.hasText;
    }

    /**
     * Reads all eleven columns through the setters, so a fully loaded object has every column bit
     * set. Any exception from a lookup is rethrown as ConvertException with its message, and the
     * columns read before it stay assigned.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
            setVersion(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
            setZipPath(cursor.getString(cursor.getColumnIndex(COLUMN_ZIP_PATH)));
            setDownloaded(cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED)));
            setUnzipPath(cursor.getString(cursor.getColumnIndex(COLUMN_UNZIP_PATH)));
            setUseTime(cursor.getLong(cursor.getColumnIndex(COLUMN_USE_TIME)));
            setCnName(cursor.getString(cursor.getColumnIndex(COLUMN_CN_NAME)));
            setMutual(cursor.getInt(cursor.getColumnIndex(COLUMN_MUTUAL)));
            setDisplayLength(cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_LENGTH)));
            setHasText(cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_TEXT)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    /**
     * Writes only the columns whose setters ran since construction. The mask is never cleared in
     * this class, so bits stay set across repeated saves.
     */
    public ContentValues toContentValues() {
        return toContentValuesForFlags(dirtyFlags);
    }

    /**
     * Each bit is tested with a nonzero check. For example, flags 5, FLAG_ID 1 plus FLAG_VERSION
     * 4, yields only id and version, and bits with no matching test add nothing.
     */
    public ContentValues toContentValuesForFlags(int flags) {
        ContentValues contentValues = new ContentValues();
        if ((flags & FLAG_ID) > 0) {
            contentValues.put(COLUMN_ID, getId());
        }
        if ((flags & FLAG_TYPE) > 0) {
            contentValues.put(COLUMN_TYPE, getType());
        }
        if ((flags & FLAG_VERSION) > 0) {
            contentValues.put(COLUMN_VERSION, getVersion());
        }
        if ((flags & FLAG_ZIP_PATH) > 0) {
            contentValues.put(COLUMN_ZIP_PATH, getZipPath());
        }
        if ((flags & FLAG_DOWNLOADED) > 0) {
            contentValues.put(COLUMN_DOWNLOADED, getDownloaded());
        }
        if ((flags & FLAG_UNZIP_PATH) > 0) {
            contentValues.put(COLUMN_UNZIP_PATH, getUnzipPath());
        }
        if ((flags & FLAG_USE_TIME) > 0) {
            contentValues.put(COLUMN_USE_TIME, getUseTime());
        }
        if ((flags & FLAG_CN_NAME) > 0) {
            contentValues.put(COLUMN_CN_NAME, getCnName());
        }
        if ((flags & FLAG_MUTUAL) > 0) {
            contentValues.put(COLUMN_MUTUAL, getMutual());
        }
        if ((flags & FLAG_DISPLAY_LENGTH) > 0) {
            contentValues.put(COLUMN_DISPLAY_LENGTH, getDisplayLength());
        }
        if ((flags & FLAG_HAS_TEXT) > 0) {
            contentValues.put(COLUMN_HAS_TEXT, getHasText());
        }
        return contentValues;
    }

    public long getId() {
        return effectId;
    }

    /**
     * Every setter follows this pattern: set the bit, then store the value. A call marks the
     * column even when the value is unchanged.
     */
    public void setId(long id) {
        dirtyFlags |= FLAG_ID;
        this.effectId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        dirtyFlags |= FLAG_TYPE;
        this.mType = type;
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

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        dirtyFlags |= FLAG_USE_TIME;
        this.useTime = useTime;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        dirtyFlags |= FLAG_CN_NAME;
        this.cnName = cnName;
    }

    public int getMutual() {
        return mutual;
    }

    public void setMutual(int mutual) {
        dirtyFlags |= FLAG_MUTUAL;
        this.mutual = mutual;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public void setDisplayLength(int displayLength) {
        dirtyFlags |= FLAG_DISPLAY_LENGTH;
        this.displayLength = displayLength;
    }

    public void setHasText(int hasText) {
        dirtyFlags |= FLAG_HAS_TEXT;
        this.hasText = hasText;
    }

    public int getHasText() {
        return hasText;
    }

    /**
     * The type argument, not this object's own type, selects the store entry. The three fields are
     * assigned directly, bypassing their setters, so their bits are set here by hand. Starting
     * from an empty mask, this gives 16 plus 32 plus 64, which is 112. With no entry, the fields
     * reset to 0, an empty string and 0.
     */
    public void loadStateFrom(int type, EffectStore effectStore) {
        dirtyFlags |= FLAG_DOWNLOADED;
        dirtyFlags |= FLAG_UNZIP_PATH;
        dirtyFlags |= FLAG_USE_TIME;
        EffectInfo effectInfo = effectStore.getEffectInfo(type);
        if (null == effectInfo) {
            downloaded = 0;
            unzipPath = "";
            useTime = 0;
        } else {
            downloaded = effectInfo.getDownloaded();
            unzipPath = effectInfo.getUnzipPath();
            useTime = effectInfo.getUseTime();
        }
    }

    /**
     * Returns the current mask, which can be passed to toContentValuesForFlags or tested bit by
     * bit before saving.
     */
    public int getDirtyFlags() {
        return dirtyFlags;
    }
}
