/*
 * Hosts the upgrade prompt as an activity around an UpgradeFragment. start() packs an upgrade
 * description string into the intent, and each onResume reads it back, finishing at once when it
 * is empty. Otherwise it hands the string to the fragment under request code 100 with
 * upgrade_msg_show_no_tips set to true, and registers installListener on it. The activity closes
 * when that fragment reports a result, or when installListener learns the APK is ready, in which
 * case the install is posted to the main looper 500 ms later.
 */
package com.draletro.beauty.basisplatform.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;

import org.json.JSONObject;

/**
 * 应用升级的Activity
 */

public class AppUpgradeAct extends FuActivity {
    private static final String TAG = "AppUpgradeAct";

    public static final String UPGRADE_ARG_KEY = "APP_UPGRADE_ARG";
    public static final int REQUEST_CODE_UPGRADE = 100;

    private UpgradeFragment upgradeFragment;

    /**
     * upgradeStr is the only extra and is read back in showUpgradeFragment, so an empty value
     * makes the new activity close on its first resume.
     */
    public static void start(Activity activity, String upgradeStr) {
        Intent intent = new Intent();
        intent.setClass(activity, AppUpgradeAct.class);
        Bundle bundle = new Bundle();
        bundle.putString(UPGRADE_ARG_KEY, upgradeStr);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_upgrade_layout;
    }

    /**
     * Left empty because the visible content comes only from the fragment started in onResume.
     */
    @Override
    protected void setupContent(FrameLayout rootContainer, Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so each return to this activity re-reads the
        // intent and restarts the fragment with a fresh argument bundle.
        showUpgradeFragment();
    }

    private void showUpgradeFragment() {
        String msg = getIntent().getStringExtra(UPGRADE_ARG_KEY);
        if (TextUtils.isEmpty(msg)) {
            finish();
            return;
        }

        // The fragment instance is reused across resumes and is cleared only in onApkReady.
        if (upgradeFragment == null) {
            upgradeFragment = new UpgradeFragment();
        }

        upgradeFragment.setInstallListener(installListener);

        Bundle bundle = new Bundle();
        bundle.putString("upgrade_arg", msg);
        // True makes the fragment hide its do-not-remind checkbox and download the APK itself,
        // instead of handing the path back through a result.
        bundle.putBoolean("upgrade_msg_show_no_tips", true);
        startFragmentInstance(REQUEST_CODE_UPGRADE, upgradeFragment, bundle);
        Logger.i(TAG, "have new version = %s ", msg);
    }

    @Override
    protected void onFragmentResult(int fragmentId, int resultCode, Bundle bundle) {
        super.onFragmentResult(fragmentId, resultCode, bundle);
        // Only the upgrade fragment's result closes the activity; any other id is left to the
        // superclass call above.
        switch (fragmentId) {
            case REQUEST_CODE_UPGRADE:
                Logger.d(TAG, "close upgrade activity ");
                finish();
                return;
        }

    }

    /**
     * Called by the fragment once the APK file exists, either when sure is tapped on an already
     * downloaded file or after a download finishes with showNoTips set.
     */
    UpgradeFragment.UpgradeFragmentListener installListener = new UpgradeFragment.UpgradeFragmentListener() {
        @Override
        public void onApkReady(final String apkPath, final String md5) {
            if (upgradeFragment != null) {
                Logger.d(TAG, "finish upgrade fragment");
                upgradeFragment.finish();
                upgradeFragment = null;
                AppUpgradeAct.this.finish();
            }
            // The Handler uses the application context's main looper, so the install still runs
            // after this activity finishes; the foreground flag is read when the runnable fires,
            // not when the APK became ready.
            new Handler(AppCore.getInstance().getContext().getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeManager.installApk(AppCore.getInstance().isForeground(),
                                    apkPath, md5);
                        }
                    }, 500);
        }
    };

    /**
     * 自定义升级回调函数
     */
    public static interface UpgradeResultListener {

        /**
         * @param isHaveNewVersion true 表示有更新
         * @param appConfig 升级配置
         */
        public void onUpgradeResult(boolean isHaveNewVersion, JSONObject appConfig);
    }
}
