/*
 * Builds the share panel for a web page: loadParams reads the share fields, execute packs them
 * into a Bundle for ShareItemsLayout and shows the panel, then prepareImage produces a local JPEG
 * for it. The image comes from a cached file, from Glide for strings starting with "http", or from
 * ShareAsyncTask decoding the string off the main thread. The saving flag and params.imagePath are
 * shared between those loaders and shareListener, which resends or reloads the image when the
 * layout reports missing data. shareErrorMsg holds the tip the layout asks for after a failed
 * load, and a chosen platform is sent as a stats event.
 */
package com.draletro.beauty.webjs.task;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.router.ShareHelper;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.WebJSActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareTask extends WebJsTask {
    private static final String TAG = "ShareTask";
    /**
     * When shareType equals this, "key.share.key" and getShareType both use 2; any other value
     * gives 0.
     */
    private static final String URL_TYPE = "url";
    private static final String SHARE_EVENT = "share_h5_social_media";
    private static final String SHARED_WHERE_KEY = "shared_where";
    /**
     * For example, item "x" is reported as "share_x".
     */
    private static final String SHARE_PREFIX = "share_";

    static class ShareParams {
        String fileName;
        String pageUrl;
        String topic;
        String shareType;
        String imagePreview;
        String imagePath;
        String title;
        public String desc;
    }

    private ShareParams params;
    /**
     * True while a Glide or ShareAsyncTask load is running; onDataMissing checks it so it does not
     * start a second load.
     */
    private boolean saving = false;
    private boolean cancelled = false;
    private ShareAsyncTask saveTask;
    private ShareItemsLayout shareLayout;
    /**
     * Null until a load fails; returned by getDefaultErrorTip.
     */
    private String shareErrorMsg;

    public ShareTask(WebJSActivity activity, ShareItemsLayout shareLayout, Callback callback) {
        super(activity, callback);
        this.shareLayout = shareLayout;
        // Field initializers run before this constructor body, so both listener fields are already
        // set here.
        shareLayout.setOnShareItemsListener(shareListener);
        shareLayout.setOnItemsClickEventListener(itemsClickListener);
    }

    @Override public boolean isSameTask(WebJsTask other) {
        // The cast is reached only after the type check returns 2 and fileName is non-null.
        return other.getType() == 2 && params.fileName != null && params.fileName.equals(
                ((ShareTask) other).params.fileName);
    }

    @Override public void cancel() {
        cancelled = true;
        // cancel clears the layout's waiting state and detaches ShareAsyncTask so its result no
        // longer reaches this task.
        shareLayout.clearWaitingState();
        if (saveTask != null) {
            saveTask.finish();
        }
    }

    @Override
    public void execute() {
        // With no usable fileName the task fails before the panel is filled or shown.
        if (params == null || StringUtils.isEmpty(params.fileName)) {
            if (callback != null) {
                callback.onTaskDone(false, ShareTask.this);
            }
            return;
        }

        Bundle data = new Bundle();
        if (URL_TYPE.equals(params.shareType)) {
            data.putInt("key.share.key", 2);
        } else {
            data.putInt("key.share.key", 0);
        }
        data.putInt("key.share.bit.all", 31);
        // fileName serves both as the shared data path and as the source prepareImage loads.
        data.putString("key.share.data.path", params.fileName);
        data.putString("key.share.data.url", params.pageUrl);
        data.putString("key.share.data.title", params.title);
        data.putString("key.share.data.weibo.topic", params.topic);
        data.putString("key.share.data.cover.url", params.imagePreview);
        data.putString("key.share.data.sub.title", params.desc);

        shareLayout.readArguments(data);

        if (activity instanceof WebJSActivity) {
            ((WebJSActivity) activity).setShareItemsShown(true);
        }

        // The Bundle is handed over before the image exists; the image reaches the layout later
        // through setImagePath.
        prepareImage();
    }

    private void prepareImage() {
        // The path is MiscUtil.md5 of fileName under StoragePaths.SAVE_DIR, so the same fileName
        // reuses one file.
        final String cachePath = getSharePath(MiscUtil.md5(params.fileName));

        File f = new File(cachePath);
        if (f.exists()) {
            // A cache hit leaves params.imagePath unset, so a later onDataMissing runs
            // prepareImage again and finds the same file.
            shareLayout.setImagePath(cachePath);
        } else if (params.fileName.startsWith("http")){
            Glide.with(activity).asBitmap().load(params.fileName).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Returns without clearing saving once the activity is gone.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    boolean success = BitmapUtil.saveBitmapAs(resource, new File(cachePath), Bitmap.CompressFormat.JPEG);
                    if (success) {
                        // Stored so onDataMissing can resend the path without loading again.
                        params.imagePath = cachePath;
                        shareLayout.setImagePath(cachePath);
                    } else {
                        // On failure the layout receives null and the error tip is recorded for
                        // getDefaultErrorTip.
                        shareLayout.setImagePath(null);
                        shareErrorMsg = activity.getString(R.string.str_share_pic_failed);
                    }
                    saving = false;
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    shareLayout.setImagePath(null);
                    shareErrorMsg = activity.getString(R.string.str_share_pic_no_net);
                    saving = false;
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    // Set when Glide starts, so onDataMissing will not start another load
                    // meanwhile.
                    saving = true;
                }
            });
        } else {
            saveTask = new ShareAsyncTask(ShareTask.this);
            saveTask.execute(params.fileName, cachePath);
        }
    }

    @Override public void loadParams(String json) {
        params = new ShareParams();
        try {
            JSONObject j = new JSONObject(json);
            // optString yields "" for missing keys, so a missing fileName is caught by execute's
            // isEmpty check; the preview key is spelled "ImgPrev".
            params.fileName = j.optString("fileName");
            params.pageUrl = j.optString("pageUrl");
            params.topic = j.optString("topic");
            params.shareType = j.optString("shareType");
            params.imagePreview = j.optString("ImgPrev");
            params.title = j.optString("title");
            params.desc = j.optString("desc");
        } catch (Exception e) {
            Logger.error(TAG, "parseParams() exception", e);
            params = null;
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    private String getSharePath(String fileName) {
        String dirPath = StoragePaths.SAVE_DIR;
        StringUtils.ensureDir(dirPath);
        return dirPath + "/" + fileName + ".jpg";
    }

    private static class ShareAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Cleared by finish; every later use checks it for null first.
         */
        ShareTask owner;

        ShareAsyncTask(ShareTask task) {
            this.owner = task;
        }

        @Override protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            owner.saving = true;
        }

        @Override protected Boolean doInBackground(String... params) {
            String imageBase64 = params[0];
            String imagePath = params[1];

            Bitmap bitmap = BitmapUtil.decodeBase64(imageBase64);
            boolean success = BitmapUtil.saveBitmapAs(bitmap, new File(imagePath),
                    Bitmap.CompressFormat.JPEG);

            // owner is read once into a local because finish may clear it from the main thread
            // while this runs.
            ShareTask currentOwner = owner;
            if (success && currentOwner != null) {
                currentOwner.params.imagePath = imagePath;
            }

            return success;
        }

        @Override protected void onPostExecute(Boolean success) {
            // Drops the result once detached or once the activity is finishing, leaving saving as
            // it was.
            if (owner == null || owner.activity == null || owner.activity.isFinishing()) {
                return;
            }

            owner.saving = false;
            if (success) {
                // The path stays in params even when cancelled, but is pushed to the layout only
                // if not cancelled.
                if (!owner.cancelled) {
                    owner.shareLayout.setImagePath(owner.params.imagePath);
                }
            } else {
                owner.shareErrorMsg = owner.activity.getString(R.string.str_share_pic_failed);
                owner.shareLayout.setImagePath(null);
            }
        }

        public void finish() {
            owner = null;
        }
    }

    private ShareItemsLayout.ItemClickListener itemsClickListener = new ShareItemsLayout.ItemClickListener() {

        @Override
        public int getShareType(String item) {
            int shareType = 0;
            // Same rule as the "key.share.key" choice in execute.
            if (URL_TYPE.equals(params.shareType)) {
                shareType = 2;
            }
            return shareType;
        }

        @Override
        public void onItemClicked(String item) {

        }
    };

    private ShareItemsLayout.ShareItemsListener shareListener = new ShareItemsLayout.ShareItemsListener() {
        @Override
        public void onDataMissing() {
            // Resends a saved path if there is one; otherwise starts prepareImage only when no
            // load is running, and does nothing while one is.
            if (params != null && !StringUtils.isEmpty(params.imagePath)) {
                shareLayout.setImagePath(params.imagePath);
            } else if (!saving) {
                prepareImage();
            }
        }

        // ShareItemsLayout的回调
        @Override
        public void onCloseRequested() {
        }

        // Share结果为Uri时定义回调
        @Override
        public void onShareUri(Uri uri) {
            // A Uri result is handed to ShareHelper to start sharing from the activity.
            new ShareHelper(uri).startShare(activity);
        }

        @Override
        public void onShareStarted(String item) {

        }

        // Share结束后回调
        @Override
        public void onShareFinished(String item) {
        }

        // Share Error的时候回调
        @Override
        public void onShareError(String message) {
            Toast toast = CustomToast.makeText(activity, message, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public String getDefaultErrorTip() {
            // Returns null until a load has failed.
            return shareErrorMsg;
        }

        @Override
        public void onPlatformSelected(String item) {
            // An empty item is not reported.
            if (!StringUtils.isEmpty(item)) {
                reportShare(SHARE_EVENT, SHARED_WHERE_KEY, SHARE_PREFIX + item);
            }
        }
    };

    /**
     * 发送数据上报
     */
    private void reportShare(String event, String mapKey, String mapValue) {
        // A map is built only for a non-empty mapKey; for example ("share_h5_social_media",
        // "shared_where", "share_x") sends {shared_where: share_x} through discardMap, and an
        // empty key sends the bare event.
        Map<String, String> map = null;
        if (!StringUtils.isEmpty(mapKey)) {
            map = new HashMap<>(1);
            map.put(mapKey, mapValue);
        }
        if (map != null) {
            StatsReporter.discardMap(event, map, ReportChannel.TOUTIAO);
        }  else {
            StatsReporter.discardEvent(event, ReportChannel.TOUTIAO);
        }
    }
}
