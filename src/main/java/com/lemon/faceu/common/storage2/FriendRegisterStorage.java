/*
 * Writes and reads friendreg rows through FaceuDatabaseHelper, mapping FriendRegisterInfo fields
 * to columns: registerTime to dtime, faceUrl to faceid, and the rest by their own names. A store
 * works only until close() drops its helper.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The friendreg table of the user's database: contacts who registered, newest first.
 */
public class FriendRegisterStorage {
    FaceuDatabaseHelper dbHelper;

    public FriendRegisterStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        dbHelper = null;
    }

    public boolean addFriendRegister(FriendRegisterInfo info) {
        ContentValues values = new ContentValues();
        values.put("dtime", info.registerTime);
        values.put("uid", info.uid);
        values.put("phone", info.phone);
        values.put("nickname", info.nickname);
        values.put("faceid", info.faceUrl);
        // insert returns -1 on an error, so true means a row was written.
        return -1 != dbHelper.getWritableDatabase().insert(FaceuDatabaseHelper.TABLE_FRIENDREG, null, values);
    }

    /**
     * Returns every row, newest dtime first. An empty table gives an empty list, and the cursor is
     * closed in finally even if reading a column throws.
     */
    public List<FriendRegisterInfo> getNewFriends() {
        List<FriendRegisterInfo> friends = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(FaceuDatabaseHelper.TABLE_FRIENDREG, null,
                null, null, null, null, "dtime DESC");
        try {
            while (cursor.moveToNext()) {
                FriendRegisterInfo info = new FriendRegisterInfo();
                info.registerTime = cursor.getLong(cursor.getColumnIndex("dtime"));
                info.uid = cursor.getString(cursor.getColumnIndex("uid"));
                info.phone = cursor.getString(cursor.getColumnIndex("phone"));
                info.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                info.faceUrl = cursor.getString(cursor.getColumnIndex("faceid"));
                friends.add(info);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }
}
