/*
 * Stores voip_msg rows as VoipPeer objects and gives each new row a local id from an in-memory
 * counter. The counter is seeded with the table's largest voip_msg_id when the storage is built.
 * Lookups by id check the inherited cache before querying and cache what they load, while lookups
 * by group_id always query the table.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class VoipMsgStorage extends LongKeyCache {
    private static final String TAG = "VoipMsgStorage";
    long maxLocalId = 0;
    FaceuDatabaseHelper dbHelper;

    @Override
    protected Object copyItem(Object val) {
        return copy((VoipPeer) val);
    }

    public VoipMsgStorage(FaceuDatabaseHelper helper) {
        dbHelper = helper;


        // The maximum is read only once, here; after that, new ids come from nextLocalId.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(String.format(Locale.ENGLISH, "select max(%s) from %s",
                "voip_msg_id",
                "voip_msg"), null);

        if (cursor.moveToFirst()) {
            maxLocalId = cursor.getLong(0);
        }
        cursor.close();

        Logger.i(TAG, "init video storage, max local id: " + maxLocalId);
    }

    public long insert(VoipPeer val) {
        // The id is taken before the insert, so a failed insert still uses it up and the next
        // insert skips that number.
        val.setVoipMsgId(nextLocalId());
        long rowId = dbHelper.getWritableDatabase().insert("voip_msg",
                null,
                val.toContentValues());

        // The cache entry for the new id is removed before listeners are notified, so a getById
        // they trigger does not return an entry cached earlier under that id.
        removeCache(val.getVoipMsgId());
        notifyListeners(0, val.getVoipMsgId(), 65535L);

        // SQLiteDatabase.insert returns -1 on failure, and that -1 is passed through. Otherwise
        // the caller gets the voip id, not the row id.
        return -1L != rowId ? val.getVoipMsgId() : -1L;
    }

    public VoipPeer getByGroupId(String group_id) {
        String sql = String.format(
                Locale.ENGLISH, "select * from %s where %s=?",
                "voip_msg", "group_id");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // group_id is bound as a parameter. Only the first matching row is converted, and a
        // conversion failure yields null.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(group_id)});

        VoipPeer target = null;
        if (c.moveToFirst()) {
            target = new VoipPeer();
            try {
                target.fromCursor(c);
            } catch (ConvertException e) {
                target = null;
                Logger.e(TAG, "getVoipInfobyGroupId failed");
            }
        }

        c.close();
        return target;
    }

    public VoipPeer getById(long voipId) {
        VoipPeer target = (VoipPeer) getCache(voipId);
        if (null != target) {
            return target;
        }

        String sql = String.format(
                Locale.ENGLISH, "select * from %s where %s=%d",
                "voip_msg", "voip_msg_id", voipId);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst()) {
            target = new VoipPeer();
            try {
                target.fromCursor(c);
                putCache(voipId, target);
            } catch (ConvertException e) {
                Logger.e(TAG, "getVoipInfo failed, " + e.getMessage());
                target = null;
            }
        }

        c.close();

        return target;
    }

    public void close() {
        dbHelper = null;
    }

    synchronized long nextLocalId() {
        // Synchronized so that concurrent inserts never share an id. For example, with maxLocalId
        // at 7, two calls return 8 and 9.
        maxLocalId += 1;
        return maxLocalId;
    }

    protected VoipPeer copy(VoipPeer val) {
        return new VoipPeer(val);
    }
}
