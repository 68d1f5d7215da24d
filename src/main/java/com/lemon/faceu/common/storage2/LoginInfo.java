/*
 * Holds one login record's fields and moves them between a database cursor and ContentValues,
 * writing only the columns whose setters have run. Each setter ORs its FLAG_ bit into dirtyFlags
 * before storing the value. toContentValues hands that mask to toContentValuesByFlags, which puts
 * one column for each bit that is set. fromCursor fills every field through the setters, so a
 * record read from the database has all seventeen bits set and writes every column back. Field
 * defaults, such as councode's "86", are never written unless the matching setter has been called.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class LoginInfo {
    static final String TAG = "LoginInfo";
    
    /**
     * Column names used both when reading a cursor and when building ContentValues; each pairs
     * with the FLAG_ constant of the same field below.
     */
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NICKNAME = "nickname";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_LOGIN_TYPE = "logintype";
    public static final String COLUMN_FACEUID = "faceuid";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_COUNCODE = "councode";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_FIGUREURL = "figureurl";
    public static final String COLUMN_LOGINTIME = "logintime";
    public static final String COLUMN_INTROPIC = "intropic";
    public static final String COLUMN_INTROVIDEO = "introvideo";
    public static final String COLUMN_BLOCKFRIEND = "blockfriend";
    public static final String COLUMN_INTRO_STATUS = "introStatus";
    public static final String COLUMN_LIKE_COUNT = "likeCount";
    public static final String COLUMN_MALE_LIKE_COUNT = "maleLikeCount";
    public static final String COLUMN_FEMALE_LIKE_COUNT = "femaleLikeCount";

    /**
     * One distinct bit per column, seventeen in all (bits 0 to 16), so any combination of fields
     * fits in a single int mask.
     */
    public static final int FLAG_LOGIN_TYPE = 1 << 0;
    public static final int FLAG_FACEUID = 1 << 1;
    public static final int FLAG_PHONE = 1 << 2;
    public static final int FLAG_COUNCODE = 1 << 3;
    public static final int FLAG_UID = 1 << 4;
    public static final int FLAG_TOKEN = 1 << 5;
    public static final int FLAG_NICKNAME = 1 << 6;
    public static final int FLAG_FIGUREURL = 1 << 7;
    public static final int FLAG_LOGINTIME = 1 << 8;
    public static final int FLAG_INTROPIC = 1 << 9;
    public static final int FLAG_INTROVIDEO = 1 << 10;
    public static final int FLAG_SEX = 1 << 11;
    public static final int FLAG_BLOCKFRIEND = 1 << 12;
    public static final int FLAG_INTRO_STATUS = 1 << 13;
    public static final int FLAG_LIKE_COUNT = 1 << 14;
    public static final int FLAG_MALE_LIKE_COUNT = 1 << 15;
    public static final int FLAG_FEMALE_LIKE_COUNT = 1 << 16;
    
    public static final int LOGIN_TYPE_0 = 0;
    public static final int LOGIN_TYPE_1 = 1;
    public static final int LOGIN_TYPE_2 = 2;
    public static final int LOGIN_TYPE_3 = 3;
    public static final int LOGIN_TYPE_4 = 4;

    /**
     * These defaults hold until a setter runs; they leave dirtyFlags at 0, so toContentValues
     * omits them until a setter is called.
     */
    int loginType = 0;
    String faceuid = null;
    String phone = null;
    String councode = "86";
    String uid = null;
    String token = null;
    String nickname = null;
    String figureurl = null;
    String intropic = null;
    String introvideo = null;
    int sex = 0;
    boolean blockfriend = false;
    int introStatus = 0;
    int likeCount = 0;
    int maleLikeCount = 0;
    int femaleLikeCount = 0;

    
    long logintime = 0;

    // FLAG_* bits of the fields set through their setters
    int dirtyFlags = 0;

    /**
     * Reads every column by name from the cursor's current row, which the caller must already have
     * positioned. Fields set before a failing read keep their new values and dirty bits.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setLoginType(cursor.getInt(cursor.getColumnIndex(COLUMN_LOGIN_TYPE)));
            setFaceuid(cursor.getString(cursor.getColumnIndex(COLUMN_FACEUID)));
            setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            // A null from the cursor replaces the "86" default and is still marked dirty.
            setCouncode(cursor.getString(cursor.getColumnIndex(COLUMN_COUNCODE)));
            setUid(cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
            setToken(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)));
            setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)));
            setFigureurl(cursor.getString(cursor.getColumnIndex(COLUMN_FIGUREURL)));
            setLogintime(cursor.getLong(cursor.getColumnIndex(COLUMN_LOGINTIME)));
            setIntropic(cursor.getString(cursor.getColumnIndex(COLUMN_INTROPIC)));
            setIntrovideo(cursor.getString(cursor.getColumnIndex(COLUMN_INTROVIDEO)));
            setSex(cursor.getInt(cursor.getColumnIndex(COLUMN_SEX)));
            // The flag is stored as an integer, and only exactly 1 reads as true; 0, 2 or any
            // other value gives false.
            setBlockfriend(cursor.getInt(cursor.getColumnIndex(COLUMN_BLOCKFRIEND)) == 1);
            setIntroStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_INTRO_STATUS)));
            setLikeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT)));
            setMaleLikeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_MALE_LIKE_COUNT)));
            setFemaleLikeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_FEMALE_LIKE_COUNT)));
        } catch (Exception e) {
            // The original cursor error is kept as the cause.
            throw new ConvertException("convert failed", e);
        }
    }

    /**
     * Builds values for just the fields changed through setters since construction. Nothing in
     * this class clears dirtyFlags, so repeated calls keep including every field ever set.
     */
    public ContentValues toContentValues() {
        return toContentValuesByFlags(dirtyFlags);
    }

    /**
     * Puts one entry for each FLAG_ bit present in flags and ignores bits it does not know. For
     * example, after only setUid and setToken the mask is 16 + 32 = 48, so the result holds just
     * uid and token. A mask of 0 gives empty ContentValues.
     */
    public ContentValues toContentValuesByFlags(int flags) {
        ContentValues values = new ContentValues();
        // The AND leaves either 0 or the single flag bit, which is positive because the highest
        // bit used is 16.
        if ((flags & FLAG_LOGIN_TYPE) > 0)
            values.put(LoginInfo.COLUMN_LOGIN_TYPE, getLoginType());
        if ((flags & FLAG_FACEUID) > 0)
            values.put(LoginInfo.COLUMN_FACEUID, getFaceuid());
        if ((flags & FLAG_PHONE) > 0)
            values.put(LoginInfo.COLUMN_PHONE, getPhone());
        if ((flags & FLAG_COUNCODE) > 0)
            values.put(LoginInfo.COLUMN_COUNCODE, getCouncode());
        if ((flags & FLAG_UID) > 0)
            values.put(LoginInfo.COLUMN_UID, getUid());
        if ((flags & FLAG_TOKEN) > 0)
            values.put(LoginInfo.COLUMN_TOKEN, getToken());
        if ((flags & FLAG_NICKNAME) > 0)
            values.put(LoginInfo.COLUMN_NICKNAME, getNickname());
        if ((flags & FLAG_FIGUREURL) > 0)
            values.put(LoginInfo.COLUMN_FIGUREURL, getFigureurl());
        if ((flags & FLAG_LOGINTIME) > 0)
            values.put(LoginInfo.COLUMN_LOGINTIME, getLogintime());
        if ((flags & FLAG_INTROPIC) > 0)
            values.put(LoginInfo.COLUMN_INTROPIC, getIntropic());
        if ((flags & FLAG_INTROVIDEO) > 0)
            values.put(LoginInfo.COLUMN_INTROVIDEO, getIntrovideo());
        if ((flags & FLAG_SEX) > 0)
            values.put(LoginInfo.COLUMN_SEX, getSex());
        // Mirrors fromCursor: true is written as 1 and false as 0.
        if ((flags & FLAG_BLOCKFRIEND) > 0)
            values.put(LoginInfo.COLUMN_BLOCKFRIEND, isBlockfriend()?1:0);
        if ((flags & FLAG_INTRO_STATUS) > 0)
            values.put(LoginInfo.COLUMN_INTRO_STATUS, getIntroStatus());
        if ((flags & FLAG_LIKE_COUNT) > 0)
            values.put(LoginInfo.COLUMN_LIKE_COUNT, getLikeCount());
        if ((flags & FLAG_MALE_LIKE_COUNT) > 0)
            values.put(LoginInfo.COLUMN_MALE_LIKE_COUNT, getMaleLikeCount());
        if ((flags & FLAG_FEMALE_LIKE_COUNT) > 0)
            values.put(LoginInfo.COLUMN_FEMALE_LIKE_COUNT, getFemaleLikeCount());
        return values;
    }
        
    public int getLoginType() {
        return loginType;
    }

    /**
     * Every setter follows this pattern: mark the field's bit dirty, then store the value, even
     * when the new value equals the old one.
     */
    public void setLoginType(int loginType) {
        dirtyFlags |= FLAG_LOGIN_TYPE;
        this.loginType = loginType;
        
    }
    
    public String getFaceuid() {
        return faceuid;
    }

    /**
     * Null is accepted and marked dirty, so toContentValues will put a null for that column.
     */
    public void setFaceuid(String faceuid) {
        dirtyFlags |= FLAG_FACEUID;
        this.faceuid = faceuid;
    }
    
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        dirtyFlags |= FLAG_PHONE;
        this.phone = phone;
    }
    
    public String getCouncode() {
        return councode;
    }

    public void setCouncode(String councode) {
        dirtyFlags |= FLAG_COUNCODE;
        this.councode = councode;
    }
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        dirtyFlags |= FLAG_UID;
        this.uid = uid;
    }
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        dirtyFlags |= FLAG_TOKEN;
        this.token = token;
    }
    
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        dirtyFlags |= FLAG_NICKNAME;
        this.nickname = nickname;
    }
    
    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        dirtyFlags |= FLAG_FIGUREURL;
        this.figureurl = figureurl;
    }
    
    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        dirtyFlags |= FLAG_LOGINTIME;
        this.logintime = logintime;
    }
    
    public String getIntrovideo() {
        return introvideo;
    }

    public void setIntrovideo(String introvideo) {
        dirtyFlags |= FLAG_INTROVIDEO;
        this.introvideo = introvideo;
    }
    
    public String getIntropic() {
        return intropic;
    }

    public void setIntropic(String intropic) {
        dirtyFlags |= FLAG_INTROPIC;
        this.intropic = intropic;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        dirtyFlags |= FLAG_SEX;
        this.sex = sex;
    }

    public boolean isBlockfriend() {
        return blockfriend;
    }

    public void setBlockfriend(boolean blockfriend) {
        dirtyFlags |= FLAG_BLOCKFRIEND;
        this.blockfriend = blockfriend;
    }

    public int getIntroStatus() {
        return introStatus;
    }

    public void setIntroStatus(int introStatus) {
        dirtyFlags |= FLAG_INTRO_STATUS;
        this.introStatus = introStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        dirtyFlags |= FLAG_LIKE_COUNT;
        this.likeCount = likeCount;
    }

    public int getMaleLikeCount() {
        return maleLikeCount;
    }

    public void setMaleLikeCount(int maleLikeCount) {
        dirtyFlags |= FLAG_MALE_LIKE_COUNT;
        this.maleLikeCount = maleLikeCount;
    }

    public int getFemaleLikeCount() {
        return femaleLikeCount;
    }

    public void setFemaleLikeCount(int femaleLikeCount) {
        dirtyFlags |= FLAG_FEMALE_LIKE_COUNT;
        this.femaleLikeCount = femaleLikeCount;
    }

}
