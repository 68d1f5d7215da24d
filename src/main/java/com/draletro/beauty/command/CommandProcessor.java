/*
 * Handles typed debug commands that start with //, matched by prefix in handleCommand. Each
 * command changes a stored setting or static flag and confirms with a toast, copies device or
 * build details to the clipboard, or opens SimpleTextActivity to display text. Debug mode is a
 * config-store flag that enterDebugMode and exitDebugMode write and restoreDebugMode reads back to
 * reapply verbose logging. ANR trace copying runs off the main thread through RxJava and reports
 * back on the main thread.
 */
package com.draletro.beauty.command;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.upgrade.BuildInfo;
import com.lemon.faceu.openglfilter.common.FilterConstants;
import com.lemon.faceu.sdk.utils.CrashLogger;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.widget.AppToast;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

//CHECKSTYLE:OFF
public class CommandProcessor {

    final static String TAG = "CommandProcessor";

    /**
     * @param key 命令
     */
    public static boolean handleCommand(Context ctx, String key) {
        // Matching uses startsWith in this order, so trailing text is ignored, except for
        // setdeviceinfo and uploadlog, which take the text after the prefix as their argument.
        if (key.startsWith("//version")) {
            //版本
            showVersionInfo(ctx);
            return true;
        } else if (key.startsWith("//setdeviceinfo")) {
            //设置设备信息
            setDeviceInfo(ctx, key.substring("//setdeviceinfo".length()).trim());
            return true;
        } else if (key.startsWith("//uploadlog")) {
            //上传log
            uploadLog(key);
            return true;
        } else if (key.startsWith("//getfingerprint")) {
            //构建信息
            copyBuildInfo(ctx);
            return true;
        } else if (key.startsWith("//showerrorlog")) {
            showErrorLog(ctx);
            return true;
        } else if (key.startsWith("//showdirection")) {
            setDirectionVisible(ctx, true);
            return true;
        } else if (key.startsWith("//hidedirection")) {
            setDirectionVisible(ctx, false);
            return true;
        } else if (key.startsWith("//enableforcehighphone")) {
            // Writes 1 or 0 under global-store key 20100; the toast asks for the camera to be
            // reopened for it to apply.
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20100, 1);
            AppToast.makeText(ctx, "已设置，请重新打开摄像头！", Toast.LENGTH_LONG).show();
            return true;
        } else if (key.startsWith("//disableforcehighphone")) {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20100, 0);
            AppToast.makeText(ctx, "已设置，请重新打开摄像头！", Toast.LENGTH_LONG).show();
            return true;
        } else if (key.startsWith("//copyanr")) {
            copyAnrLogs();
            return true;
        } else if (key.startsWith("//goindebugmode")) {
            enterDebugMode();
            return true;
        } else if (key.startsWith("//gooutdebugmode")){
            exitDebugMode();
            return true;
        } else if (key.startsWith("//gettdid")) {
            copyDeviceIds(ctx);
            return true;
        } else if (key.startsWith("//useffmpeg")) {
            // These two branches set the static encoder flag and toast but do not return, so the
            // method reaches the final return false for them.
            CompatConfig.INSTANCE.useSoftwareEncoder = true;
            AppToast.makeText(ctx, "已切换到软编", Toast.LENGTH_LONG).show();
        } else if (key.startsWith("//usemediacodec")) {
            CompatConfig.INSTANCE.useSoftwareEncoder = false;
            AppToast.makeText(ctx, "已切换到硬编", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private static void copyDeviceIds(Context ctx) {

        String tdid = AppCore.getInstance().getDeviceId();
        String uid = AppCore.getInstance().getLoginInfo().getUid();
        String iid = AppCore.getInstance().getInstallId();
        String ssid = AppCore.getInstance().getCachedValue();
        // The four ids go on separate lines as name:value; they are copied to the clipboard,
        // toasted and also shown in SimpleTextActivity.
        String ids = String.format("tdid:%s\nuid:%s\niid:%s\nssid:%s", tdid, uid, iid, ssid);
        ClipboardManager cmb = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("value", ids);
        cmb.setPrimaryClip(mClipData);
        AppToast.makeText(ctx, String.format("%s 已复制到粘贴板", ids), Toast.LENGTH_SHORT).show();
        showText(ctx, ids);
    }

    private static void setDirectionVisible(Context ctx, boolean isVisible) {
        // Stores 1 or 0 under global-store key 20095, then flushes the config store.
        AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20095, isVisible ? 1 : 0);
        AppCore.getInstance().getConfigStore().flush();
        AppToast.makeText(ctx, ctx.getString(R.string.str_device_saved),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the flag that enterDebugMode and exitDebugMode persist under key 22 and, when it is 1,
     * reapplies verbose logging; a 0 or absent value leaves logging as it is.
     */
    public static void restoreDebugMode() {
        if (AppCore.getInstance().getConfigStore().getInt(22, 0) == 1) {
            setVerboseLogging(true);
            Logger.i(TAG, "enter into debug mode");
        }
    }

    static void enterDebugMode() {
        AppCore.getInstance().getConfigStore().setInt(22, 1);
        setVerboseLogging(true);
    }

    static void setVerboseLogging(boolean isVerbose) {
        // Passes level 0 when verbose and 2 otherwise, and mirrors the flag into both
        // FilterConstants switches.
        Logger.setLogLevel(isVerbose ? 0 : 2);
        FilterConstants.RECORD_VERBOSE = isVerbose;
        FilterConstants.VOIP_PROFILE = isVerbose;
    }

    static void exitDebugMode() {
        AppCore.getInstance().getConfigStore().setInt(22, 0);
        setVerboseLogging(false);
    }

    static void copyAnrLogs() {
        // The zip runs on the IO scheduler and the toast on the main thread; the single emitted
        // value only triggers the work.
        Observable.just(1).map(new Function<Integer, Boolean>() {
            public Boolean zipTraces(Integer in) {
                return zipAnrTraces();
            }

            @Override
            public Boolean apply(Integer integer) throws Exception {
                return zipTraces(integer);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    public void showCopyResult(Boolean in) {
                        if (in) {
                            AppToast.makeText(AppCore.getInstance().getContext(), "已复制anr！", Toast.LENGTH_LONG).show();
                        } else {
                            AppToast.makeText(AppCore.getInstance().getContext(), "复制出错！", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showCopyResult(aBoolean);
                    }
                });
    }

    static void copyAnrFile(List<String> targetFiles, File anrFile, File destFile) {
        // A missing source is skipped silently and a failed copy is only logged, so targetFiles
        // lists only the files that were actually copied.
        if (!anrFile.exists()) {
            return;
        }

        try {
            IOUtil.copyFile(anrFile, destFile);
            targetFiles.add(destFile.getAbsolutePath());
        } catch (IOException e) {
            Logger.e(TAG, "copy anr file failed");
        }
    }

    /**
     * Tries traces.txt and traces_1.txt through traces_9.txt, up to ten files, copying each into
     * ANR_DIR before zipping the copies. With none copied it returns false without creating
     * anr.zip; otherwise it returns the outcome of IOUtil.zipFiles.
     */
    static boolean zipAnrTraces() {
        List<String> targetFiles = new ArrayList<>();
        copyAnrFile(targetFiles, new File("/data/anr", "traces.txt"), new File(StoragePaths.ANR_DIR, "traces.txt"));
        for (int idx = 1; idx < 10; ++idx) {
            String fileName = "traces_" + idx + ".txt";
            copyAnrFile(targetFiles, new File("/data/anr", fileName), new File(StoragePaths.ANR_DIR, fileName));
        }

        if (targetFiles.isEmpty()) {
            return false;
        }

        return IOUtil.zipFiles(targetFiles.toArray(new String[targetFiles.size()]), IOUtil.concatPath(StoragePaths.EXPORT_DIR, "anr.zip"));
    }

    static void showErrorLog(Context ctx) {
        // the error log is the crash log file that CrashLogger writes
        showText(ctx, IOUtil.readFileToString(CrashLogger.getFile()));
    }

    static void copyBuildInfo(Context ctx) {
        // Five Build fields, one per line, go to the clipboard; nothing is displayed beyond the
        // toast.
        String baseInfo = "manufacture: " + Build.MANUFACTURER + "\nmodel: " + Build.MODEL
                + "\nversion_release: " + Build.VERSION.RELEASE + "\nversion_incremental: " + Build.VERSION.INCREMENTAL
                + "\ndisplay: " + Build.DISPLAY + "\n";

        // 复制
        ClipboardManager cmb = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("value", baseInfo);
        cmb.setPrimaryClip(mClipData);
        AppToast.makeText(ctx, "内容已复制粘贴板！", Toast.LENGTH_LONG).show();
    }

    static void uploadLog(String key) {
        // Everything after the command prefix, trimmed, is passed on together with a fixed 1.
        String password = key.substring("//uploadlog".length()).trim();
        StringUtils.uploadLog(password, 1);
    }

    static void showVersionInfo(Context ctx) {

        // The version code is printed as eight hex digits, so 1234 becomes 0x000004d2.
        String versionInfo = BuildInfo.info() + "[ver   ] "
                + String.format("0x%08x", StoragePaths.VERSION_CODE) + "\n[ch    ] "
                + StoragePaths.CHANNEL + "\n[verN  ] "
                + DeviceInfo.getVersionName()
                + "\n[Manu  ] " + Build.MANUFACTURER
                + "\n[Model ] " + Build.MODEL + "\n";
        showText(ctx, versionInfo);
    }

    static void setDeviceInfo(Context ctx, String info) {
        // An empty argument, as from a bare //setdeviceinfo, stores null under key 1; either way
        // the store is flushed before the toast.
        if (StringUtils.isEmpty(info)) {
            AppCore.getInstance().getConfigStore().setString(1, null);
        } else {
            AppCore.getInstance().getConfigStore().setString(1, info);
        }
        AppCore.getInstance().getConfigStore().flush();
        AppToast.makeText(ctx, ctx.getString(R.string.str_device_saved),
                Toast.LENGTH_LONG).show();
    }

    static void showText(Context ctx, String text) {
        // The text travels under the extra key text, which SimpleTextActivity reads back.
        Intent intent = new Intent(ctx, SimpleTextActivity.class);
        intent.putExtra("text", text);
        ctx.startActivity(intent);
    }

    private static String formatDate() {
        // Builds yyyyMMdd digits; Calendar.MONTH counts from 0, so 1 is added to give 01 for
        // January.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        return String.format(Locale.US,
                "%04d%02d%02d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
    }

}
