/*
 * Builds Android share intents for one or more files. Each entry point turns file paths into URIs
 * through FileUriUtil, and all of them funnel into buildChooserIntent. That method can pin the
 * send intent to an installed app whose package matches a name fragment, picks single or multiple
 * send, and wraps the result in a system chooser. A null return means there was nothing to share
 * or no matching app was found, so callers must not start an activity with it.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lemon.faceu.common.io.FileUriUtil;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.common.core.AppCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareIntents {

    /**
     * 通过多个图片分享实例
     * @param title
     * @param mimeTYpe
     * @param packageName
     * @param filepaths
     * @return
     */
    public static Intent createMultiImageIntent(String title, String mimeTYpe, String packageName, ArrayList<String> filepaths) {
        if (StringUtils.isListEmpty(filepaths)) {
            return null;
        }
        // Each path becomes one URI in the same order, so the order of the shared streams follows
        // the list.
        ArrayList<Uri> uris = toUriList(filepaths);
        return buildChooserIntent(title, mimeTYpe, packageName, uris);
    }

    /**
     * 根据图片生成分享实例
     * @param title
     * @param mimeTYpe
     * @param uri
     * @return
     */
    public static Intent createImageIntent(String title, String mimeTYpe, String packageName, Uri uri) {
        if (uri == null) {
            return null;
        }
        ArrayList<Uri> list = new ArrayList<>();
        list.add(uri);
        return buildChooserIntent(title, mimeTYpe, packageName, list);
    }

    /**
     * 根据文件路径生成分享实例
     * @param title
     * @param mimeTYpe
     * @param filepath
     * @return
     */
    public static Intent createFileIntent(String title, String mimeTYpe, String packageName, String filepath) {
        if (StringUtils.isEmpty(filepath)) {
            return null;
        }
        // The path becomes a URI through FileUriUtil and then follows the single-URI route.
        Uri uri = FileUriUtil.getUriForFile(new File(filepath));
        return createImageIntent(title, mimeTYpe, packageName, uri);
    }
    /**
     * 生成调用选择界面
     * @param title
     * @param mimeTYpe
     * @param shareUris
     * @return
     */
    public static Intent buildChooserIntent(String title, String mimeTYpe, String packageName, ArrayList<Uri> shareUris) {
        if (StringUtils.isListEmpty(shareUris)) {
            return null;
        }
        Intent targetIntent = new Intent();
        // The fragment is matched case-insensitively as a substring; for example "Sample" matches
        // "com.sample.app". Only the first matching activity's package is used, and with no match
        // the method returns null rather than an open chooser.
        if (!StringUtils.isEmpty(packageName)) {
            List<ResolveInfo> activities = filterActivitiesByPackage(mimeTYpe, packageName);
            if (StringUtils.isListEmpty(activities)) {
                return null;
            } else {
                targetIntent.setPackage(activities.get(0).activityInfo.packageName);
            }
        }

        // Two or more URIs go as an ArrayList extra under ACTION_SEND_MULTIPLE; exactly one goes
        // as a single EXTRA_STREAM under ACTION_SEND.
        if (shareUris.size() > 1) {
            targetIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        } else {
            targetIntent.setAction(Intent.ACTION_SEND);
            targetIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
        }
        targetIntent.setType(mimeTYpe);
        return Intent.createChooser(targetIntent, title);
    }

    public static List<ResolveInfo> queryActivitiesByType(String mimeType) {
        // The probe intent carries only a MIME type and no action, and it is resolved against the
        // application context from AppCore.
        Intent tempIntent = new Intent();
        tempIntent.setType(mimeType);
        Context context = AppCore.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(tempIntent, 0);
    }

    public static List<ResolveInfo> filterActivitiesByPackage(String mimeType, String packageName) {
        List<ResolveInfo> activities = queryActivitiesByType(mimeType);
        List<ResolveInfo> result = new ArrayList<>();
        // Both early exits return a new empty list, never null, so callers can test for emptiness
        // without a null check.
        if (StringUtils.isListEmpty(activities)) {
            return result;
        }
        if (StringUtils.isEmpty(packageName)) {
            return result;
        }
        for (ResolveInfo info : activities) {
            String lowerName = info.activityInfo.packageName.toLowerCase();
            if (lowerName.contains(packageName.toLowerCase())) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 将文件路径列表转换为uri列表
     * @param filepaths
     * @return
     */
    private static ArrayList<Uri> toUriList(ArrayList<String> filepaths) {
        if (StringUtils.isListEmpty(filepaths)) {
            return null;
        }
        ArrayList<Uri> result = new ArrayList<>(filepaths.size());
        for (String path : filepaths) {
            Uri uri = FileUriUtil.getUriForFile(new File(path));
            result.add(uri);
        }
        return result;
    }
}
