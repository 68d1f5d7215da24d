/*
 * Holds one image message record of six columns and tracks which fields have been set, so that a
 * database row can be written with only those columns. Each setter ORs its own bit into
 * dirtyFlags. readFromCursor fills every field through those setters. toContentValues then turns
 * the set bits into a ContentValues with one entry per bit.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class ImgMsgInfo {

    /**
     * Each field has its own bit and buildContentValues tests each bit on its own, so any mix can
     * be ORed together. For example, IMG_ID_FLAG | IMAGE_PATH_FLAG is 1 | 8 = 9.
     */
    public static final int IMG_ID_FLAG = 0x1 << 0;
    public static final int IMAGE_URL_FLAG = 0x1 << 2;
    public static final int IMAGE_PATH_FLAG = 0x1 << 3;
    public static final int CIPHER_STR_FLAG = 0x1 << 4;
    public static final int FILE_URL_FLAG = 0x1 << 6;
    public static final int ORIGINAL_PATH_FLAG = 0x1 << 7;

    public static final int NONE = -1;
    /**
     * Bitmask of the fields passed through a setter. It is only ever ORed and never cleared here,
     * so a field stays marked for every later toContentValues.
     */
    int dirtyFlags;

    public static final String IMG_ID_COLUMN = "imgId";
    public static final String IMAGE_URL_COLUMN = "imageUrl";
    public static final String IMAGE_PATH_COLUMN = "imagePath";
    public static final String CIPHER_STR_COLUMN = "cipherStr";
    public static final String FILE_URL_COLUMN = "fileUrl";
    public static final String ORIGINAL_PATH_COLUMN = "originalPath";

    long imgId;
    String imageUrl;
    String imagePath;
    String cipherStr;
    String fileUrl;
    String originalPath;

    public ImgMsgInfo() {
    }

    /**
     * Copies every field and the dirty mask as they are, so the copy writes the same columns as
     * the source. info must not be null.
     */
    public ImgMsgInfo(ImgMsgInfo info) {
        this.imgId = info.imgId;
        this.imageUrl = info.imageUrl;
        this.imagePath = info.imagePath;
        this.dirtyFlags = info.dirtyFlags;
        this.cipherStr = info.cipherStr;
        this.fileUrl = info.fileUrl;
        this.originalPath = info.getOriginalPath();
    }

    /**
     * Loads the cursor's current row. Any exception from the cursor is wrapped in
     * ConvertException, including one from a column it lacks. Fields set before the failure keep
     * their new values.
     */
    public void readFromCursor(Cursor cursor) throws ConvertException {
        try {
            final int imgIdIdx = cursor.getColumnIndex(IMG_ID_COLUMN);
            final int imageUrlIdx = cursor.getColumnIndex(IMAGE_URL_COLUMN);
            final int imagePathIdx = cursor.getColumnIndex(IMAGE_PATH_COLUMN);
            final int cipherStrIdx = cursor.getColumnIndex(CIPHER_STR_COLUMN);
            final int fileUrlIdx = cursor.getColumnIndex(FILE_URL_COLUMN);
            final int originalPathIdx = cursor.getColumnIndex(ORIGINAL_PATH_COLUMN);

            // Going through the setters rather than the fields marks all six bits, so an object
            // read this way writes back every column.
            this.setImgId(cursor.getLong(imgIdIdx));
            this.setImageUrl(cursor.getString(imageUrlIdx));
            this.setImagePath(cursor.getString(imagePathIdx));
            this.setCipherStr(cursor.getString(cipherStrIdx));
            this.setFileUrl(cursor.getString(fileUrlIdx));
            this.setOriginalPath(cursor.getString(originalPathIdx));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on ImgMsgInfo, ", e);
        }
    }

    /**
     * Only fields changed through setters are included. If no setter has run, the result is empty.
     */
    public ContentValues toContentValues() {
        return buildContentValues(dirtyFlags);
    }

    /**
     * The given flags are used instead of dirtyFlags. For example, IMAGE_URL_FLAG | FILE_URL_FLAG
     * (4 | 64 = 68) yields just imageUrl and fileUrl. A null string field is put as a null value.
     */
    public ContentValues buildContentValues(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & IMG_ID_FLAG) > 0) {
            values.put(IMG_ID_COLUMN, getImgId());
        }
        if ((flags & IMAGE_URL_FLAG) > 0) {
            values.put(IMAGE_URL_COLUMN, getImageUrl());
        }
        if ((flags & IMAGE_PATH_FLAG) > 0) {
            values.put(IMAGE_PATH_COLUMN, getImagePath());
        }
        if ((flags & CIPHER_STR_FLAG) > 0) {
            values.put(CIPHER_STR_COLUMN, getCipherStr());
        }
        if ((flags & FILE_URL_FLAG) > 0) {
            values.put(FILE_URL_COLUMN, getFileUrl());
        }
        if ((flags & ORIGINAL_PATH_FLAG) > 0) {
            values.put(ORIGINAL_PATH_COLUMN, getOriginalPath());
        }
        return values;
    }

    public long getImgId() {
        return imgId;
    }

    public void setImgId(long imgId) {
        dirtyFlags |= IMG_ID_FLAG;
        this.imgId = imgId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        dirtyFlags |= IMAGE_URL_FLAG;
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        dirtyFlags |= IMAGE_PATH_FLAG;
        this.imagePath = imagePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String url) {
        dirtyFlags |= FILE_URL_FLAG;
        this.fileUrl = url;
    }

    public String getCipherStr() {
        return cipherStr;
    }

    public void setCipherStr(String cipherStr) {
        dirtyFlags |= CIPHER_STR_FLAG;
        this.cipherStr = cipherStr;
    }

    public int getDirtyFlags() {
        return dirtyFlags;
    }

    public void setOriginalPath(String path) {
        dirtyFlags |= ORIGINAL_PATH_FLAG;
        this.originalPath = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
