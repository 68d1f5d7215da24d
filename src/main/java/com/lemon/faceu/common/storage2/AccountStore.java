/*
 * Persists one account's profile as a JSON string in the AccountDb that AppCore provides, and
 * reads it back into an AccountInfo. Saving and the inactive flag always act on AppCore's current
 * account, while loading takes the account name as an argument, so reading back a save means
 * passing that current name. Every call goes through db(), which asks AppCore each time, so each
 * call depends on AppCore having an account database.
 */
package com.lemon.faceu.common.storage2;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.account.AccountDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and loads the current account's AccountInfo and its inactive (guest) flag through the
 * AccountDb in common.db. The account is AppCore's current account name.
 */
public class AccountStore {

    /**
     * Returns null when no text is stored for the account or the text is not valid JSON. Otherwise
     * each key missing from the object leaves a default: strings are null (thanks to the null
     * fallback given to optString), numbers are 0 and thirdLogin is false.
     */
    public static AccountInfo getAccountInfo(String account) {
        String text = db().queryInfo(account);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AccountInfo info = new AccountInfo();
            info.uid = json.optString("uid", null);
            info.userName = json.optString("userName", null);
            info.phone = json.optString("phone", null);
            info.gender = json.optInt("gender");
            info.countryCode = json.optString("countryCode", null);
            info.loginType = json.optInt("loginType");
            info.country = json.optString("country", null);
            info.nickname = json.optString("nickname", null);
            info.timestamp = json.optLong("timestamp");
            info.avatarUrl = json.optString("avatarUrl", null);
            info.city = json.optString("city", null);
            info.province = json.optString("province", null);
            info.thirdLogin = json.optBoolean("thirdLogin");
            info.childAge = json.optInt("childAge");
            info.levelStatus = json.optInt("levelStatus");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The JSON keys here must match the ones getAccountInfo reads. A JSONException returns before
     * anything is written, so the stored profile is left unchanged.
     */
    public static void saveAccountInfo(AccountInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", info.uid);
            json.put("userName", info.userName);
            json.put("phone", info.phone);
            json.put("gender", info.gender);
            json.put("countryCode", info.countryCode);
            json.put("loginType", info.loginType);
            json.put("country", info.country);
            json.put("nickname", info.nickname);
            json.put("timestamp", info.timestamp);
            json.put("avatarUrl", info.avatarUrl);
            json.put("city", info.city);
            json.put("province", info.province);
            json.put("thirdLogin", info.thirdLogin);
            json.put("childAge", info.childAge);
            json.put("levelStatus", info.levelStatus);
        } catch (JSONException e) {
            return;
        }
        db().saveInfo(AppCore.getInstance().getAccount(), json.toString());
    }

    /**
     * Reads the flag for AppCore's current account only, so switching that account changes which
     * entry this answers for.
     */
    public static boolean isInactiveUser() {
        return db().isInactive(AppCore.getInstance().getAccount());
    }

    public static void setInactiveUser(boolean inactive) {
        db().setInactive(AppCore.getInstance().getAccount(), inactive);
    }

    public static void clear() {
        db().clear();
    }

    private static AccountDb db() {
        return AppCore.getInstance().getAccountDb();
    }
}
