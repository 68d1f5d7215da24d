/*
 * Backs the app settings screen. Each method handles one setting action: writing flags to the
 * login-scoped global store or the config store, reporting stats events, clearing caches, or
 * launching other screens through explicit classes or implicit intent actions. Cache size and
 * cache clearing both cover the same two disk caches. The upgrade check reports its outcome
 * through a listener that either opens the upgrade screen or shows a message on the view. Several
 * lifecycle and contract methods have empty bodies.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lemon.permission.StoragePermissionChecker;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.cache.FuDiskLruCache;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.PreviewSizeChangeEvent;
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures;
import com.lemon.pieffect.EffectEngine;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.basisplatform.notifysetting.NotificationSettingActivity;
import com.draletro.beauty.basisplatform.view.AppUpgradeAct;
import com.draletro.beauty.basisplatform.view.AppUpgradeScene;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppSettingPresenter implements AppSettingContract.Presenter {

    private static final String TAG = "SettingPresenter";

    private AppSettingContract.View view;

    /**
     * Building the presenter is what wires it into the view, so the view needs no separate attach
     * step; the view must not be null.
     */
    AppSettingPresenter(AppSettingContract.View view) {
        this.view = view;
        view.attachPresenter(this);

    }

    @Override
    public void attachActivity(AppSettingsActivity activity) {
    }

    @Override
    public void openUnused(Context context) {
    }

    @Override
    public void switchShutterSound() {
        // The camera never plays a shutter sound (CameraV1 turns it off), so there is nothing to switch.
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void releaseState() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void start() {
    }

    @Override
    public float getCacheSize() {
        // Sums the byte sizes of whichever of the two caches are FuDiskLruCache instances. For
        // example, 1,600,000 bytes is 1.526 MB, times 10 is 15.26, rounded to 15, and returned as
        // 1.5.
        long totalSize = 0;
        if (AppContextProvider.getOneOffCache() instanceof FuDiskLruCache) {
            totalSize += ((FuDiskLruCache) AppContextProvider.getOneOffCache()).getSize();
        }
        if (AppContextProvider.getCommonCache() instanceof FuDiskLruCache) {
            totalSize += ((FuDiskLruCache) AppContextProvider.getCommonCache()).getSize();
        }
        // size in MB, rounded to one decimal place
        return (float) (Math.round(totalSize / 1024.0f / 1024.0f * 10) / 10.0);
    }

    @Override
    public void clearCache() {
        // The view is told and two global-store entries are reset on the calling thread, before
        // the background task is queued.
        view.showCacheClearing();
        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20204, 0);
        AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(20214, 0);
        // The disk cache resets, the user cache store clear and the bitmap cache clear run on the
        // IO executor, with setCacheClearing(true) before that work and setCacheClearing(false)
        // after it.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                view.setCacheClearing(true);
                // Only FuDiskLruCache instances are reset, the same ones getCacheSize counts.
                if (AppContextProvider.getOneOffCache() instanceof FuDiskLruCache) {
                    ((FuDiskLruCache) AppContextProvider.getOneOffCache()).reset();
                }
                if (AppContextProvider.getCommonCache() instanceof FuDiskLruCache) {
                    ((FuDiskLruCache) AppContextProvider.getCommonCache()).reset();
                }
                AppCore.getInstance().getLoginInfo().getUserCacheStore().clear();
                AppCore.getInstance().getBitmapCache().clearAll();
                view.setCacheClearing(false);
            }
        }, "try clear cache", ExecutorType.IO);
    }

    @Override
    public void openFeedback(Activity activity) {
        StatsReporter.discardEvent("enter_feedback_page", ReportChannel.TOUTIAO);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The feedback address comes from the config store. The device language is appended as the
        // lan parameter, and the page opens in the web activity through its implicit action.
        String feedback_url = AppCore.getInstance().getConfigStore().getString(21011);
        feedback_url += "?lan=" + DeviceInfo.getLanguage();
        Logger.debugFormat(TAG, "feedback_url = %s", feedback_url);
        bundle.putString("web_js_activity_arg_page_url", feedback_url);
        intent.putExtras(bundle);
        intent.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
    }

    @Override
    public void openBlackList(Context context) {
        // Unlike the other implicit launches here, this sets no FLAG_ACTIVITY_NEW_TASK, so the
        // context passed in should be an Activity.
        Intent intent = new Intent();
        intent.setAction("com.lemon.faceu.chat.blackaccount.blackaccountactivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    public void openNotificationSetting(Activity activity) {
        NotificationSettingActivity.start(activity);
    }

    @Override
    public void showUpgradeDialog() {
        // The result is delivered through upgradeListener below, not returned from this call.
        AppUpgradeScene scene = new AppUpgradeScene();
        scene.setUpgradeListener(upgradeListener);
        scene.requestUpgrade(768);
    }

    /**
     * Handles three outcomes: a network failure shows a network-error message; a null reply or one
     * with an empty version field shows an already-up-to-date message; any other reply is passed
     * whole, as a JSON string, to the upgrade screen.
     */
    private AppUpgradeAct.UpgradeResultListener upgradeListener = new AppUpgradeAct.UpgradeResultListener() {

        @Override
        public void onUpgradeResult(boolean networkIsOk, JSONObject replyJson) {
            if (networkIsOk) {
                if (replyJson == null || TextUtils.isEmpty(replyJson.optString("version"))) {
                    Logger.d(TAG, "没有新版本，直接提醒 ");
                    view.showMessage("当前已是最新版本");
                } else {
                    // Assumes the view is an AppSettingsActivity. Any other View implementation
                    // throws ClassCastException here.
                    AppUpgradeAct.start((AppSettingsActivity) view, replyJson.toString());
                }
            } else {
                Logger.d(TAG, "网络异常");
                view.showMessage("网络异常");
            }
        }
    };

    @Override
    public void onSwitchChanged(final SwitchPreference closeSwitch, Context activity) {
        if (closeSwitch.isChecked()) {
            closeSwitch.setChecked(true);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20171, 1);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20229, 1);
            EventBus.getInstance().post(new PreviewSizeChangeEvent());

            applySkinLevel(0);
            applyBeautyLevel(0);
            applyMakeupLevel(0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().flush();
        } else {
            closeSwitch.setChecked(false);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20229, 1);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20171, 0);
            EventBus.getInstance().post(new PreviewSizeChangeEvent());
            if (AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20190, 0) == 1) {
                AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20190, 0);
            }
            applyBeautyLevel(0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().flush();
        }
    }

    @Override
    public void onUserPlanSwitchChanged(final SwitchPreference preference, boolean isChecked, final Context context) {
        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20155, 0);
        preference.setTipVisible(false);
        if (isChecked) {
            StatsReporter.discardEvent("1307_click_user_experience_project_on");
            StatsReporter.discardEvent("click_user_experience_project_on", ReportChannel.TOUTIAO);
            final AddUserPlanDialog planDialog = new AddUserPlanDialog(context);
            planDialog.setListener(new AddUserPlanDialog.PlanChoiceListener() {
                @Override
                public void onResult(boolean isAgree) {
                    if (!isAgree) {
                        preference.setChecked(false);
                        planDialog.dismiss();
                    } else {
                        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20154, 1);
                    }
                }
            });
            planDialog.show();
        } else {
            StatsReporter.discardEvent("1308_click_user_experience_project_off");
            StatsReporter.discardEvent("click_user_experience_project_off", ReportChannel.TOUTIAO);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20154, 0);
        }
    }

    /**
     * Each apply helper forwards its level to one CameraFeatures setter; onSwitchChanged is the
     * only caller shown, and it always passes 0.
     */
    private void applyBeautyLevel(int level) {
        CameraFeatures.setHq2xType(level);
    }

    private void applySkinLevel(int level) {
        CameraFeatures.setHqXType(level);
    }

    private void applyMakeupLevel(int level) {
        CameraFeatures.setHqVideoType(level);
    }

    @Override
    public void setNoticeEnabled(boolean enabled) {
        // The stored value is inverted: enabled writes 0 and disabled writes 1.
        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20114, enabled ? 0 : 1);
    }

    @Override
    public void setWatermarkEnabled(boolean enabled) {
        // Watermark state is kept in two places: a true or false string in the config store, and
        // entry 20080 in the global store, which getWatermarkSetting reads back as default or
        // empty.
        AppCore.getInstance().getConfigStoreImpl().setString("sys_setting_watermark_click", enabled ? "true" : "false");
        AppCore.getInstance().getLoginInfo().getGlobalStore().setString(20080, enabled ? "default" : "empty");
        Map<String, String> map = new HashMap<>(1);
        map.put("click", enabled ? "on" : "off");
        StatsReporter.reportMap("click_watermark_setting",
                map, ReportChannel.TOUTIAO);
    }

    @Override
    public void setAcneRemovalEnabled(boolean enabled) {
        AppCore.getInstance().getConfigStoreImpl().setString("sys_setting_acne_spot", enabled ? "true" : "false");
        Map<String, String> map = new HashMap<>(1);
        map.put("click", enabled ? "on" : "off");
        StatsReporter.reportMap("click_remove_acne",
                map, ReportChannel.TOUTIAO);
    }

    /**
     * An empty or default setting yields default, and empty yields empty. Any other stored string
     * yields the number under key 20081 as text, or -1 if that key was never set; for example, a
     * setting of custom with 3 stored returns 3.
     */
    public static String getWatermarkSetting() {
        int size = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20081, -1);
        String setting = AppCore.getInstance().getLoginInfo().getGlobalStore().getString(20080, "default");
        if (StringUtils.isEmpty(setting) || setting.equals("default")) {
            return "default";
        }

        if (setting.equals("empty")) {
            return "empty";
        }

        return String.valueOf(size);
    }

    @Override
    public void setMakeupDeleteEnabled(boolean enabled) {
        // The two flags are opposite: enabling makeup deletion stores 1 in the config store and
        // turns male makeup off in the effect engine.
        AppCore.getInstance().getConfigStoreImpl().setInt("sys.delete.makeup.flag", enabled ? 1 : 0);
        EffectEngine.setMaleMakeupEnabled(!enabled);
        StatsReporter.reportKeyValue("click_male_makeup_cancel_setting", "click", enabled ? "on" : "off");
    }

    @Override
    public void openGalleryPathConfig(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.draletro.beauty.activity.open.ConfigGalleryPathActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openGallery(Context context) {
        if(StoragePermissionChecker.INSTANCE.hasWriteStoragePermission("other")){
            return;
        }
        StatsReporter.discardEvent("click_gallery");
        Intent intent = new Intent();
        intent.setAction("com.draletro.beauty.open.GalleryEntryUI");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openMengDouPage(Context context, String mengDou) {
        // The string passed in is forwarded unchanged under extra_meng_dou, and the red-dot flag
        // is written after the screen is launched.
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("extra_meng_dou", mengDou);
        context.startActivity(intent);

        // 点击后不再显示小红点
        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt("user_meng_dou_red_dot", 1);
    }

    @Override
    public void openSourceLicenses(Context context) {
        context.startActivity(new Intent(context, OpenSourceActivity.class));
    }

    @Override
    public void openServiceClause(Context context) {
        StatsReporter.reportEvent("click_service_clause", ReportChannel.TOUTIAO);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Unlike the feedback page, this address is fixed in code. setPackage below limits the
        // implicit action to activities in this app's own package.
        String service_url = "https://res.example/lite/agreement/index.html";
        service_url += "?lan=" + DeviceInfo.getLanguage();
        Logger.debugFormat(TAG, "service_url = %s", service_url);
        bundle.putString("web_js_activity_arg_page_url", service_url);
        intent.putExtras(bundle);
        intent.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void openRating(Context context) {
        StatsReporter.reportEvent("click_ratings", ReportChannel.TOUTIAO);
        String pkg = context.getPackageName();
        // Opens the store listing for this app's own package id through a market URI. If no
        // installed app handles that scheme, startActivity throws and the catch shows a toast
        // instead.
        String detailUrl = "market://details?id=" + pkg;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(detailUrl));
            ContextCompat.startActivity(context, intent, null);
        } catch (Exception e) {
            CustomToast.makeText(context, context.getString(R.string.str_not_install_app_market), Toast.LENGTH_SHORT).show();
        }
    }
}
