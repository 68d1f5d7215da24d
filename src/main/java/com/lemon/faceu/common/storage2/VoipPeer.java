/*
 * Models a VoIP peer row with a message id, group id, room id, version and extra data, using the
 * same pattern as VideoMsgInfo. Each setter ORs its bit into updateFlags, and toContentValues
 * writes only the flagged columns. fromCursor fills every field through the setters, while the
 * copy constructor copies the values but not the flags.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class VoipPeer {

    /**
     * Column names used both for cursor lookup and as ContentValues keys.
     */
    public final static String VOIP_MSG_ID = "voip_msg_id";
    public final static String GROUP_ID = "group_id";
    public final static String VERSION = "version";
    public final static String ROOM_ID = "room_id";

    public final static String EXTRA_DATA = "extra_data";

    /**
     * The five field bits are 0x01, 0x04, 0x08, 0x20 and 0x40; FLAG_MASK_ALL (0xFFFF) covers all
     * of them.
     */
    public final static int FLAG_VOIP_MSG_ID = 0x01;
    public final static int FLAG_GROUP_ID = 0x04;
    public final static int FLAG_ROOM_ID = 0x08;

    public final static int FLAG_VERSION = 0x20;
    public final static int FLAG_EXTRA_DATA = 0x40;

    public final static int FLAG_MASK_ALL = 0xFFFF;

    public final static int STATUS_0 = 0;
    public final static int STATUS_1 = 1;
    public final static int STATUS_2 = 2;
    public final static int STATUS_3 = 3;
    public final static int STATUS_4 = 4;
    public final static int STATUS_5 = 5;
    public final static int STATUS_6 = 6;
    public final static int STATUS_7 = 7;
    public final static int STATUS_8 = 8;
    public final static int STATUS_9 = 9;
    public final static int STATUS_10 = 10;
    public final static int STATUS_11 = 11;
    public final static int STATUS_12 = 12;


    long voipMsgId;
    String groupId;
    String roomId;
    int version;
    String extraData;


    public void setVoipMsgId(long voipMsgId) {
        this.updateFlags |= FLAG_VOIP_MSG_ID;
        this.voipMsgId = voipMsgId;
    }

    public void setGroupId(String groupId) {
        this.updateFlags |= FLAG_GROUP_ID;
        this.groupId = groupId;
    }

    public void setRoomId(String roomId) {
        this.updateFlags |= FLAG_ROOM_ID;
        this.roomId = roomId;
    }

    /**
     * Zero after either constructor, since neither assigns it.
     */
    int updateFlags;


    public long getVoipMsgId() {
        return voipMsgId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public VoipPeer() {
        // voipMsgId and version default to -1 and the strings to null; direct assignment records
        // no flags.
        voipMsgId = -1;
        groupId = null;
        roomId = null;
        version = -1;
        extraData = null;
    }

    /**
     * Copies the five fields from src but not updateFlags, so toContentValues on the copy is empty
     * until a setter runs.
     */
    public VoipPeer(VoipPeer src) {
        voipMsgId = src.voipMsgId;
        groupId = src.groupId;
        roomId = src.roomId;

        version = src.version;
        extraData = src.extraData;
    }

    /**
     * Sets all five fields through the setters, leaving updateFlags at 0x6D (0x01 + 0x04 + 0x08 +
     * 0x20 + 0x40); any exception becomes a ConvertException.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setGroupId(cursor.getString(cursor.getColumnIndex(VoipPeer.GROUP_ID)));
            setRoomId(cursor.getString(cursor.getColumnIndex(VoipPeer.ROOM_ID)));
            setVoipMsgId(cursor.getLong(cursor.getColumnIndex(VoipPeer.VOIP_MSG_ID)));

            setVersion(cursor.getInt(cursor.getColumnIndex(VoipPeer.VERSION)));
            setExtraData(cursor.getString(cursor.getColumnIndex(VoipPeer.EXTRA_DATA)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on VideoMsgInfo, ", e);
        }
    }

    public ContentValues toContentValues() {
        return buildContentValues(updateFlags);
    }

    /**
     * Tests each of the five known bits; any other bits in flags, such as the rest of
     * FLAG_MASK_ALL, add nothing. For example, flags 0x0C puts group_id and room_id.
     */
    public ContentValues buildContentValues(int flags) {
        ContentValues values = new ContentValues();

        if ((flags & FLAG_VOIP_MSG_ID) > 0) {
            values.put(VoipPeer.VOIP_MSG_ID, getVoipMsgId());
        }

        if ((flags & FLAG_GROUP_ID) > 0) {
            values.put(VoipPeer.GROUP_ID, getGroupId());
        }

        if ((flags & FLAG_ROOM_ID) > 0) {
            values.put(VoipPeer.ROOM_ID, getRoomId());
        }

        if ((flags & FLAG_VERSION) > 0) {
            values.put(VoipPeer.VERSION, getVersion());
        }

        if ((flags & FLAG_EXTRA_DATA) > 0) {
            values.put(VoipPeer.EXTRA_DATA, getExtraData());
        }

        return values;
    }

    public void setVersion(int version) {
        this.updateFlags |= FLAG_VERSION;
        this.version = version;
    }
    public int getVersion() {
         return version;
    }

    public void setExtraData(String extraData) {
        this.updateFlags |= FLAG_EXTRA_DATA;
        this.extraData = extraData;
    }
    public String getExtraData() {
        return extraData;
    }

    /**
     * Reports which of the five fields have been set since construction; the bits are never
     * cleared.
     */
    public int getUpdateFlags() {
        return updateFlags;
    }
}
