/*
 * Inserts, deletes and looks up MinorityExtInfo rows in the "minorityext" table by numeric id.
 * Only insert notifies listeners, with event 0 and the new row id. deleteById and getById go
 * straight to the database and touch neither the cache nor the listeners.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class MinorityExtStorage extends LongKeyCache {
    static final String TAG = "MinorityExtStorage";
    FaceuDatabaseHelper database;

    @Override
    protected Object copyItem(Object newObj) {
        return copyMinorityExt((MinorityExtInfo) newObj);
    }

    public MinorityExtStorage(FaceuDatabaseHelper databaseHelper) {
        this.database = databaseHelper;
    }

    public void close() {
        this.database = null;
    }

    /**
     * @return the row id of the new record, or -1 if the insert failed
     */
    public long insertData(int type, byte[] data) {
        // Only type and data are marked dirty, so the insert carries no id column.
        MinorityExtInfo info = new MinorityExtInfo();
        info.setType(type);
        info.setData(data);

        return insert(info);
    }

    public long insert(MinorityExtInfo info) {
        long row = database.getWritableDatabase()
                .insert("minorityext", null, info.toContentValues());

        // Listeners get the returned row id, which is -1 after a failed insert, along with the
        // mask of columns written.
        notifyListeners(0, row, info.getDirtyFlags());
        return row;
    }

    public boolean deleteById(long id) {
        SQLiteDatabase db = database.getWritableDatabase();

        int ret = db.delete("minorityext",
                MinorityExtInfo.COLUMN_ID + "=?",
                new String[] {String.valueOf(id)});

        return  (ret != 0);
    }

    public MinorityExtInfo getById(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        // The id goes into the SQL through %d with Locale.ENGLISH, so it always appears as plain
        // ASCII digits.
        String sql = String.format(Locale.ENGLISH,
                "select * from %s where %s=%d",
                "minorityext",
                MinorityExtInfo.COLUMN_ID, id);
        Cursor cursor = db.rawQuery(sql, null);
        MinorityExtInfo info = null;
        // Returns null when no row has this id or when conversion fails.
        if (cursor.moveToFirst()) {
            try {
                info = new MinorityExtInfo();
                info.fromCursor(cursor);
            } catch (ConvertException e) {
                info = null;
                Logger.e(TAG, "convert failed, " + e.getMessage());
            }
        }

        cursor.close();
        return info;
    }

    protected MinorityExtInfo copyMinorityExt(MinorityExtInfo info) {
        return new MinorityExtInfo(info);
    }

}
