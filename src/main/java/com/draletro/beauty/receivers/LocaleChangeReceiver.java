/*
 * Acts only on a locale-change broadcast. When login info exists, it writes fixed values to
 * several numbered entries of the global store, zeroing some and setting others to 1. It then
 * flushes the store and calls updateIfExpired on a new FilterUpdateExecutor.
 */
package com.draletro.beauty.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.update.FilterUpdateExecutor;

public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action returns before any work is done.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            //语言切换之后，重置相关的存储值
            Logger.i(TAG, "language changed");

            // Without login info there is no store to reset, and the filter update is skipped as
            // well.
            if (AppCore.getInstance().getLoginInfo() == null) {
                return;
            }

            AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(20204, 0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20214, 0);

            AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(20205, 0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20215, 0);

            AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(20210, 0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20213, 0);

            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(1011, 1);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(1012, 1);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(1013, 1);

            // The writes are flushed before the filter update runs.
            AppCore.getInstance().getLoginInfo().getGlobalStore().flush();

            new FilterUpdateExecutor().updateIfExpired(true, 0);
        }
    }
}
