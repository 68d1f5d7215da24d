/*
 * Keeps per-user preferences in a private SharedPreferences file named after the logged-in uid. A
 * lazily created singleton opens the file and exposes a flag for showing the bind-phone prompt.
 */
package com.lemon.faceu.common.prefs;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;

public class UserPrefs extends BasePrefs {
    static volatile UserPrefs instance;
    private boolean flushed;

    private UserPrefs() {
        String prefName = String.format("user_%s.config", AppCore.getInstance().getLoginInfo().getUid());
        prefs = AppCore.getInstance().getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static UserPrefs getInstance() {
        // Double-checked locking on the volatile field builds the instance at most once. The uid
        // is read only in the constructor, so the file stays fixed for the instance's life.
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    public boolean isShowBindPhone() {
        return getBoolean("isShowBindPhone", false);
    }

    public void setShowBindPhone(boolean isShow) {
        putBoolean("isShowBindPhone", isShow).commit();
    }
}
