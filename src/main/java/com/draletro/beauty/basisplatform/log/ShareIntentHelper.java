/*
 * Builds share-chooser intents for files or content URIs, optionally pinned to one installed app.
 * Path-based entry points turn files into URIs through FileUriUtil, and every route ends in
 * createMultiUriChooserIntent, which picks ACTION_SEND or ACTION_SEND_MULTIPLE by URI count.
 * Package matching uses queryActivitiesForPackage, which filters the activities PackageManager
 * resolves for a MIME type. Each builder returns null in place of an intent when its input is
 * empty or no activity matches the package.
 */
package com.draletro.beauty.basisplatform.log;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.FileUriUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentHelper {

    public static Intent createChooserIntent(String caption, String mimeType, String packageName,
                                      ArrayList<String> filePaths) {
        if (StringUtils.isEmpty(filePaths)) {
            return null;
        }

        return ShareIntentHelper.createMultiUriChooserIntent(caption, mimeType, packageName,
                toUriList(filePaths));
    }

    public static Intent createUriChooserIntent(String caption, String mimeType,
                                         String packageName, Uri uri) {
        if (uri == null) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);

        return ShareIntentHelper.createMultiUriChooserIntent(caption, mimeType, packageName, uris);
    }

    public static Intent createFileShareIntent(String caption, String mimeType,
                                        String packageName, String filePath) {
        if (StringUtils.isNullOrEmpty(filePath)) {
            return null;
        }
        return ShareIntentHelper.createUriChooserIntent(caption, mimeType, packageName,
                                                 FileUriUtil.getUriForFile(new File(filePath)));
    }

    public static Intent createMultiUriChooserIntent(String caption, String mimeType,
                                                     String packageName, ArrayList<Uri> uris) {
        if (StringUtils.isEmpty(uris)) {
            return null;
        }

        Intent shareIntent = new Intent();
        // A given package pins the intent to the first matching activity's package name, not to
        // the string passed in; a name with no match yields null rather than an unpinned chooser.
        if (!StringUtils.isNullOrEmpty(packageName)) {
            List<ResolveInfo> packageActiInfoList = queryActivitiesForPackage(mimeType, packageName);
            if (StringUtils.isEmpty(packageActiInfoList)) {
                return null;
            }
            shareIntent.setPackage(packageActiInfoList.get(0).activityInfo.packageName);
        }

        // Two or more URIs travel as an ArrayList extra under ACTION_SEND_MULTIPLE; exactly one
        // travels as a single extra under ACTION_SEND.
        if (uris.size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, uris);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM, uris.get(0));
        }

        shareIntent.setType(mimeType);
        // Wraps the share intent in the system chooser, titled with caption.
        return Intent.createChooser(shareIntent, caption);
    }

    public static List<ResolveInfo> queryActivitiesForType(String mimeType) {
        // The query intent carries only a MIME type, with no action or data, and is resolved with
        // flags 0.
        Intent dummyIntent = new Intent();
        dummyIntent.setType(mimeType);

        return AppCore.getInstance().getContext().getPackageManager().queryIntentActivities(dummyIntent, 0);
    }

    public static List<ResolveInfo> queryActivitiesForPackage(String mimeType, String packageName) {
        List<ResolveInfo> intentActivities = ShareIntentHelper.queryActivitiesForType(mimeType);
        List<ResolveInfo> packageActivities = new ArrayList<>();

        // An empty query result and an empty package name both give an empty list, never null.
        if (StringUtils.isEmpty(intentActivities)) {
            return packageActivities;
        }

        if (StringUtils.isNullOrEmpty(packageName)) {
            return packageActivities;
        }

        // Case-insensitive substring match: for "example.app", both "com.example.app" and
        // "com.example.app.lite" are kept, in the order PackageManager returned them.
        for (ResolveInfo activityInfo: intentActivities) {
            if (activityInfo.activityInfo.packageName.toLowerCase()
                    .contains(packageName.toLowerCase())) {
                packageActivities.add(activityInfo);
            }
        }

        return packageActivities;
    }

    /**
     * Returns null for empty input; otherwise one URI per path, in the same order.
     */
    private static ArrayList<Uri> toUriList(ArrayList<String> filePaths) {
        if (StringUtils.isEmpty(filePaths)) {
            return null;
        }
        ArrayList<Uri> fileUris = new ArrayList<>(filePaths.size());

        for (String path: filePaths) {
            fileUris.add(FileUriUtil.getUriForFile(new File(path)));
        }

        return fileUris;
    }
}
