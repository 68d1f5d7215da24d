/*
 * Static helpers for login records in the t_login table of the app-wide common database, plus
 * classification of typed account names and a guest-mode flag kept in shared preferences. Lookups
 * by uid or account return a LoginInfo only when a row exists, converts without error and holds a
 * non-empty token. clearToken blanks the token, so later lookups for that uid return null.
 * saveLoginInfo inserts or updates by uid, and getAccountType decides which column
 * getLoginInfoByAccount searches.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginHelper {
    static final String TAG = "LoginHelper";
    static final String LOGIN_TAG = "LoginHelper";

    // 2: phone number, 1: faceu id, 0: invalid account
    public static int getAccountType(String userInput) {
        // The phone test runs first, so an all-digit string such as 12345678901 is type 2; the id
        // pattern below could never match it anyway, since it must start with a letter.
        if (isPhoneNumber(userInput)) {
            return 2;
        }

        // A letter followed by letters, digits or underscores: "a_1" gives 1, while "1abc", "a-b"
        // and an empty string give 0.
        String regEx = "^[a-zA-Z][a-zA-Z0-9_]*$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(userInput);

        if (m.matches()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static boolean isPhoneNumber(String userInput) {
        if (StringUtils.isNullOrEmpty(userInput)) {
            return false;
        }

        // Exactly eleven digits with a leading 1: "12345678901" matches, but a ten-digit string or
        // one starting with 2 does not.
        String regEx = "^(1)\\d{10}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(userInput);
        return m.matches();
    }

    public static LoginInfo getLoginInfoByUid(String uid) {
        LoginInfo info = null;
        // do/while(false) only provides break as an early exit; the body runs once.
        do {
            Cursor c = AppCore.getInstance().getCommonDb().getWritableDatabase().rawQuery("select * from t_login where uid =? ", new String[]{uid});

            // The cursor is closed here because the finally below covers only the conversion.
            if (!c.moveToFirst()) {
                c.close();
                break;
            }

            info = new LoginInfo();
            try {
                info.fromCursor(c);

                // A row with an empty token, as clearToken leaves it, is treated as having no
                // login.
                if (StringUtils.isNullOrEmpty(info.token)) {
                    info = null;
                }
            } catch (ConvertException e) {
                info = null;
                Logger.e(TAG, "CursorConvertException " + e.getMessage());
            } finally {
                c.close();
            }

        } while (false);

        return info;
    }

    public static LoginInfo getLoginInfoByAccount(String account) {
        LoginInfo info = null;
        do {

            if (StringUtils.isNullOrEmpty(account)) {
                break;
            }

            int type = LoginHelper.getAccountType(account);

            if (type == 0) {
                break;
            }

            String colName = "faceuid";
            // Only these two fixed column names reach the SQL text; the account is bound as an
            // argument, and COLLATE NOCASE lets "Abc" find a stored "abc".
            if (type == 2){
                colName = "phone";
            }

            Cursor c = AppCore.getInstance().getCommonDb().getWritableDatabase().rawQuery("select * from t_login where " + colName + " =? COLLATE NOCASE", new String[]{account});

            if (!c.moveToFirst()) {
                c.close();
                break;
            }

            try {
                info = new LoginInfo();
                info.fromCursor(c);

                if (StringUtils.isNullOrEmpty(info.token)) {
                    info = null;
                }
            } catch (ConvertException e) {
                info = null;
                Logger.e(TAG, "CursorConvertException " + e.getMessage());
            } finally {
                c.close();
            }

        } while (false);

        return info;
    }

    public static boolean updatePhone(String uid, String phone) {
        boolean ret = false;
        do {
            SQLiteDatabase db = AppCore.getInstance().getCommonDb().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("phone", phone);
            // update returns the number of changed rows, so false means no row has this uid.
            ret = db.update("t_login", values, "uid=?", new String[]{uid}) != 0;
        } while (false);

        return ret;
    }

    /**
     * Put login info into db
     */
    public static void saveLoginInfo(LoginInfo info) {
        do {

            SQLiteDatabase db = AppCore.getInstance().getCommonDb().getWritableDatabase();
            long ret;

            // The uid query decides between insert and update; the logged ret is the new row id
            // (or -1) after an insert and the changed row count after an update.
            Cursor c = db.query("t_login", new String[]{"uid"}, "uid=?", new String[]{info.getUid()}, null, null, null);
            if (!c.moveToFirst()) {
                ret = db.insert("t_login", null, info.toContentValues());
                Logger.infoFormat(LOGIN_TAG, "setLoginInfo insert, ret: %d", ret);
            } else {
                ret = db.update("t_login", info.toContentValues(), "uid= ?", new String[]{info.getUid()});
                Logger.infoFormat(LOGIN_TAG, "setLoginInfo update, ret: %d", ret);
            }

            c.close();

        } while (false);
    }

    public static void clearToken(String uid) {
        do {

            SQLiteDatabase db = AppCore.getInstance().getCommonDb().getWritableDatabase();

            Cursor c = db.query("t_login", new String[]{"uid"}, "uid=?", new String[]{uid}, null, null, null);
            // Without a row nothing is written; an existing row keeps its other columns and gets
            // an empty token.
            if (!c.moveToFirst()) {
                // account info not found
                c.close();
                break;
            } else {
                ContentValues values = new ContentValues();
                values.put("token", "");
                db.update("t_login", values, "uid=?", new String[]{uid});
            }

            c.close();

        } while (false);
    }

    /**
     * Delete all user info.
     */
    public static void deleteAllLoginInfo() {
        SQLiteDatabase db = AppCore.getInstance().getCommonDb().getWritableDatabase();
        // An empty where clause deletes every row; ret is the number removed.
        int ret = db.delete("t_login", "", null);
        Logger.d(LOGIN_TAG, "deleteAllLoginInfo ret: " + ret);
    }

    public static boolean isGuestMode() {
        // Defaults to false when the key was never written; AccountStorage.getUid returns an empty
        // uid while this is true.
        return AppCore.getInstance().getPrefs().getBoolean("user_is_guest_mode", false);
    }

    public static void setGuestMode(boolean flag) {
        SharedPreferences.Editor editor = AppCore.getInstance().getPrefs().edit();
        editor.putBoolean("user_is_guest_mode", flag);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
