/*
 * Static accessors that read and write the screenshot settings as integers, storing 1 for on and 0
 * for off, with 1 as the default so an unset flag reads as on. Three feature flags are kept in the
 * intro store of the current login info, and the no-tip confirm flag is kept in the app config
 * store.
 */
package com.draletro.beauty.screenshot;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;

public class ScreenShotUtil {
    static final String TAG = "ScreenShotUtil";

    public static boolean isScreenShotEnabled(Context context) {
        // Only a stored 1 counts as enabled; any other value reads as disabled.
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20114, 1) == 1;
    }

    public static void setScreenShotEnabled(Context context, boolean shouldOpen) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20114, shouldOpen ? 1 : 0);
    }

    public static boolean isScreenShotNotifyEnabled(Context context) {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20115, 1) == 1;
    }

    public static void setScreenShotNotifyEnabled(Context context, boolean shouldOpen) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20115, shouldOpen ? 1 : 0);
    }

    public static boolean isScreenShotAutoShareEnabled(Context context) {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20116, 1) == 1;
    }

    public static void setScreenShotAutoShareEnabled(Context context, boolean shouldOpen) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20116, shouldOpen ? 1 : 0);
    }

    public static boolean shouldShowNoTipConfirm(Context context) {
        // Unlike the other flags, this one is read from the app config store.
        return AppCore.getInstance().getConfigStore()
                .getInt(23, 1) == 1;
    }

    public static void setShouldShowNoTipConfirm(Context context, boolean shoudShow) {
        AppCore.getInstance().getConfigStore().setInt(23, shoudShow ? 1 : 0);
    }
}
