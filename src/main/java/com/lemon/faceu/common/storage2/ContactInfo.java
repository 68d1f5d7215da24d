/*
 * Holds one contact or friend-request record and maps it between a server JSON object, a database
 * Cursor row and ContentValues. Each setter ORs a bit into changedFlags, and toContentValues turns
 * exactly the flagged fields into columns, so callers write back only what they set. The JSON
 * constructor fills fields through setters, while loadFromCursor assigns fields directly and
 * leaves the flags untouched. Two getters return a fallback instead of an empty stored value.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.config.Resources2;

import java.io.Serializable;

import org.json.JSONObject;

public class ContactInfo implements Serializable {
    final static String TAG = "ModContactInfo";
    int msgType;
    String uid;
    String faceUid;
    String figureUrl;
    String nickname;
    int srcType;
    String message;
    int dtime;
    int acceptType;
    String province;
    String city;
    int read = 0;
    /**
     * Bitmask of the fields set through setters since construction or copy; nothing in this class
     * clears it, so bits only accumulate.
     */
    int changedFlags = 0;

    public final static String UID_COLUMN = "uid";
    public final static String FACE_UID_COLUMN = "faceuid";
    public final static String FIGURE_URL_COLUMN = "figureurl";
    public final static String NICKNAME_COLUMN = "nickname";
    public final static String SRC_TYPE_COLUMN = "srctype";
    public final static String MESSAGE_COLUMN = "message";
    public final static String DTIME_COLUMN = "dtime";
    public final static String MSG_TYPE_COLUMN = "msgtype";
    public final static String ACCEPT_TYPE_COLUMN = "accept_type";
    public final static String READ_COLUMN = "read";
    public final static String PROVINCE_COLUMN = "province";
    public final static String CITY_COLUMN = "city";

    /**
     * One bit per column, read by buildContentValues; bit 0x1 is not assigned to any field here.
     */
    public static final int UID_FLAG = 0x00000002;
    public static final int DTIME_FLAG = 0x00000004;
    public static final int MSG_TYPE_FLAG = 0x00000008;
    public static final int SRC_TYPE_FLAG = 0x00000010;
    public static final int NICKNAME_FLAG = 0x00000020;
    public static final int ACCEPT_TYPE_FLAG = 0x00000040;
    public static final int MESSAGE_FLAG = 0x00000080;
    public static final int READ_FLAG = 0x00000100;
    public static final int PROVINCE_FLAG = 0x00000200;
    public static final int CITY_FLAG = 0x00000400;
    public static final int FIGURE_URL_FLAG = 0x00000800;
    public static final int FACE_UID_FLAG = 0x00001000;

    /**
     * Read state
     */
    public final static int READ_STATE_FALSE = 0;
    public final static int READ_STATE_TRUE = 1;

    /**
     * AcceptType
     */
    public final static int ACCEPT_STATE_FALSE = 0;
    public final static int KIND_2 = 2;
    public final static int ACCEPT_STATE_TRUE = 1;
    public final static int KIND_3 = 3;
    public final static int KIND_4 = 4;
    public final static int KIND_5 = 5;
    public final static int KIND_6 = 6;

    public ContactInfo() {
    }

    /**
     * Copies every field including changedFlags, so the copy writes the same columns as the
     * original from toContentValues.
     */
    public ContactInfo(ContactInfo oriContactInfo) {
        this.msgType = oriContactInfo.msgType;
        this.uid = oriContactInfo.uid;
        this.figureUrl = oriContactInfo.figureUrl;
        this.nickname = oriContactInfo.nickname;
        this.srcType = oriContactInfo.srcType;
        this.message = oriContactInfo.message;
        this.dtime = oriContactInfo.dtime;
        this.acceptType = oriContactInfo.acceptType;
        this.province = oriContactInfo.province;
        this.city = oriContactInfo.city;
        this.read = oriContactInfo.read;
        this.faceUid = oriContactInfo.faceUid;
        this.changedFlags = oriContactInfo.changedFlags;
    }

    public ContactInfo(JSONObject contact) {
        try {
            // msgType is assigned directly, so it carries no flag unless one of the two branches
            // below calls setMsgType; for any other value only this field is set and changedFlags
            // stays 0.
            msgType = contact.getInt("t");
            if (msgType == 20) {
                this.setUid(contact.getString("u"));
                this.setNickname(contact.getString("n"));
                this.setSrcType(contact.getInt("s"));
                this.setMessage(contact.getString("m"));
                this.setDtime(contact.getInt("d"));
                // In this branch accept type and read state are not taken from the JSON but set to
                // the false states, while the other fields come from one-letter keys.
                this.setAcceptType(ACCEPT_STATE_FALSE);
                this.setRead(READ_STATE_FALSE);
                this.setMsgType(msgType);
                this.setFaceUid(contact.getString("f"));
            } else if (msgType == 21) {
                this.setUid(contact.getString("u"));
                this.setNickname(contact.getString("n"));
                // This branch reads source type from "st" instead of "s", takes accept type from
                // "r", and stores an empty message, which getMessage later replaces with the
                // string resource.
                this.setSrcType(contact.getInt("st"));
                this.setMessage("");
                this.setDtime(contact.getInt("d"));
                this.setAcceptType(contact.getInt("r"));
                this.setRead(READ_STATE_FALSE);
                this.setMsgType(msgType);
                this.setFaceUid(contact.getString("f"));
            }

            Logger.i(TAG, "true");
        } catch (Exception exp) {
            Logger.e(TAG, "false, " + exp.getMessage());
        }
    }

    /**
     * Reads every column by name from the cursor's current row and rethrows any exception as
     * ConvertException with the cause's message. Fields are assigned directly, so loading does not
     * change changedFlags.
     */
    public void loadFromCursor(Cursor cursor) throws ConvertException {
        try {
            this.msgType = cursor.getInt(cursor.getColumnIndex(MSG_TYPE_COLUMN));
            this.uid = cursor.getString(cursor.getColumnIndex(UID_COLUMN));
            this.figureUrl = cursor.getString(cursor.getColumnIndex(FIGURE_URL_COLUMN));
            this.nickname = cursor.getString(cursor.getColumnIndex(NICKNAME_COLUMN));
            this.srcType = cursor.getInt(cursor.getColumnIndex(SRC_TYPE_COLUMN));
            this.message = cursor.getString(cursor.getColumnIndex(MESSAGE_COLUMN));
            this.dtime = cursor.getInt(cursor.getColumnIndex(DTIME_COLUMN));
            this.acceptType = cursor.getInt(cursor.getColumnIndex(ACCEPT_TYPE_COLUMN));
            this.province = cursor.getString(cursor.getColumnIndex(PROVINCE_COLUMN));
            this.city = cursor.getString(cursor.getColumnIndex(CITY_COLUMN));
            this.read = cursor.getInt(cursor.getColumnIndex(READ_COLUMN));
            this.faceUid = cursor.getString(cursor.getColumnIndex(FACE_UID_COLUMN));
        } catch (Exception exp) {
            throw new ConvertException("ModContactInfo convert failed, " + exp.getMessage());
        }
    }

    /**
     * Writes only the columns flagged by setters; for an object filled only by loadFromCursor this
     * returns an empty ContentValues.
     */
    public ContentValues toContentValues() {
        return buildContentValues(changedFlags);
    }

    /**
     * Adds one column per bit set in inFlag. Example: inFlag = UID_FLAG | DTIME_FLAG = 0x6 gives a
     * ContentValues with only uid and dtime, and 0 gives an empty one. The 0 < test works because
     * every flag is a positive single bit.
     */
    public ContentValues buildContentValues(int inFlag) {
        ContentValues contentValues = new ContentValues();

        if (0 < (inFlag & UID_FLAG))
            contentValues.put(UID_COLUMN, uid);

        if (0 < (inFlag & DTIME_FLAG))
            contentValues.put(DTIME_COLUMN, dtime);

        if (0 < (inFlag & MSG_TYPE_FLAG))
            contentValues.put(MSG_TYPE_COLUMN, msgType);

        if (0 < (inFlag & SRC_TYPE_FLAG))
            contentValues.put(SRC_TYPE_COLUMN, srcType);

        if (0 < (inFlag & NICKNAME_FLAG))
            contentValues.put(NICKNAME_COLUMN, nickname);

        if (0 < (inFlag & ACCEPT_TYPE_FLAG))
            contentValues.put(ACCEPT_TYPE_COLUMN, acceptType);

        if (0 < (inFlag & MESSAGE_FLAG))
            contentValues.put(MESSAGE_COLUMN, message);

        if (0 < (inFlag & READ_FLAG))
            contentValues.put(READ_COLUMN, read);

        if (0 < (inFlag & PROVINCE_FLAG))
            contentValues.put(PROVINCE_COLUMN, province);

        if (0 < (inFlag & CITY_FLAG))
            contentValues.put(CITY_COLUMN, city);

        if (0 < (inFlag & FIGURE_URL_FLAG))
            contentValues.put(FIGURE_URL_COLUMN, figureUrl);

        if (0 < (inFlag & FACE_UID_FLAG))
            contentValues.put(FACE_UID_COLUMN, faceUid);

        return contentValues;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        changedFlags |= MSG_TYPE_FLAG;
        this.msgType = msgType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        changedFlags |= UID_FLAG;
        this.uid = uid;
    }

    public String getFaceUid() {
        return faceUid;
    }

    public void setFaceUid(String faceUid) {
        changedFlags |= FACE_UID_FLAG;
        this.faceUid = faceUid;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public void setFigureUrl(String figureUrl) {
        changedFlags |= FIGURE_URL_FLAG;
        this.figureUrl = figureUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        changedFlags |= NICKNAME_FLAG;
        this.nickname = nickname;
    }

    /**
     * Returns faceUid when nickname is null or empty, otherwise nickname; faceUid itself may also
     * be null.
     */
    public String getDisplayName() {
        if (StringUtils.isNullOrEmpty(nickname)) {
            return faceUid;
        } else {
            return nickname;
        }
    }

    public void setSrcType(int srcType) {
        changedFlags |= SRC_TYPE_FLAG;
        this.srcType = srcType;
    }

    public int getSrcType() {
        return srcType;
    }

    public String getMessage() {
        // When message is null or empty, this returns the friend-request string resource through
        // AppCore's context, so AppCore must already hold a context. The stored field stays empty.
        if (StringUtils.isNullOrEmpty(this.message)) {
            return AppCore.getInstance().getContext().getString(Resources2.string.str_apply_friend);
        } else {
            return message;
        }
    }

    public void setMessage(String message) {
        changedFlags |= MESSAGE_FLAG;
        this.message = message;
    }

    public int getDtime() {
        return dtime;
    }

    public void setDtime(int dtime) {
        changedFlags |= DTIME_FLAG;
        this.dtime = dtime;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public void setAcceptType(int acceptType) {
        changedFlags |= ACCEPT_TYPE_FLAG;
        this.acceptType = acceptType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        changedFlags |= PROVINCE_FLAG;
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        changedFlags |= CITY_FLAG;
        this.city = city;
    }

    /**
     * Marks READ_FLAG so the new value is included by toContentValues.
     */
    public void setRead(int read) {
        changedFlags |= READ_FLAG;
        this.read = read;
    }

    public int getChangedFlags() {
        return changedFlags;
    }
}
