/*
 * Decides what to do when the server reports an available upgrade. It records the upgrade JSON,
 * then either sends a forced-upgrade broadcast or sets a settings red dot and fetches the package
 * in the background. A single static apkPath, recomputed on every onUpgradeInfo call, is shared by
 * the local-file check and the download. Force state, saved JSON, dialog time, dialog type and the
 * upgrade flag live as integer-keyed entries in the app config store, and each write is followed
 * by a flush. A finished download posts an UpdateResultEvent, and installApk later verifies the
 * file's MD5 before launching the system installer.
 */
package com.lemon.faceu.common.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.common.io.FileUriUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.network.NetworkCallback;
import com.lemon.faceu.common.network.NetworkManager;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpgradeManager {
    public static final String TAG = "b";
    private static UpgradeListener listener;
    /**
     * Set from the latest upgrade message; empty when the version would place the file outside the
     * upgrade directory.
     */
    private static String apkPath;
    /**
     * One-shot switch: the next onUpgradeInfo still records the data but stops before any upgrade
     * action, then clears it.
     */
    private static boolean skipNextCheck = false;

    /**
     * True while a download started by startDownload has not yet reported success or error.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    public static void setSkipNextCheck(boolean skip) {
        skipNextCheck = skip;
    }

    public static AtomicBoolean getDownloading() {
        return downloading;
    }

    /**
     * The listener is dropped after a download finishes or fails, so it must be set again before
     * each download whose progress should be observed.
     */
    public static void setListener(UpgradeListener l) {
        listener = l;
    }

    public static String getApkPath() {
        return apkPath;
    }

    /**
     * Only warnType 2 counts as forced; a null info is treated as not forced.
     */
    public static boolean isForceUpgrade(UpgradeInfo info) {
        return info != null && info.warnType == 2;
    }

    public static void onUpgradeInfo(JSONObject jsonObject) {
        Logger.logFormat(TAG, "upgrade info msg = %s", jsonObject.toString());

        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.fillFromJson(jsonObject);

        // Computed first so that checkLocalApk and startDownload below see the path for this
        // version.
        apkPath = buildApkPath(upgradeInfo.version);

        // When the stored version differs or nothing is stored, old state may be wiped and the new
        // JSON saved; JSON whose text is just "{}" (length 2) is not saved.
        boolean isSameRecord = isSameVersionRecorded(upgradeInfo);
        if (!isSameRecord) {
            clearOldUpgradeRecord();
            String upgradeJson = jsonObject.toString();
            if (jsonObject != null && upgradeJson.length() > 2) {
                saveUpgradeInfo(upgradeJson);
            }
        }

        if (skipNextCheck) {
            skipNextCheck = false;
            return;
        }

        // 需要升级判断
        if (isForceUpgrade(upgradeInfo)) {
            Logger.d(TAG, "force upgrade!");
            // The forced path clears the upgrade flag and hands the whole JSON to an ordered
            // broadcast instead of downloading here.
            setUpgradeFlag(0);

            Intent refreshApp = new Intent();
            refreshApp.setAction("com.lemon.faceu.action.force_offline");
            refreshApp.putExtra("mainactivity:upgrade", true);
            refreshApp.putExtra("upgrade_arg", jsonObject.toString());
            refreshApp.putExtra("logout_from", 1);

            AppCore.getInstance().getContext().sendOrderedBroadcast(refreshApp, null);
        } else {
            RedDotManager.getInstance().setRedDot("KEY_SETTING_VERSION_UPDATE", true);
            // A stored dialog type of 4 ends the optional path right after the red dot is set.
            if (isDialogTypeRemindLater()) {
                return;
            }

            setForceUpdateState(0);
            Logger.d(TAG, "remind upgrade!");

            if (TextUtils.isEmpty(apkPath)) {
                return;
            }

            // An apk already present for this version is reported at once instead of being
            // downloaded again.
            if (checkLocalApk(jsonObject)) {
                return;
            }

            // The download starts only when the reported network type is 1; otherwise nothing more
            // happens until the next message.
            if (DeviceInfo.getNetworkType() == 1) {
                startDownload(upgradeInfo, apkPath, jsonObject.toString());
            }
        }
    }

    private static boolean checkLocalApk(JSONObject jsonObject) {
        // Makes sure the upgrade directory exists before testing for the file.
        createDir();
        File file = new File(apkPath);
        if (file.exists()) {
            sendUpgradeEvent(jsonObject.toString());
            return true;
        }
        return false;
    }

    public static void createDir() {
        File dir = new File(StoragePaths.UPGRADE_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the parent of the upgrade directory must
            // already exist.
            dir.mkdir();
        }
    }

    /**
     * Subscribers to UpdateResultEvent receive the raw upgrade JSON as the event result.
     */
    public static void sendUpgradeEvent(String content) {
        Logger.logFormat(TAG, "send upgrade event content = %s", content);
        UpdateResultEvent event = new UpdateResultEvent();
        event.result = content;
        EventCenter.getInstance().post(event);
    }

    public static void startDownload(final UpgradeInfo upgradeInfo, final String apkPath, final String upgradeInfoJson) {
        // Returns early while an earlier download is still flagged, so a repeated message does not
        // start a second transfer to the same file.
        if (downloading.get()) {
            return;
        }
        downloading.set(true);
        Logger.d(TAG, "" + apkPath);
        NetworkManager.getInstance().download(upgradeInfo.downloadUrl, apkPath, new NetworkCallback() {
            @Override
            public void onResult(String url, String filePath) {
                // Clearing the flag first lets a later message start a new download.
                downloading.set(false);
                Logger.logFormat(UpgradeManager.TAG, "onSuccess url = %s", url);
                if (listener != null) {
                    listener.onFinished(true);
                    listener.onProgress(1.0f);
                    listener = null;
                }
                // Forced upgrades post no event here, and an empty JSON has nothing to send.
                // Otherwise key 42 becomes 1 before the event goes out.
                if (isForceUpgrade(upgradeInfo) || TextUtils.isEmpty(upgradeInfoJson)) {
                    return;
                }
                setUpgradeFlag(1);
                sendUpgradeEvent(upgradeInfoJson);
            }

            @Override
            public void onProgress(float precent) {
                Logger.logFormat(UpgradeManager.TAG, "precent = %.2f", precent);
                if (listener != null) {
                    listener.onProgress(precent);
                }
            }

            @Override
            public void onError(String url) {
                downloading.set(false);
                Logger.logFormat(UpgradeManager.TAG, "onFailed url = %s", url);
                if (listener != null) {
                    listener.onFinished(false);
                    listener = null;
                }
            }
        });
    }

    public static void installApk(boolean isAppOnForeground, String apkPath, String md5Apk) {
        // The install goes ahead only when the app is in the foreground and both the path and the
        // expected MD5 are present; every other case just logs.
        if (!isAppOnForeground) {
            Logger.d(TAG, "isAppOnForeground!!!");
        } else if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(md5Apk)) {
            Logger.i(TAG, "upgrade failure because apk or md5 is null!");
        } else {
            String fileMd5 = IOUtil.getFileMd5(apkPath);
            // A missing or mismatched checksum deletes the whole upgrade directory, so the next
            // upgrade message finds no local file and downloads afresh.
            if (TextUtils.isEmpty(fileMd5) || !TextUtils.equals(fileMd5, md5Apk)) {
                Logger.d(TAG, "apk md5 check failure !!!" + apkPath);
                Logger.logFormat(TAG, "webmd5 = %s,localMd5 = %s", md5Apk, fileMd5);
                IOUtil.deleteDirectoryByPath(StoragePaths.UPGRADE_DIR);
                return;
            }
            Logger.logFormat(TAG, "apk md5 check success md5 =%s ", fileMd5);

            Intent install = new Intent("android.intent.action.VIEW");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N the intent also grants the receiving app read and write access to the
            // URI built by FileUriUtil.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            install.setDataAndType(FileUriUtil.getUriForFile(new File(apkPath)), "application/vnd.android.package-archive");
            AppCore.getInstance().getContext().startActivity(install);
        }
    }

    /**
     * Reads the same key 38 that setForceUpdateState writes; only the value 1 means forced.
     */
    public static boolean isForceUpdateBySysConfig() {
        int forceUpdate = AppCore.getInstance().getConfigStore().getInt(38, 0);
        Logger.logFormat(TAG, "isForceUpdateBySysConfig result = %d", forceUpdate);
        return forceUpdate == 1;
    }

    public static void setForceUpdateState(int state) {
        Logger.logFormat(TAG, "update force update state =%d", state);
        AppCore.getInstance().getConfigStore().setInt(38, state);
        AppCore.getInstance().getConfigStore().flush();
    }

    /**
     * Reports whether key 42 holds 1. The download success path sets it, and the forced path and
     * record clearing reset it to 0.
     */
    public static boolean isUpgradeFlagSet() {
        int result = AppCore.getInstance().getConfigStore().getInt(42, 0);
        AppCore.getInstance().getConfigStore().flush();
        return result == 1;
    }

    public static void setUpgradeFlag(int flag) {
        AppCore.getInstance().getConfigStore().setInt(42, flag);
        AppCore.getInstance().getConfigStore().flush();
    }

    /**
     * Stores the next local midnight as the earliest dialog time; for example, a call at 15:30
     * stores 00:00:00 of the following day.
     */
    public static void scheduleNextDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Logger.d(TAG, "next show dialog time = " + calendar.getTimeInMillis());
        AppCore.getInstance().getConfigStore().setLong(40, calendar.getTimeInMillis());
        AppCore.getInstance().getConfigStore().flush();
    }

    public static boolean isDialogDue() {
        // -100 marks that no time was ever stored, and then the dialog is always due. Otherwise it
        // is due once the current time is past the stored value, so the 0 written by
        // clearOldUpgradeRecord is always due.
        long dueTime = AppCore.getInstance().getConfigStore().getLong(40, -100);
        if (dueTime == -100) {
            return true;
        }
        return System.currentTimeMillis() - dueTime > 0;
    }

    public static void setDialogShowType(int dialogShowType) {
        Logger.logFormat(TAG, "set upgrade dialog show type = %d", dialogShowType);
        AppCore.getInstance().getConfigStore().setInt(41, dialogShowType);
        AppCore.getInstance().getConfigStore().flush();
    }

    public static boolean isDialogTypeRemindLater() {
        // Defaults to 5 when unset; only a stored 4 means remind later.
        int showType = AppCore.getInstance().getConfigStore().getInt(41, 5);
        Logger.logFormat(TAG, "get upgrade dialog show type = %d", showType);
        return showType == 4;
    }

    public static void clearOldUpgradeRecord() {
        // Acts only when the "data" preferences hold "is_old" equal to "1"; otherwise nothing
        // stored is touched.
        if (TextUtils.equals("1", AppCore.getInstance().getContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS).getString("is_old", ""))) {
            Logger.d(TAG, "clear upgrade record!");
            // Deletes the downloaded packages and resets keys 38 to 42: force state 0, saved JSON
            // empty, dialog time 0, dialog type 0, upgrade flag 0.
            IOUtil.deleteDirectoryByPath(StoragePaths.UPGRADE_DIR);
            setForceUpdateState(0);
            saveUpgradeInfo("");
            AppCore.getInstance().getConfigStore().setLong(40, 0);
            AppCore.getInstance().getConfigStore().setInt(41, 0);
            setUpgradeFlag(0);

            // 强制 flush
            AppCore.getInstance().getConfigStore().flush();
        }
    }

    /**
     * Rebuilds the apk path from stored JSON text, returning an empty string when no version is
     * parsed or buildApkPath rejects it.
     */
    public static String getApkPathFromJson(String upgradeInfoJson) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.parseJson(upgradeInfoJson);
        if (!TextUtils.isEmpty(upgradeInfo.version)) {
            return buildApkPath(upgradeInfo.version);
        }

        return "";
    }

    /**
     * Resolves the candidate file canonically and requires its parent to be exactly the upgrade
     * directory. For version "2.0" it returns UPGRADE_DIR + "/beauty_2.0.apk"; a version such as
     * "../x" resolves outside and yields an empty string, and so does an IOException.
     */
    private static String buildApkPath(String version) {
        File dir = new File(StoragePaths.UPGRADE_DIR);
        File apk = new File(dir, "beauty_" + version + ".apk");
        try {
            File parent = apk.getCanonicalFile().getParentFile();
            if (parent == null || !parent.getPath().equals(dir.getCanonicalPath())) {
                Logger.logFormat(TAG, "invalid upgrade version = %s", version);
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return StoragePaths.UPGRADE_DIR + "/beauty_" + version + ".apk";
    }

    /**
     * Saving an empty string is how clearOldUpgradeRecord erases the record, which makes
     * isSameVersionRecorded return false next time.
     */
    public static void saveUpgradeInfo(String upgradeInfoJson) {
        AppCore.getInstance().getConfigStore().setString(39, upgradeInfoJson);
        // 强制 flush
        AppCore.getInstance().getConfigStore().flush();
    }

    public static String loadUpgradeInfo() {
        return AppCore.getInstance().getConfigStore().getString(39);
    }

    /**
     * Compares the trimmed version strings of the saved and new info, so "3.1 " and "3.1" match;
     * an empty saved JSON or an empty version on either side always counts as different.
     */
    private static boolean isSameVersionRecorded(UpgradeInfo newUpgradeInfo) {
        String upgradeInfoJson = loadUpgradeInfo();
        if (TextUtils.isEmpty(upgradeInfoJson)) {
            return false;
        }

        if (newUpgradeInfo == null) {
            return false;
        }

        UpgradeInfo oldUpgradeInfo = new UpgradeInfo();
        oldUpgradeInfo.parseJson(upgradeInfoJson);

        String oldVersion = oldUpgradeInfo.version;
        if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newUpgradeInfo.version)) {
            return false;
        } else {
            return TextUtils.equals(oldVersion.trim(), newUpgradeInfo.version.trim());
        }
    }

    /**
     * Receives download progress, including a final 1.0 after success, and a single finished
     * report of success or failure.
     */
    public interface UpgradeListener {
        void onProgress(float precent);

        void onFinished(boolean succ);
    }
}
