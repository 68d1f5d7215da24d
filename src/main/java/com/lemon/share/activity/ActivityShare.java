/*
 * Share target bound to an Activity. It reports itself always available with type
 * SHARE_TYPE_DEFAULT, and each hook hands the work to ShareHelper along with the Activity. It uses
 * the no-argument ShareBase constructor, so each share registers the no-op callback. The
 * ERR_ACTIVITY_GONE errors this class sends through the dispatcher therefore end in that no-op
 * callback.
 */
package com.lemon.share.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.lemon.share.ShareBase;
import com.lemon.share.ShareConstants;
import com.lemon.share.ShareDispatcher;
import com.lemon.share.ShareHelper;
import com.lemon.share.ShareType;

import java.lang.ref.WeakReference;

public class ActivityShare extends ShareBase {

    /**
     * A weak reference keeps this object from holding a finished Activity in memory.
     */
    private WeakReference<Activity> activityRef;

    public ActivityShare(@NonNull Activity activity) {
        super();
        activityRef = new WeakReference<Activity>(activity);

    }

    @Override
    protected void doShareImage(String filePath, Bitmap thumb, String filename, String summary) {
        Activity activity = activityRef.get();
        // The share proceeds only while the Activity is still reachable and not finishing;
        // otherwise the failure is reported as ERR_ACTIVITY_GONE.
        if (activity != null && !activity.isFinishing()) {
            ShareHelper.shareImage(activity, filePath);
        } else {
            ShareDispatcher.getInstance().onError(ShareConstants.ERR_ACTIVITY_GONE, ShareConstants.MSG_ACTIVITY_GONE);
        }
    }

    @Override
    protected void doShareImageWithThumb(String filePath, String text, Bitmap thumb,String filename, String summary) {
        Activity activity = activityRef.get();
        // The same Activity liveness rule applies here as for plain image sharing.
        if (activity != null && !activity.isFinishing()) {
            ShareHelper.shareImageWithThumb(activity, filePath);
        } else {
            ShareDispatcher.getInstance().onError(ShareConstants.ERR_ACTIVITY_GONE, ShareConstants.MSG_ACTIVITY_GONE);
        }
    }

    @Override
    protected void doShareWebPage(String url, String title, String summary, String imagePath, boolean isSquare) {
        Activity activity = activityRef.get();
        // The Activity liveness rule is repeated, and ShareHelper receives the url and summary.
        if (activity != null && !activity.isFinishing()) {
            ShareHelper.shareWebPage(activity,url,summary);
        } else {
            ShareDispatcher.getInstance().onError(ShareConstants.ERR_ACTIVITY_GONE, ShareConstants.MSG_ACTIVITY_GONE);
        }
    }

    @Override
    public boolean isAvailable() {
        // Always true, so ShareBase never takes the unavailable branch for this target.
        return true;
    }


    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_DEFAULT;
    }
}
