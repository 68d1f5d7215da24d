package com.lemon.faceu.common.storage2;

import android.database.Cursor;

/**
 * Friend applications in the user's applyFriend table.
 */
public class ApplyStorage {
    FaceuDatabaseHelper dbHelper;

    public ApplyStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        dbHelper = null;
    }

    /**
     * Applications not read yet: read is 0 or unset.
     */
    public int getUnreadCount() {
        // read is bound as the string "0". Rows whose read is null are counted as unread too.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select count(*) from applyFriend where read is null or read=?", new String[]{"0"});
        try {
            // count(*) returns one row; the guard gives 0 if none comes back.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
