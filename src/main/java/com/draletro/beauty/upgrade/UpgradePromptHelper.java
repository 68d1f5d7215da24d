/*
 * Helps show an upgrade prompt. checkUpgradeFlag reads an integer from the logged-in user's global
 * store, with 0 as the default, and counts only the value 1 as set. scheduleUpgradePrompt posts a
 * task on the given handler that runs 200 ms later, loads the stored upgrade info and, if it is
 * non-empty, shows UpgradeFragment through the given fragment. preloadResources only unregisters a
 * fixed list of twelve ids from MsgExtensionRegistry.
 */
package com.draletro.beauty.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.view.UpgradeFragment;
import com.draletro.beauty.msg.MsgExtensionRegistry;
import com.draletro.beauty.uimodule.fragment.BaseFragment;

public class UpgradePromptHelper {
    public static final String TAG = "a";

    private final int targetFragmentId = 189;

    public void preloadResources()
    {
        MsgExtensionRegistry.unregister(21);
        MsgExtensionRegistry.unregister(20);
        MsgExtensionRegistry.unregister(1);
        MsgExtensionRegistry.unregister(30);
        MsgExtensionRegistry.unregister(200);
        MsgExtensionRegistry.unregister(0);
        MsgExtensionRegistry.unregister(500);
        MsgExtensionRegistry.unregister(700);
        MsgExtensionRegistry.unregister(800);
        MsgExtensionRegistry.unregister(1100);
        MsgExtensionRegistry.unregister(2000);
        MsgExtensionRegistry.unregister(4000);
    }

    public boolean checkUpgradeFlag()
    {
        boolean flag = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20196,0) ==1;
        Logger.logFormat(TAG, "flag = %b", flag);
        return flag;
    }

    public void scheduleUpgradePrompt( Handler mainHandler, final BaseFragment fragment)
    {
        // If either argument is null, nothing is scheduled and no error is raised.
        if(mainHandler== null||fragment==null)
            return;

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                String info = UpgradeManager.loadUpgradeInfo();
                bundle.putString("upgrade_arg", info);
                // Null or empty upgrade info ends the task before anything is shown, and the
                // bundle is dropped.
                if (TextUtils.isEmpty(info))
                    return;

                bundle.putBoolean("upgrade_msg_show_no_tips", true);
                fragment.showFragment(targetFragmentId, UpgradeFragment.class, bundle);
                Logger.logFormat(TAG, "session app upgrade fragment show %s", info);
            }
        },200);
    }
}
