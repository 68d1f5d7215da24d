package com.lemon.faceu.common.storage2;

/**
 * A contact of the user who has just registered: one row of the user's friendreg table.
 */
public class FriendRegisterInfo {
    /**
     * registerTime is stored in column dtime and faceUrl in column faceid.
     */
    long registerTime;
    String uid;
    String phone;
    String nickname;
    String faceUrl;

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The getter is spelled getNickName, but the setter is setNickname.
     */
    public String getNickName() {
        return nickname;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
