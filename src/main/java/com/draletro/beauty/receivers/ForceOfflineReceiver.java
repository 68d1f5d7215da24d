/*
 * Ends the signed-in session when its broadcast arrives and sends the user back to the login page.
 * It refreshes modules, cancels queued scenes and flushes config, then clears the stored token of
 * the current account. It flushes and clears any live login state, flushes the log and switches to
 * guest mode, then restarts MainActivity in a fresh task.
 */
package com.draletro.beauty.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.common.storage2.LoginInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.mainpage.MainActivity;

public class ForceOfflineReceiver extends BroadcastReceiver {
    final static String TAG = "ForceOfflineReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppCore.getInstance().notifyModulesRefresh();
        AppCore.getInstance().getSceneQueue().cancelAll();
        AppCore.getInstance().getConfigStore().flush();

        // Either lookup can return null, so each step is guarded and the rest of the teardown
        // still runs.
        LoginInfo loginInfo = LoginHelper.getLoginInfoByAccount(AppCore.getInstance().getAccount());
        if (loginInfo != null) {
            LoginHelper.clearToken(loginInfo.getUid());
        }

        if (null != AppCore.getInstance().getLoginInfo()) {
            Logger.d(TAG, "force offline, clear token");
            AppCore.getInstance().getLoginInfo().getGlobalStore().flush();
            AppCore.getInstance().getLoginInfo().clearLoginState();
        }
        Logger.flush();

        LoginHelper.setGuestMode(true);
        if (intent != null)
        {
            // Only an upgrade request takes this branch; it forwards upgrade_arg and returns so a
            // second launch is not started.
            boolean upgrade = intent.getBooleanExtra("mainactivity:upgrade", false);
            if (upgrade)
            {
                Intent newIntent = new Intent(context, MainActivity.class);
                newIntent.putExtra("mainactivity:upgrade", true);
                newIntent.putExtra("upgrade_arg", intent.getStringExtra("upgrade_arg"));
                newIntent.putExtra("launch_case", "login_page");
                // NEW_TASK is needed to start an activity from a receiver's context, and
                // CLEAR_TASK drops the existing back stack.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(newIntent);
                return;
            }
        }
        Intent newIntent = new Intent(context, MainActivity.class);
        newIntent.putExtra("mainactivity:switch", true);
        newIntent.putExtra("launch_case", "login_page");
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);
    }
}
