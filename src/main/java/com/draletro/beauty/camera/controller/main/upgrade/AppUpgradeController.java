/*
 * Decides when the app upgrade dialog appears and shows it through the FragmentHost. Upgrade JSON
 * comes from the "UpdateResultEvent" bus event as TYPE_MANUAL, or from a config request started by
 * handlePushBundle as TYPE_PUSH. Both go through onUpgradeEvent, which stores the content and
 * either shows the dialog or marks it pending. showPendingUpgrade retries a pending dialog later,
 * and release undoes the constructor's bus registration.
 */
package com.draletro.beauty.camera.controller.main.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.common.upgrade.UpgradeInfo;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.view.UpgradeFragment;
import com.draletro.beauty.config2.HttpSceneGlobalConfig;
import com.draletro.beauty.settings.SceneCallbacks;
import com.draletro.beauty.uimodule.fragment.FragmentHost;

import org.json.JSONObject;

public class AppUpgradeController {
    private static final String TAG = "AppUpgradeController";
    public static final int REQUEST_CODE_UPGRADE = 108;

    /**
     * Set when a due dialog could not be shown yet; showPendingUpgrade consumes it.
     */
    private boolean pendingShow = false;
    private FragmentHost fragmentHost;
    /**
     * Non-null while a dialog is scheduled or showing; it blocks new dialogs and push-triggered
     * requests.
     */
    private UpgradeFragment upgradeFragment;
    /**
     * The latest due upgrade JSON; showUpgrade does nothing while it is empty or null.
     */
    private String upgradeContent;
    private UpgradeCallback callback;
    private HttpSceneGlobalConfig upgradeRequest;

    public AppUpgradeController(FragmentHost fragmentHost, UpgradeCallback callback) {
        this.callback = callback;
        this.fragmentHost = fragmentHost;
        mainHandler = new Handler(Looper.getMainLooper());
        // Registered here and removed in release, so each controller must be released once it is
        // no longer used.
        EventBus.getInstance().register("UpdateResultEvent", upgradeResultListener);
    }

    public void clearUpgradeFragment() {
        upgradeFragment = null;
    }

    public void showPendingUpgrade() {
        if (pendingShow) {
            showUpgradeDialog();
            // Cleared after the attempt even if showUpgrade did nothing; the delayed check in
            // showUpgradeFragment can set it again.
            pendingShow = false;
        }
    }

    public void showUpgradeDialog() {
        showUpgrade(TYPE_MANUAL);
    }

    public void showUpgrade(int mode) {
        // Shows only when content was stored, no fragment is already in flight, and the callback
        // allows upgrades.
        if (!TextUtils.isEmpty(upgradeContent)
                && upgradeFragment == null
                && callback.isUpgradeAllowed()) {
            upgradeFragment = new UpgradeFragment();
            // Only push-mode dialogs get installListener, so only they can trigger the delayed
            // install in onApkReady.
            if (mode == TYPE_PUSH) {
                upgradeFragment.setInstallListener(installListener);
            }
            showUpgradeFragment(upgradeContent, upgradeFragment, mode);
        }
    }

    public boolean onUpgradeEvent(final String content, int mode) {
        Logger.logFormatted(TAG, "mUpdateVersionEventLsn receive upgrade event content = %s",
                content);
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.parseJson(content);

        Logger.d(TAG, "mUpdateVersionEventLsn receive upgrade event is remind upgrade");
        // Returns true only in this remind-later case, and the content is not stored here; every
        // other path returns false.
        if (UpgradeManager.isDialogTypeRemindLater()) {
            Logger.d(TAG, "multi camera page never show update msg");
            return true;
        }
        // When due, the content is stored before the allowed check so a pending show can reuse it;
        // a mode other than TYPE_MANUAL or TYPE_PUSH stores the content without showing it or
        // marking it pending.
        if (UpgradeManager.isDialogDue()) {
            upgradeContent = content;
            // checkout fragment status
            if(callback.isUpgradeAllowed()){
                Logger.d(TAG, "start show app upgrade view ");
                if (mode == TYPE_MANUAL) {
                    showUpgradeDialog();
                } else if (mode == TYPE_PUSH) {
                    showUpgrade(TYPE_PUSH);
                }
            } else {
                //set to pending show
                pendingShow = true;
            }
        } else {
            Logger.d(TAG, "multi camera show app upgrade dialog show in " +
                    "next day");
        }
        return false;
    }

    public void handlePushBundle(Bundle bundle) {
        // While a dialog is scheduled or showing, the push flag is left in the bundle and no
        // request is made.
        if (upgradeFragment != null) {
            // dont make request when displaying upgrade info
            return;
        }
        if (bundle != null && bundle.getBoolean("app_invalid_notify", false)) {
            Logger.d(TAG, "start pull upgrade msg by unknown push message");
            // Removed before requesting, so handling the same bundle again does not start a second
            // request.
            bundle.remove("app_invalid_notify");
            upgradeRequest = new HttpSceneGlobalConfig();
            upgradeRequest.setCallback(versionListener);
            upgradeRequest.requestGlobalConfig(768);
        }
    }

    public void release() {
        if (upgradeRequest != null) {
            upgradeRequest.setCallback(null);
        }
        EventBus.getInstance().unregister("UpdateResultEvent", upgradeResultListener);
    }

    /**
     * canShowUpgrade is checked when the delayed show runs and isUpgradeAllowed before scheduling;
     * the setters report showing and pending state back to the host.
     */
    public interface UpgradeCallback {
        boolean canShowUpgrade();
        boolean isUpgradeAllowed();
        void setShowing(boolean value);
        void setUpgradeShowing(boolean value);
        void setPending(boolean value);
    }

    private static final int TYPE_MANUAL = 3;
    private static final int TYPE_PUSH = 1;

    protected void showUpgradeFragment(String content, UpgradeFragment fragment, int mode) {
        Logger.d(TAG, "multi camera accordWith show app upgrade dialog ");
        // Checks canShowUpgrade again after 200 ms. On failure the fragment is cleared, so a later
        // showPendingUpgrade can create a new one.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!callback.canShowUpgrade()) {
                    pendingShow = true;
                    upgradeFragment = null;
                    if (callback != null) {
                        callback.setPending(true);
                    }
                    return;
                }
                if (callback != null) {
                    callback.setShowing(true);
                }
                // Packs the upgrade JSON, request code 108 and mode as the fragment's arguments.
                Bundle bundle = new Bundle();
                bundle.putString("upgrade_arg", content);
                bundle.putInt("fufragment:reqcode", REQUEST_CODE_UPGRADE);
                bundle.putInt("app_upgrade_type", mode);
                fragment.setArguments(bundle);
                fragmentHost.showFragment(fragment);
                Logger.d(TAG, "app upgrade fragment show");
                callback.setUpgradeShowing(true);
            }
        }, 200);
    }

    public void installFromBundle(Bundle savedInstanceState, Bundle arguments) {
        // Clears the showing state and the fragment first. The install path comes from
        // savedInstanceState and falls back to arguments only when no path was found there; in
        // that fallback, md5 also comes from arguments, replacing any saved md5. With no path from
        // either source, nothing is installed.
        callback.setUpgradeShowing(false);
        clearUpgradeFragment();
        String installPath = null;
        String md5 = null;
        if (savedInstanceState != null){
            installPath = savedInstanceState.getString("upgrade_install_path");
            md5 = savedInstanceState.getString("upgrade_install_md5");
        }

        if (TextUtils.isEmpty(installPath) && arguments != null){
            md5 = arguments.getString("upgrade_install_md5");
            installPath = arguments.getString("upgrade_install_path");
        }
        if (!TextUtils.isEmpty(installPath)){
            UpgradeManager.installApk(AppCore.getInstance().isForeground(), installPath, md5);
        }
    }

    /**
     * For push-mode dialogs, closes the dialog and then installs the APK 500 ms later on the main
     * looper, reading the foreground state when the install runs.
     */
    UpgradeFragment.UpgradeFragmentListener installListener = new UpgradeFragment.UpgradeFragmentListener() {

        @Override
        public void onApkReady(final String path, final String md5) {
            if (upgradeFragment != null) {
                Logger.d(TAG, "finish upgrade fragment");
                upgradeFragment.finish();
                upgradeFragment = null;
            }
            final Handler handler = new Handler(AppCore.getInstance().getContext().getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    UpgradeManager.installApk(AppCore.getInstance().isForeground(), path, md5);

                }
            }, 500);
        }

    };

    private Handler mainHandler;

    /**
     * Forwards only a successful, non-null config with a non-empty "version"; the whole config
     * JSON becomes the upgrade content in push mode.
     */
    private SceneCallbacks.ConfigResultCallback versionListener = new SceneCallbacks.ConfigResultCallback() {
        @Override
        public void onResult(boolean requestSuccess, JSONObject config) {
            if (requestSuccess && config != null
                    && !TextUtils.isEmpty(config.optString("version"))) {
                onUpgradeEvent(config.toString(), TYPE_PUSH);
            }
        }
    };

    private EventListener upgradeResultListener = new EventListener() {

        @Override
        public boolean onEvent(final EventData eventData) {
            // Posting to the main-looper handler runs onUpgradeEvent and its field updates on the
            // main thread; the listener itself returns false at once.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String result = ((UpdateResultEvent)eventData).result;
                    onUpgradeEvent(result, TYPE_MANUAL);
                }
            });
            return false;
        }
    };
}
