package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.core.AppCore;

/**
 * A store of the logged-in user's database, opened at login and closed with the login state.
 */
public class SessionInfoStorage {
    FaceuDatabaseHelper dbHelper;

    public SessionInfoStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        dbHelper = null;
    }

    /**
     * True when a session row with this talker id exists.
     */
    public boolean hasSession(String talkerId) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select talkerId from session where talkerId=?", new String[]{talkerId});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Adds an empty session row for the talker; returns 0 on success and -1 when the row could not
     * be inserted.
     */
    public int createSession(String talkerId, int sessionType, boolean newMsgFlag) {
        ContentValues values = new ContentValues();
        values.put("talkerId", talkerId);
        values.put("sessionType", sessionType);
        // A new session starts with curMsgLocalId -1 and with msgCreateTime and the unread
        // counters at 0.
        values.put("curMsgLocalId", -1);
        // orderTime is in seconds. For example, 1234567 ms is stored as 1234.
        values.put("orderTime", System.currentTimeMillis() / 1000);
        values.put("msgCreateTime", 0);
        values.put("unreadNormalMsg", 0);
        values.put("unreadVoipMsg", 0);
        values.put("unreadBurnMsg", 0);
        long ret = dbHelper.getWritableDatabase().insert("session", null, values);
        // On failure the new-message flag is left unchanged.
        if (ret == -1) {
            return -1;
        }
        // The flag goes to the key-value store after the insert and is not part of the same
        // database write.
        updateNewMsgFlag(talkerId, newMsgFlag);
        return 0;
    }

    /** Updates the given columns of the talker's session row. */
    boolean updateSession(String talkerId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // False when no session row has this talker id.
        return db.update("session", values, "talkerId=?", new String[]{talkerId}) != 0;
    }

    // The session table has no columns for these per-session marks, so they are kept in the
    // user's key-value config (user_kv_config), keyed by talker.
    public void updateNewMsgFlag(String talkerId, boolean flag) {
        // The key is the prefix plus the talker id, for example "session_new_msg:abc". The flag is
        // stored as 1 or 0.
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("session_new_msg:" + talkerId, flag ? 1 : 0);
    }

    public void updateScreenshotFlag(String talkerId, boolean flag) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("session_screenshot:" + talkerId, flag ? 1 : 0);
    }

    public void updateScreenshotTime(String talkerId, long time) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setLong("session_screenshot_time:" + talkerId, time);
    }
}
