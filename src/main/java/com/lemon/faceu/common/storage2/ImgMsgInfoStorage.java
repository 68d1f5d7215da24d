/*
 * Reads and deletes rows of img_msginfo by image id, converting each row with
 * ImgMsgInfo.readFromCursor. getImgMsgsToDelete finds rows that no kept message points at, and
 * deleteImgMsg removes one row by its id, so the ids from that list can be passed to it one at a
 * time.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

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
            // An id with no matching row returns null here, the same result as a row that fails to
            // convert.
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

    /**
     * Image rows that no kept message (message.extInfoId, isdelete not set) points at any more.
     */
    public List<ImgMsgInfo> getImgMsgsToDelete() {
        List<ImgMsgInfo> infos = new ArrayList<>();
        // The IS NOT NULL filter matters: a NULL inside a NOT IN list makes the test unknown for
        // every row, and the query would then return nothing. Example: messages with extInfoId 5
        // (isdelete 0) and 7 (isdelete 1), checked against image rows 5, 7 and 9, give back rows 7
        // and 9.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + FaceuDatabaseHelper.TABLE_IMG_MSGINFO
                + " WHERE " + ImgMsgInfo.IMG_ID_COLUMN + " NOT IN (SELECT extInfoId FROM message"
                + " WHERE extInfoId IS NOT NULL AND (isdelete IS NULL OR isdelete = ?))", new String[]{"0"});
        try {
            while (cursor.moveToNext()) {
                ImgMsgInfo info = new ImgMsgInfo();
                info.readFromCursor(cursor);
                infos.add(info);
            }
        } catch (ConvertException e) {
            Logger.e(TAG, "convert failed, " + e.getMessage());
        } finally {
            cursor.close();
        }
        return infos;
    }

    public void deleteImgMsg(long imgId) {
        dbHelper.getWritableDatabase().delete(FaceuDatabaseHelper.TABLE_IMG_MSGINFO,
                ImgMsgInfo.IMG_ID_COLUMN + "=?", new String[]{String.valueOf(imgId)});
    }
}
