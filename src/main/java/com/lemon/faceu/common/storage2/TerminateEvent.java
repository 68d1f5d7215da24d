/*
 * Holds one row of the terminate table, an id plus type and content strings, and maps it to and
 * from Cursor and ContentValues. Setters OR their flag into changeFlags, and buildValues picks
 * columns by testing those bits against the flag constants. Type and content start as empty
 * strings rather than null.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class TerminateEvent {
    private long eventId;
    private String eventType = "";
    private String eventContent = "";
    /**
     * Package-private. Only the setters change it, and nothing ever clears it.
     */
    int changeFlags;

    public static final String COLUMN_TERN_EVENT_ID = "tern_event_id";
    public static final int FLAG_ID = 0x0001;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        changeFlags |= FLAG_ID;
        this.eventId = eventId;
    }

    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final int FLAG_TYPE = 0x0002;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        changeFlags |= FLAG_TYPE;
        this.eventType = eventType;
    }

    public static final String COLUMN_EVENT_CONTENT = "event_content";
    public static final int FLAG_CONTENT = 0x0003;

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        changeFlags |= FLAG_CONTENT;
        this.eventContent = eventContent;
    }

    /**
     * Fills all three fields through the setters, so every flag is set afterwards. A missing
     * column or other cursor error becomes a ConvertException.
     */
    public void fromCursor(Cursor c) throws ConvertException {
        try {
            setEventId(c.getLong(c.getColumnIndex(COLUMN_TERN_EVENT_ID)));
            setEventType(c.getString(c.getColumnIndex(COLUMN_EVENT_TYPE)));
            setEventContent(c.getString(c.getColumnIndex(COLUMN_EVENT_CONTENT)));
        } catch (Exception e) {
            throw new ConvertException("convert failed", e);
        }
    }

    public static final String STATUS_YES = "1";
    public static final String STATUS_NO = "0";

    /**
     * tern_event_id is never included, so an insert gets its id from AUTOINCREMENT and an update
     * built from this never changes the key. Passing 0 yields an empty ContentValues.
     */
    public ContentValues buildValues(int changeFlags) {
        ContentValues values = new ContentValues();
        // 只有被改变的字段才需要加载
        if ((changeFlags & FLAG_CONTENT) > 0) {
            values.put(COLUMN_EVENT_CONTENT, getEventContent());
        }
        // 只有被改变的字段才需要加载
        if ((changeFlags & FLAG_TYPE) > 0) {
            values.put(COLUMN_EVENT_TYPE, getEventType());
        }
        return values;
    }

    public ContentValues toContentValues() {
        return buildValues(changeFlags);
    }
}
