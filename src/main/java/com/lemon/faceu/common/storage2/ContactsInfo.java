/*
 * Holds one contact's profile fields, maps them to and from database rows, and tracks which fields
 * have been assigned. Every setter ORs its field's FLAG_* bit into dirtyFlags. readFromCursor
 * fills the fields through the setters, so it marks all fifteen columns, and toContentValues then
 * emits only the columns whose bits are set. buildContentValues accepts any mask of those bits, so
 * a caller can write a chosen subset whatever was assigned. The remaining methods pick a display
 * name and match a keyword case-insensitively against the name fields.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.Serializable;

/**
 * Implements Serializable, and dirtyFlags is an ordinary non-transient field, so a serialized copy
 * keeps its dirty bits along with the values.
 */
public class ContactsInfo implements Serializable {

    /** Fields */
    public static final int NONE = -1;

    /**
     * Each FLAG_* is a distinct single bit from 0x1 to 0x4000, so the fifteen flags combine into
     * masks up to 0x7FFF. The COLUMN_* name beside each flag is the column buildContentValues
     * writes for that bit.
     */
    public static final int FLAG_UID = 0x1;
    public static final String COLUMN_UID = "uid";
    String uid;

    public static final int FLAG_FACE_ID = 0x2;
    public static final String COLUMN_FACE_ID = "faceId";
    String faceId;

    public static final int FLAG_NICKNAME = 0x4;
    public static final String COLUMN_NICKNAME = "nickname";
    String nickname;

    public static final int FLAG_REMARK_NAME = 0x8;
    public static final String COLUMN_REMARK_NAME = "remarkname";
    String remarkName;

    public static final int FLAG_AVATAR_URL = 0x10;
    public static final String COLUMN_AVATAR_URL = "avatarUrl";
    String avatarUrl;

    public static final int FLAG_SEX = 0x20;
    public static final String COLUMN_SEX = "sex";
    int sex;

    public static final int FLAG_LEVEL = 0x40;
    public static final String COLUMN_LEVEL = "level";
    int level;

    public static final int FLAG_REGION_COUNTRY = 0x80;
    public static final String COLUMN_REGION_COUNTRY = "regionCountry";
    String regionCountry;

    public static final int FLAG_REGION_PROVINCE = 0x100;
    public static final String COLUMN_REGION_PROVINCE = "regionProvince";
    String regionProvince;

    public static final int FLAG_REGION_CITY = 0x200;
    public static final String COLUMN_REGION_CITY = "regionCity";
    String regionCity;

    public static final int FLAG_SIGN = 0x400;
    public static final String COLUMN_SIGN = "sign";
    String sign;

    public static final int FLAG_SEND_SCORE = 0x800;
    public static final String COLUMN_SEND_SCORE = "sendscore";
    int sendScore;

    public static final int FLAG_RECV_SCORE = 0x1000;
    public static final String COLUMN_RECV_SCORE = "recvscore";
    int recvScore;

    public static final int FLAG_BEST_FRIEND = 0x2000;
    public static final String COLUMN_BEST_FRIEND = "bestfriend";
    String bestFriend;

    public static final int FLAG_CHAT_VERSION = 0x4000;
    public static final String COLUMN_CHAT_VERSION = "chatversion";
    int chatVersion;

    /** Constructors */
    public ContactsInfo() {

    }

    /**
     * The copy assigns fields directly rather than through the setters and also copies dirtyFlags,
     * so it reports the same dirty columns as the source.
     */
    public ContactsInfo(ContactsInfo val) {
        uid = val.uid;
        faceId = val.faceId;
        nickname = val.nickname;
        remarkName = val.remarkName;

        avatarUrl = val.avatarUrl;
        regionCountry = val.regionCountry;
        regionProvince = val.regionProvince;
        regionCity = val.regionCity;
        sign = val.sign;
        sex = val.sex;
        level = val.level;

        sendScore = val.sendScore;
        recvScore = val.recvScore;
        bestFriend = val.bestFriend;

        dirtyFlags = val.dirtyFlags;
        chatVersion = val.chatVersion;
    }

    /** Methods */
    public void readFromCursor(Cursor cursor) throws ConvertException {
        // Any exception from a column lookup or read is wrapped in ConvertException. Fields read
        // before the failure keep their new values and their dirty bits.
        try {
            setUid(cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
            setFaceId(cursor.getString(cursor.getColumnIndex(COLUMN_FACE_ID)));
            setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)));
            setRemarkName(cursor.getString(cursor.getColumnIndex(COLUMN_REMARK_NAME)));

            setAvatarUrl(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL)));
            setSex(cursor.getInt(cursor.getColumnIndex(COLUMN_SEX)));
            setLevel(cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL)));
            setSign(cursor.getString(cursor.getColumnIndex(COLUMN_SIGN)));
            setRegionCountry(cursor.getString(cursor.getColumnIndex(COLUMN_REGION_COUNTRY)));
            setRegionProvince(cursor.getString(cursor.getColumnIndex(COLUMN_REGION_PROVINCE)));
            setRegionCity(cursor.getString(cursor.getColumnIndex(COLUMN_REGION_CITY)));

            setSendScore(cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_SCORE)));
            setRecvScore(cursor.getInt(cursor.getColumnIndex(COLUMN_RECV_SCORE)));
            setBestFriend(cursor.getString(cursor.getColumnIndex(COLUMN_BEST_FRIEND)));

            setChatVersion(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_VERSION)));
        } catch (Exception e) {
            throw new ConvertException("ContactsInfo convert failed. ", e);
        }
    }

    /**
     * A newly constructed object has dirtyFlags 0 and yields empty ContentValues. After
     * readFromCursor it yields all fifteen columns.
     */
    public ContentValues toContentValues() {
        return buildContentValues(dirtyFlags);
    }

    public ContentValues buildContentValues(int mask) {
        ContentValues contentValues = new ContentValues();

        // Each test passes only when that bit is in mask; for example, mask 0x5 (FLAG_UID |
        // FLAG_NICKNAME) puts only uid and nickname. Every flag is positive, so > 0 here means the
        // same as != 0.
        if((mask & FLAG_UID) > 0) {
            contentValues.put(COLUMN_UID, getUid());
        }
        if((mask & FLAG_FACE_ID) > 0) {
            contentValues.put(COLUMN_FACE_ID, getFaceId());
        }
        if((mask & FLAG_NICKNAME) > 0) {
            contentValues.put(COLUMN_NICKNAME, getNickname());
        }
        if((mask & FLAG_REMARK_NAME) > 0) {
            contentValues.put(COLUMN_REMARK_NAME, getRemarkName());
        }
        if((mask & FLAG_AVATAR_URL) > 0) {
            contentValues.put(COLUMN_AVATAR_URL, getAvatarUrl());
        }
        if((mask & FLAG_SEX) > 0) {
            // Integer fields are put as int values and string fields as String, and a string field
            // may be null.
            contentValues.put(COLUMN_SEX, getSex());
        }
        if((mask & FLAG_LEVEL) > 0) {
            contentValues.put(COLUMN_LEVEL, getLevel());
        }
        if((mask & FLAG_REGION_COUNTRY) > 0) {
            contentValues.put(COLUMN_REGION_COUNTRY, getRegionCountry());
        }
        if((mask & FLAG_REGION_PROVINCE) > 0) {
            contentValues.put(COLUMN_REGION_PROVINCE, getRegionProvince());
        }
        if((mask & FLAG_REGION_CITY) > 0) {
            contentValues.put(COLUMN_REGION_CITY, getRegionCity());
        }
        if((mask & FLAG_SIGN) > 0) {
            contentValues.put(COLUMN_SIGN, getSign());
        }
        if((mask & FLAG_SEND_SCORE) > 0) {
            contentValues.put(COLUMN_SEND_SCORE, getSendScore());
        }
        if((mask & FLAG_RECV_SCORE) > 0) {
            contentValues.put(COLUMN_RECV_SCORE, getRecvScore());
        }
        if((mask & FLAG_BEST_FRIEND) > 0) {
            contentValues.put(COLUMN_BEST_FRIEND, getBestFriend());
        }
        if((mask & FLAG_CHAT_VERSION) > 0) {
            contentValues.put(COLUMN_CHAT_VERSION, getChatVersion());
        }

        return contentValues;
    }

    public static final String COLUMN_CONTACTS_ID = "contactsId";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Every setter sets its bit even when the new value equals the old one or is null, so
        // dirtyFlags records assignments, not changes. No method here ever clears a bit.
        dirtyFlags |= FLAG_UID;
        this.uid = uid;
    }

    public int getChatVersion() {
        return chatVersion;
    }

    public void setChatVersion(int chatVersion) {
        dirtyFlags |= FLAG_CHAT_VERSION;
        this.chatVersion = chatVersion;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        dirtyFlags |= FLAG_FACE_ID;
        this.faceId = faceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        dirtyFlags |= FLAG_NICKNAME;
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        dirtyFlags |= FLAG_REMARK_NAME;
        this.remarkName = remarkName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        dirtyFlags |= FLAG_AVATAR_URL;
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        dirtyFlags |= FLAG_SEX;
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        dirtyFlags |= FLAG_LEVEL;
        this.level = level;
    }

    public String getRegionCountry() {
        return regionCountry;
    }

    public void setRegionCountry(String regionCountry) {
        dirtyFlags |= FLAG_REGION_COUNTRY;
        this.regionCountry = regionCountry;
    }

    public String getRegionProvince() {
        return regionProvince;
    }

    public void setRegionProvince(String regionProvince) {
        dirtyFlags |= FLAG_REGION_PROVINCE;
        this.regionProvince = regionProvince;
    }

    public String getRegionCity() {
        return regionCity;
    }

    public void setRegionCity(String regionCity) {
        dirtyFlags |= FLAG_REGION_CITY;
        this.regionCity = regionCity;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        dirtyFlags |= FLAG_SIGN;
        this.sign = sign;
    }

    public int getSendScore() {
        return sendScore;
    }

    public void setSendScore(int sendScore) {
        dirtyFlags |= FLAG_SEND_SCORE;
        this.sendScore = sendScore;
    }

    public int getRecvScore() {
        return recvScore;
    }

    public void setRecvScore(int recvScore) {
        dirtyFlags |= FLAG_RECV_SCORE;
        this.recvScore = recvScore;
    }

    public String getBestFriend() {
        return bestFriend;
    }

    public void setBestFriend(String bestFriend) {
        dirtyFlags |= FLAG_BEST_FRIEND;
        this.bestFriend = bestFriend;
    }

    // Prefers remark name, then nickname, then face id
    public String getDisplayName() {
        // faceId is the starting value, and each later non-empty field overrides it. For example,
        // remarkName "", nickname "Ann" and faceId "f1" give "Ann".
        String tmp = faceId;

        if(!StringUtils.isNullOrEmpty(nickname)) {
            tmp = nickname;
        }

        if(!StringUtils.isNullOrEmpty(remarkName)) {
            tmp = remarkName;
        }

        // tmp can be null here only when faceId is null and both names are null or empty.
        return StringUtils.nullToEmpty(tmp);
    }

    public boolean matchesKeyword(String keyword) {
        // keyword must be non-null because it is dereferenced at once. Matching is a
        // case-insensitive substring test, so "AN" matches nickname "Joanna", and an empty keyword
        // matches any contact with at least one non-empty name field.
        String match = keyword.toLowerCase();

        // The fields are checked in the order faceId, nickname, remarkName, and the method returns
        // at the first hit. The result does not depend on that order.
        if(!StringUtils.isNullOrEmpty(faceId) && faceId.toLowerCase().contains(match)) {
            return true;
        }

        if(!StringUtils.isNullOrEmpty(nickname) && nickname.toLowerCase().contains(match)) {
            return true;
        }

        if(!StringUtils.isNullOrEmpty(remarkName) && remarkName.toLowerCase().contains(match)) {
            return true;
        }

        return false;
    }

    // Bit set of the FLAG_* values for fields assigned through setters
    int dirtyFlags;

    /**
     * The returned mask can be passed to buildContentValues, which is exactly what toContentValues
     * does with it.
     */
    public int getDirtyFlags() {
        return dirtyFlags;
    }
}
