/*
 * Reads single emoji rows by id and saves lists of them with an insert-or-update per item inside
 * one transaction. Rows are built from EmojiInfo, whose dirty flags decide which columns each
 * write carries. Apart from the copy hook, nothing here fills or reads the inherited long-keyed
 * cache.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;
import java.util.Locale;

public class EmojiStorage extends LongKeyCache {
    FaceuDatabaseHelper dbHelper;
    static final String TAG = "EmojiStorage";

    public EmojiStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        dbHelper = null;
    }

    /**
     * Returns null when no row has this id or the row fails to convert; the id is formatted into
     * the SQL as a decimal number.
     */
    public EmojiInfo getEmojiById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", "emoji", EmojiInfo.COLUMN_ID, id);
        Cursor cursor = db.rawQuery(sql, null);

        EmojiInfo result = null;
        if (cursor.moveToFirst()) {
            try {
                EmojiInfo info = new EmojiInfo();
                info.readFromCursor(cursor);
                result = info;
            } catch (ConvertException e) {
                Logger.e(TAG, "convert failed, " + e.getMessage());
            }
        }

        cursor.close();
        return result;
    }


    /**
     * Commits only when every item's update changed a row or its insert succeeded; the first
     * failure stops the loop and the finally rolls everything back. An empty list returns false
     * without writing. An exception also rolls back and propagates.
     */
    public boolean saveEmojiList(List<EmojiInfo> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success = false;
        try {
        for (int i=0; i<list.size(); ++i) {
            success = true;
            EmojiInfo info = list.get(i);
            Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d",
                    EmojiInfo.COLUMN_ID, "emoji", "id", info.getId())
                    , null);
            boolean exist;
            try {
                // Only whether a row exists is needed; the finally closes the cursor before any
                // write.
                exist = cursor.moveToFirst();
            } finally {
                cursor.close();
            }

            if (exist) {
                success = db.update("emoji", info.toContentValues(), EmojiInfo.COLUMN_ID + "=?", new String[]{String.valueOf(info.getId())})
                        != 0;
            } else {
                success = -1 != db.insert("emoji", null, info.toContentValues());
            }

            if (!success) {
                break;
            }
        }

        if (success) {
            db.setTransactionSuccessful();
        }

        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    protected Object copyItem(Object obj) {
        return copyEmoji((EmojiInfo) obj);
    }

    protected EmojiInfo copyEmoji(EmojiInfo src) {
        return new EmojiInfo(src);
    }
}
