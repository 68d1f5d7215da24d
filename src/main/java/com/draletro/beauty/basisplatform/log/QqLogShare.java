/*
 * Binds the generic share helpers to one hard-coded package and the "text/plain" type.
 */
package com.draletro.beauty.basisplatform.log;

import android.content.Intent;

import com.lemon.faceu.sdk.utils.StringUtils;

public class QqLogShare {

    public static Intent createLogShareIntent(String logPackPath) {
        return ShareIntentHelper.createFileShareIntent("发送日志到QQ", "text/plain", "com.tencent.mobileqq", logPackPath);
    }

    /**
     * True when queryActivitiesForPackage finds at least one activity, matched by case-insensitive
     * substring.
     */
    public static boolean isQqInstalled() {
        return !StringUtils.isEmpty(ShareIntentHelper.queryActivitiesForPackage("text/plain", "com.tencent.mobileqq"));
    }
}
