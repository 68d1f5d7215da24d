package com.lemon.faceu.common.storage2;

import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Image message records in the user's img_msginfo table.
 */
public class ImgMsgInfoStorage {
    static final String TAG = "ImgMsgInfoStorage";
    FaceuDatabaseHelper dbHelper;

    public ImgMsgInfoStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        dbHelper = null;
    }

    /**
     * Null when no row has this id or the row does not convert.
     */
    public ImgMsgInfo getImgMsgInfo(long imgId) {
        Cursor cursor = dbHelper.getReadableDatabase().query(FaceuDatabaseHelper.TABLE_IMG_MSGINFO, null,
                ImgMsgInfo.IMG_ID_COLUMN + "=?", new String[]{String.valueOf(imgId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ImgMsgInfo info = new ImgMsgInfo();
            info.readFromCursor(cursor);
            return info;
        } catch (ConvertException e) {
            Logger.e(TAG, "convert failed, " + e.getMessage());
            return null;
        } finally {
            cursor.close();
        }
    }
}
