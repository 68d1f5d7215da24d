/*
 * Holds one chat message row and converts it to and from the database with a dirty-bit scheme:
 * each setter ORs a FLAG_ bit into changedFlags, and buildContentValues writes only the columns
 * whose bits it is given. loadFromCursor fills fields through the setters, so a freshly loaded
 * object has all seventeen column flags set and toContentValues writes every column back. Several
 * predicates combine msgType, isSend and status, and isBurnExpired compares the stored read and
 * burn times with the current time.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.exception.ConvertException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MsgInfo {
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;

    /**
     * Source-retention marker annotations with no members; they are dropped at compile time and
     * carry no value list.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeDef {}

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {}

    public static final int KIND_NONE = 0;

    public static final int KIND_ONE = 1;

    /**
     * Equals the number of TYPE_ constants, TYPE_0 through TYPE_9.
     */
    public static final int TYPE_LIMIT = 10;

    /**
     * Covers bits 0 through 22, a superset of the seventeen FLAG_ bits below, so passing it to
     * buildContentValues writes every column.
     */
    public static final int ALL_FLAGS_MASK = 0x007FFFFF;
    public static final int FLAG_MSG_LOCAL_ID = 0x00000001;
    public static final int FLAG_MSG_SRV_ID = 0x00000002;
    public static final int FLAG_TALKER_ID = 0x00000004;
    public static final int FLAG_MSG_TYPE = 0x00000008;
    public static final int FLAG_CREATE_TIME = 0x00000010;
    public static final int FLAG_STATUS = 0x00000020;
    public static final int FLAG_IS_SEND = 0x00000040;
    public static final int FLAG_START_READ_TIME = 0x00000080;
    public static final int FLAG_BURN_TIME = 0x00000100;
    public static final int FLAG_EXT_INFO_ID = 0x00000200;
    public static final int FLAG_SCREEN_SHOT = 0x00000400;
    public static final int FLAG_ANOTHER_SRV_ID = 0x00000800;
    public static final int FLAG_STATUS_TIME = 0x00001000;
    public static final int FLAG_CONTENT = 0x00002000;
    public static final int FLAG_SAVE_STATE = 0x00004000;
    public static final int FLAG_KEEP_SHOW = 0x00008000;
    public static final int FLAG_IS_DELETE = 0x00010000;

    public static final String MSG_LOCAL_ID_COLUMN = "msgLocalId";
    public static final String MSG_SRV_ID_COLUMN = "msgSrvId";
    public static final String TALKER_ID_COLUMN = "talkerId";
    public static final String MSG_TYPE_COLUMN = "msgType";
    public static final String CREATE_TIME_COLUMN = "createTime";
    public static final String STATUS_COLUMN = "status";
    public static final String IS_SEND_COLUMN = "isSend";
    public static final String START_READ_TIME_COLUMN = "startReadTime";
    public static final String BURN_TIME_COLUMN = "burnTime";
    public static final String EXT_INFO_ID_COLUMN = "extInfoId";
    public static final String SCREEN_SHOT_COLUMN = "screenShot";
    public static final String ANOTHER_SRV_ID_COLUMN = "anotherSrvId";
    public static final String STATUS_TIME_COLUMN = "statusTime";
    public static final String CONTENT_COLUMN = "content";
    public static final String SAVE_STATE_COLUMN = "savestate";
    public static final String KEEP_SHOW_COLUMN = "keepshow";
    public static final String IS_DELETE_COLUMN = "isdelete";

    /**
     * Stays -1 until setMsgLocalId or loadFromCursor sets it; the copy constructor carries it over
     * unchanged.
     */
    long        msgLocalId          = -1;
    long        msgSrvId;
    String      talkerId;
    int         msgType;
    long        createTime;
    int         status;
    int         isSend;
    long        startReadTime;
    long        burnTime;
    long        extInfoId;
    long        anotherSrvId;
    int         screenShot;
    long        statusTime;
    String      content;
    int         saveState           = 0;
    int         keepShow            = 0;
    /**
     * Stored as 1 or 0 and exposed only as a boolean through isDeleted and setDeleted.
     */
    int         isDeleted           = 0;
    /**
     * Accumulates FLAG_ bits from setters; nothing in this class clears it.
     */
    int         changedFlags        = 0;

    public static final int SEND_NO = 0;
    public static final int SEND_YES = 1;

    public static final int SCREEN_NO = 0;
    public static final int SCREEN_YES = 1;
    public static final int SCREEN_TWO = 2;


    public MsgInfo() {
    }

    /**
     * Copies all fields including changedFlags, so the copy writes the same set of columns as the
     * source.
     */
    public MsgInfo(MsgInfo oriMsgInfo) {
        msgLocalId    = oriMsgInfo.msgLocalId;
        msgSrvId      = oriMsgInfo.msgSrvId;
        talkerId      = oriMsgInfo.talkerId;
        msgType       = oriMsgInfo.msgType;
        createTime    = oriMsgInfo.createTime;
        status        = oriMsgInfo.status;
        isSend        = oriMsgInfo.isSend;
        startReadTime = oriMsgInfo.startReadTime;
        burnTime      = oriMsgInfo.burnTime;
        extInfoId     = oriMsgInfo.extInfoId;
        anotherSrvId  = oriMsgInfo.anotherSrvId;
        screenShot    = oriMsgInfo.screenShot;
        statusTime    = oriMsgInfo.statusTime;
        changedFlags  = oriMsgInfo.changedFlags;
        content       = oriMsgInfo.content;
        saveState     = oriMsgInfo.saveState;
        keepShow      = oriMsgInfo.keepShow;
        isDeleted     = oriMsgInfo.isDeleted;
    }

    public void loadFromCursor(Cursor cursor) throws ConvertException {
        try {
            // Each value goes through its setter, which marks the field dirty; after a full load
            // changedFlags has all seventeen column bits (0x1FFFF) set.
            setMsgLocalId(cursor.getLong(cursor.getColumnIndex(MSG_LOCAL_ID_COLUMN)));
            setMsgSrvId(cursor.getLong(cursor.getColumnIndex(MSG_SRV_ID_COLUMN)));
            setTalkerId(cursor.getString(cursor.getColumnIndex(TALKER_ID_COLUMN)));
            setMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE_COLUMN)));
            setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME_COLUMN)));
            setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN)));
            setIsSend(cursor.getInt(cursor.getColumnIndex(IS_SEND_COLUMN)));
            setStartReadTime(cursor.getLong(cursor.getColumnIndex(START_READ_TIME_COLUMN)));
            setBurnTime(cursor.getLong(cursor.getColumnIndex(BURN_TIME_COLUMN)));
            setExtInfoId(cursor.getLong(cursor.getColumnIndex(EXT_INFO_ID_COLUMN)));
            setScreenShot(cursor.getInt(cursor.getColumnIndex(SCREEN_SHOT_COLUMN)));
            setAnotherSrvId(cursor.getLong(cursor.getColumnIndex(ANOTHER_SRV_ID_COLUMN)));
            setStatusTime(cursor.getLong(cursor.getColumnIndex(STATUS_TIME_COLUMN)));
            setContent(cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN)));
            setSaveState(cursor.getInt(cursor.getColumnIndex(SAVE_STATE_COLUMN)));
            setKeepShow(cursor.getInt(cursor.getColumnIndex(KEEP_SHOW_COLUMN)));
            // Only a stored 1 counts as deleted; 0 or any other integer loads as false.
            setDeleted(cursor.getInt(cursor.getColumnIndex(IS_DELETE_COLUMN))==1);
        } catch(Exception exp) {
            // Any exception from the cursor reads is wrapped together with its cause; fields read
            // before the failure keep their new values and flags.
            throw new ConvertException("CursorConvertException on MsgInfo, ", exp);
        }
    }

    /**
     * Includes only the fields touched by setters or by a cursor load.
     */
    public ContentValues toContentValues() {
        return buildContentValues(this.changedFlags);
    }

    /**
     * Builds one column per bit present in inFlags and reads the values through the getters.
     * Example: FLAG_STATUS | FLAG_STATUS_TIME = 0x1020 gives only status and statusTime, and 0
     * gives an empty ContentValues.
     */
    public ContentValues buildContentValues(int inFlags) {
        ContentValues cv = new ContentValues();

        if (0 < (inFlags & FLAG_MSG_LOCAL_ID))
            cv.put(MSG_LOCAL_ID_COLUMN, this.getMsgLocalId());

        if (0 < (inFlags & FLAG_MSG_SRV_ID))
            cv.put(MSG_SRV_ID_COLUMN, this.getMsgSrvId());

        if (0 < (inFlags & FLAG_TALKER_ID))
            cv.put(TALKER_ID_COLUMN, this.getTalkerId());

        if (0 < (inFlags & FLAG_MSG_TYPE))
            cv.put(MSG_TYPE_COLUMN, this.getMsgType());

        if (0 < (inFlags & FLAG_CREATE_TIME))
            cv.put(CREATE_TIME_COLUMN, this.getCreateTime());

        if (0 < (inFlags & FLAG_STATUS))
            cv.put(STATUS_COLUMN, this.getStatus());

        if (0 < (inFlags & FLAG_IS_SEND))
            cv.put(IS_SEND_COLUMN, this.getIsSend());

        if (0 < (inFlags & FLAG_START_READ_TIME))
            cv.put(START_READ_TIME_COLUMN, this.getStartReadTime());

        if (0 < (inFlags & FLAG_BURN_TIME))
            cv.put(BURN_TIME_COLUMN, this.getBurnTime());

        if (0 < (inFlags & FLAG_EXT_INFO_ID))
            cv.put(EXT_INFO_ID_COLUMN, this.getExtInfoId());

        if (0 < (inFlags & FLAG_SCREEN_SHOT))
            cv.put(SCREEN_SHOT_COLUMN, this.getScreenShot());

        if (0 < (inFlags & FLAG_ANOTHER_SRV_ID))
            cv.put(ANOTHER_SRV_ID_COLUMN, this.getAnotherSrvId());

        if (0 < (inFlags & FLAG_STATUS_TIME))
            cv.put(STATUS_TIME_COLUMN, this.getStatusTime());

        if (0 < (inFlags & FLAG_CONTENT))
            cv.put(CONTENT_COLUMN, this.getContent());

        if (0 < (inFlags & FLAG_SAVE_STATE))
            cv.put(SAVE_STATE_COLUMN, this.getSaveState());

        if (0 < (inFlags & FLAG_KEEP_SHOW))
            cv.put(KEEP_SHOW_COLUMN, this.getKeepShow());

        if (0 < (inFlags & FLAG_IS_DELETE))
            cv.put(IS_DELETE_COLUMN, this.isDeleted() ? 1 : 0);

        return cv;
    }

    public long getMsgLocalId() {
        return msgLocalId;
    }

    public void setMsgLocalId(long msgLocalId) {
        changedFlags |= FLAG_MSG_LOCAL_ID;
        this.msgLocalId = msgLocalId;
    }

    public long getMsgSrvId() {
        return msgSrvId;
    }

    public void setMsgSrvId(long msgSrvId) {
        changedFlags |= FLAG_MSG_SRV_ID;
        this.msgSrvId = msgSrvId;
    }

    public String getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(String talkerId) {
        changedFlags |= FLAG_TALKER_ID;
        this.talkerId = talkerId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        changedFlags |= FLAG_MSG_TYPE;
        this.msgType = msgType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        changedFlags |= FLAG_CREATE_TIME;
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        changedFlags |= FLAG_STATUS;
        this.status = status;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        changedFlags |= FLAG_IS_SEND;
        this.isSend = isSend;
    }

    public long getStartReadTime() {
        return startReadTime;
    }

    public void setStartReadTime(long startReadTime) {
        changedFlags |= FLAG_START_READ_TIME;
        this.startReadTime = startReadTime;
    }

    public long getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(long burnTime) {
        changedFlags |= FLAG_BURN_TIME;
        this.burnTime = burnTime;
    }

    public long getExtInfoId() {
        return extInfoId;
    }

    public void setExtInfoId(long extInfoId) {
        changedFlags |= FLAG_EXT_INFO_ID;
        this.extInfoId = extInfoId;
    }

    public int getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(int screenShot) {
        changedFlags |= FLAG_SCREEN_SHOT;
        this.screenShot = screenShot;
    }

    public long getAnotherSrvId() {
        return anotherSrvId;
    }

    public void setAnotherSrvId(long anotherSrvId) {
        changedFlags |= FLAG_ANOTHER_SRV_ID;
        this.anotherSrvId = anotherSrvId;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        changedFlags |= FLAG_STATUS_TIME;
        this.statusTime = statusTime;
    }


    public void setContent(String content) {
        changedFlags |= FLAG_CONTENT;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getSaveState() {
        return saveState;
    }

    public void setSaveState(int saveState) {
        changedFlags |= FLAG_SAVE_STATE;
        this.saveState = saveState;
    }

    public int getKeepShow() {
        return keepShow;
    }

    public void setKeepShow(int keepShow) {
        changedFlags |= FLAG_KEEP_SHOW;
        this.keepShow = keepShow;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public void setDeleted(boolean isDeleted) {
        changedFlags |= FLAG_IS_DELETE;
        this.isDeleted = isDeleted?1:0;
    }

    public boolean isSentNormal() {
        // True when isSend is SEND_NO and status is STATUS_THREE (3), whatever the message type.
        return isSend == SEND_NO && status == STATUS_THREE;
    }

    public boolean isSentSpecial() {
        // STATUS_THREE + 4 is 7, so this needs status 7 together with SEND_YES; none of the named
        // STATUS_ constants has that value.
        return isSend == SEND_YES &&  status == STATUS_THREE + 4;
    }

    public boolean isSentTypeOne() {
        // The same test as isSentNormal, limited to TYPE_1 messages.
        return msgType == TYPE_1 && isSend == SEND_NO && status == STATUS_THREE;
    }

    public boolean isSentSpecialTypeOne() {
        // The same test as isSentSpecial, limited to TYPE_1 messages.
        return msgType == TYPE_1 && isSend == SEND_YES && status == STATUS_THREE + 4;
    }

    public boolean isTypeZeroSent() {
        // The same test as isSentNormal, limited to TYPE_0 messages.
        return msgType == TYPE_0 && isSend == SEND_NO && status == STATUS_THREE;
    }

    public boolean isNotSend() {
        return getIsSend() == SEND_NO;
    }

    public boolean isBurnExpired() {
        // Expired once startReadTime plus burnTime is before the current time from MiscUtil.
        // Example: startReadTime 1000 and burnTime 5000 expire once the clock passes 6000. With
        // both still 0, the message counts as expired for any positive current time.
        return getStartReadTime() + getBurnTime() < MiscUtil.getCurrentTimeMillis();
    }

    public int getChangedFlags() {
        return changedFlags;
    }
}
