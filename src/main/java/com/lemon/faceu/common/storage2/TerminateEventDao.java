/*
 * Reads and writes terminate events in the table owned by StatisticsDatabaseHelper, using the
 * helper's writable database for every call, reads included. Rows are keyed by tern_event_id.
 * insertOrUpdateEvent looks the id up with findEventById, then either inserts a new row or
 * rewrites only the content of the existing one, and returns the id that now holds the event. The
 * other methods delete one row, delete all rows up to an id, fetch one or all rows, or count them.
 * Several methods log failures and return -1, false, null or an empty list instead of throwing.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;

public class TerminateEventDao extends StringKeyCache<TerminateEvent> {
    public static final String TAG = "l";
    /**
     * Supplies the database connection; the DAO opens none of its own and never closes it.
     */
    private StatisticsDatabaseHelper helper;

    @Override
    protected TerminateEvent copyItem(TerminateEvent item) {
        return convertEvent(item);
    }

    public TerminateEventDao(StatisticsDatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns the new row id, or -1 both when SQLite rejects the insert and when it throws,
     * because the exception is caught and logged. The id column is never among the values, so
     * AUTOINCREMENT assigns it.
     */
    public long insertEvent(TerminateEvent event) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = -1;
        try {
            // save event to database
            id = db.insert(StatisticsDatabaseHelper.TABLE_TERMINATE, null, event.toContentValues());
            if (id != -1) {
                Logger.i(TAG, "insert new event, event value: %s", event.getEventContent());
            }
        } catch (Exception e) {
            Logger.e(TAG, "insert Terminate Transaction|Exception:" + e.toString());
        }
        return id;
    }

    /**
     * Negative ids return false without touching the database. Otherwise true means a row matched;
     * because tern_event_id is the primary key, at most one can.
     */
    public boolean deleteEvent(long id) {
        boolean result = false;

        if (id < 0) {
            return false;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(StatisticsDatabaseHelper.TABLE_TERMINATE, TerminateEvent.COLUMN_TERN_EVENT_ID + " =? ",
                new String[]{String.valueOf(id)});
        if (count != 0) {
            result = true;
        }

        return result;
    }

    // update event content by id
    public boolean updateEventContent(long id, String privateId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int update = -1;

        try {
            ContentValues values = new ContentValues();
            values.put(TerminateEvent.COLUMN_EVENT_CONTENT, privateId);
            update = db.update(StatisticsDatabaseHelper.TABLE_TERMINATE, values, TerminateEvent.COLUMN_TERN_EVENT_ID + "=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.e(TAG, "update Terminate Transaction|Exception:" + e.toString());
        }

        return update != 0 ? true : false;
    }

    /**
     * Returns null when no row has this id.
     */
    public TerminateEvent getEventById(long eventId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(StatisticsDatabaseHelper.TABLE_TERMINATE, null, TerminateEvent.COLUMN_TERN_EVENT_ID + "=?", new String[]{String.valueOf(eventId)}, null, null, null);
        TerminateEvent event = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            event = new TerminateEvent();
            try {
                event.fromCursor(cursor);
            } catch (ConvertException e) {
                cursor.close();
                e.printStackTrace();
            }
        }
        cursor.close();
        return event;
    }

    /**
     * Deletes every row whose id is at most eventId and returns the count. Because AUTOINCREMENT
     * ids only rise, this clears everything recorded up to and including that event; for example,
     * 5 removes ids 1 to 5. Negative ids return 0 without running a query.
     */
    public int deleteEventsUpTo(long eventId) {
        if (eventId < 0) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(StatisticsDatabaseHelper.TABLE_TERMINATE,
                TerminateEvent.COLUMN_TERN_EVENT_ID + " <= ?",
                new String[]{String.valueOf(eventId)});
        Logger.d(TAG, "deleteEvents success:" + count);
        return count;
    }

    // get Event by id
    public TerminateEvent findEventById(long eventId) {
        // -1 is the id insertEvent returns on failure, so it is treated as "no row". Any later
        // query or conversion error is logged and gives null.
        if (-1 == eventId)
            return null;

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        TerminateEvent event = null;
        try {
            cursor = db.rawQuery("select * from " + StatisticsDatabaseHelper.TABLE_TERMINATE
                    + " where " + TerminateEvent.COLUMN_TERN_EVENT_ID + " =? ", new String[]{String.valueOf(eventId)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                event = new TerminateEvent();
                event.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query Terminate Transaction|Exception:" + e.toString());
            return null;
        }
        cursor.close();
        return event;
    }

    // get all events
    public ArrayList<TerminateEvent> getAllEvents() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // No ORDER BY is given, so rows come back in SQLite's default order. An empty table gives
        // an empty list, never null.
        Cursor cursor = db.query(StatisticsDatabaseHelper.TABLE_TERMINATE, null, null, null, null, null, null);
        TerminateEvent event = null;

        ArrayList<TerminateEvent> events = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                event = new TerminateEvent();

                try {
                    event.fromCursor(cursor);
                    events.add(event);
                    cursor.moveToNext();
                } catch (ConvertException e) {
                    e.printStackTrace();
                    cursor.close();
                }
            }
        }
        cursor.close();
        return events;
    }

    // insert or update event when terminate or start.
    public synchronized long insertOrUpdateEvent(TerminateEvent event, long eventId) {
        if (TextUtils.isEmpty(event.toString())) {
            return -1L;
        }
        TerminateEvent temp = this.findEventById(eventId);
        long id = eventId;
        if (temp == null) {
            long result = this.insertEvent(event);
            if (result != -1L) {
                id = result;
            }
        } else {
            if (this.updateEventContent(temp.getEventId(), event.getEventContent())) {
                id = temp.getEventId();
            }
        }
        return id;
    }

    // count the events
    public long countEvents(){
        SQLiteDatabase db = helper.getWritableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
        // which gives 0.
        Cursor cursor = db.rawQuery("select count(*) from " + StatisticsDatabaseHelper.TABLE_TERMINATE, null);
        cursor.moveToFirst();
        long count =cursor.getLong(0);

        cursor.close();

        return count;
    }

    protected TerminateEvent convertEvent(TerminateEvent orgItem) {
        return null;
    }
}
