/*
 * Produces a request signature as the MD5 of six inputs joined with "|" between fixed prefix and
 * suffix markers. The sign version is read from SettingStore once, at class load. Only version 1
 * signs; any other version yields an empty string.
 */
package com.lemon.faceu.common.system;

import android.text.TextUtils;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.SettingStore;
import com.lemon.faceu.sdk.utils.Logger;

public class SignUtil {

    private static int signVersion = 1;

    static {
        String signV = SettingStore.getValue("key_http_header_sign_version");
        if (!TextUtils.isEmpty(signV)) {
            // A non-numeric stored value makes parseInt throw during class initialization.
            SignUtil.signVersion = Integer.parseInt(signV);
        }
    }

    public static String getSignVersion() {
        return String.valueOf(SignUtil.signVersion);
    }

    public static String buildSign(String pt, String vr, String dt, String did, String iid, String cookieid) {
        String signStr = "";
        if (signVersion == 1) {
            signStr = computeSign(pt, vr, dt, did, iid, cookieid);
            Logger.i("signUtil", String.format("signStr:%s", signStr));
        }
        return signStr;
    }

    private static String computeSign(String pf, String vr, String dt, String tdid, String tiid, String ssid) {
        Logger.i("signUtil", String.format("pf:%s,vr:%s,dt:%s,tdid:%s,tiid:%s,ssid:%s",
                pf, vr, dt, tdid, tiid, ssid));

        // Example: inputs a through f hash "SIGN_SALT_PREFIX|a|b|c|d|e|f|SIGN_SALT_SUFFIX". A null
        // argument is formatted as "null".
        return MiscUtil.md5(String.format("SIGN_SALT_PREFIX|%s|%s|%s|%s|%s|%s|SIGN_SALT_SUFFIX",
                pf, vr, dt, tdid, tiid, ssid));
    }
}
