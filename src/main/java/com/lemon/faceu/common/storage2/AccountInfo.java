/*
 * Holds the saved profile of one account as plain fields with getters and setters. AccountStore
 * converts it to and from a JSON string one field at a time.
 */
package com.lemon.faceu.common.storage2;

/**
 * The profile saved for an account: who the user is and how they signed in.
 */
public class AccountInfo {
    /**
     * The fields are package-private so AccountStore, in this package, reads and writes them
     * directly. countryCode, loginType and timestamp have setters but no getters in this class, so
     * their values are read back only through that direct access.
     */
    String uid;
    String userName;
    String phone;
    /**
     * When a loaded profile's JSON lacks this key it stays 0, and the same holds for loginType,
     * childAge and levelStatus. A missing timestamp also reads as 0, and a missing thirdLogin as
     * false.
     */
    int gender;
    String countryCode;
    int loginType;
    String country;
    String nickname;
    long timestamp;
    String avatarUrl;
    String city;
    String province;
    boolean thirdLogin;
    int childAge;
    int levelStatus;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public boolean isThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(boolean thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public int getChildAge() {
        return childAge;
    }

    public void setChildAge(int childAge) {
        this.childAge = childAge;
    }

    public int getLevelStatus() {
        return levelStatus;
    }

    public void setLevelStatus(int levelStatus) {
        this.levelStatus = levelStatus;
    }
}
