/*
 * Runs a share request from a web page. loadParams takes the pending ShareInfo from
 * ClientShareManager, and execute picks image sharing or link sharing by shareType. Each path
 * fills a Bundle for the shared ShareItemsLayout, marks the share panel as shown, and then gets a
 * local JPEG ready. An existing cache file named by the MD5 of the source is reused; otherwise
 * Glide downloads http sources and ImageLoadTask handles the rest, and both hand the saved path to
 * the layout. The listeners set in the constructor link the layout back to this task, and
 * isDownloading and shareErrorMsg are shared between the loaders and those listeners.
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
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.router.ShareHelper;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.WebJSActivity;
import com.draletro.beauty.webjs.share.ShareInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端分享任务
 */
public class ClientShareTask extends WebJsTask {
    private static final String TAG = "ClientShareTask";
    private static final String SHARE_EVENT_NAME = "share_h5_social_media";
    private static final String SHARED_WHERE_KEY = "shared_where";
    private static final String SHARE_PREFIX = "share_";
    /**
     * Set by loadParams; execute does nothing while it is null, and most other members read it
     * without a null check, so loadParams must run before execute.
     */
    private ShareInfo shareInfo;
    /**
     * The constructor replaces this layout's share and click listeners, so the layout reports to
     * the most recently built task.
     */
    private ShareItemsLayout shareItemsLayout;

    // callback id for js.
    private String callbackId;
    // 正在下载图片
    private boolean isDownloading = false;
    // 异步下载图片任务
    private ImageLoadTask imageTask;
    // 任务是否被取消
    private boolean isCancelled = false;
    /**
     * Returned by getDefaultErrorTip; only set when an image save or download fails, otherwise
     * null.
     */
    private String shareErrorMsg;

    /**
     * 构造函数
     * @param callback Js任务回调
     */
    public ClientShareTask(WebJSActivity activity, ShareItemsLayout shareItemsLayout,
                           Callback callback, String callbackId) {
        super(activity, callback);
        this.shareItemsLayout = shareItemsLayout;
        // Field initialisers run before the constructor body, so both listener fields are already
        // built here.
        shareItemsLayout.setOnShareItemsListener(shareItemsListener);
        shareItemsLayout.setOnItemsClickEventListener(itemsClickListener);
        // Read by onItemClicked; an empty id turns off click reports to the page.
        this.callbackId = callbackId;
    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        // Only share-typed tasks are compared, and the cast below expects every TYPE_SHARE task to
        // be a ClientShareTask.
        if (TYPE_SHARE != another.getType()) {
            return false;
        }

        ClientShareTask task = (ClientShareTask)another;
        // Image shares match on the same fileName and link shares on the same pageUrl. A null
        // value on this side, or any other share type, never matches; two image tasks whose
        // fileName is "abc" count as the same task.
        if (shareInfo.shareType == WebJsTask.TYPE_DEFAULT) {
            // 图片分享
            return (null != shareInfo.fileName && shareInfo.fileName.equals(task.shareInfo.fileName));
        } else if (shareInfo.shareType == WebJsTask.TYPE_DEEP_LINK) {
            // URL分享
            return (null != shareInfo.pageUrl && shareInfo.pageUrl.equals(task.shareInfo.pageUrl));
        }
        return false;
    }

    @Override
    public void cancel() {
        // Set first so an ImageLoadTask that completes later does not push its path into the
        // layout.
        isCancelled = true;
        shareItemsLayout.clearWaitingState();
        // finish detaches the loader from this task, so its onPostExecute returns early; the
        // background work itself keeps running.
        if (null != imageTask) {
            imageTask.finish();
        }
    }

    @Override
    public void execute() {
        // With no loaded ShareInfo there is nothing to share, and no callback is sent.
        if (null == shareInfo) {
            return;
        }
        // Share types other than these two are ignored without any callback.
        switch (shareInfo.shareType) {
            case WebJsTask.TYPE_DEFAULT: {
                shareImage();
                break;
            }
            case WebJsTask.TYPE_DEEP_LINK: {
                shareUrl();
                break;
            }
        }
    }

    /**
     * 分享图片
     */
    private void shareImage() {
        // An empty source reports failure at once and leaves the layout untouched.
        if (StringUtils.isEmpty(shareInfo.fileName)) {
            if (null != callback) {
                callback.onTaskDone(false, this);
            }
            return;
        }
        // 构造分享参数
        Bundle arguments = new Bundle();
        // This method stores 0 under key.share.key, while shareUrl stores 2 under the same key.
        arguments.putInt("key.share.key", 0);
        // 图片分享模式，展示所有渠道
        arguments.putInt("key.share.bit.all", 31);
        // add url.
        arguments.putString("key.share.data.url", shareInfo.pageUrl);
        // add topic, for sina weibo.
        arguments.putString("key.share.data.weibo.topic", shareInfo.topic);
        // add encode flag.
        arguments.putBoolean("key.share.encode.flag", !shareInfo.encodeEnabled);

        // 不需要失败回调
        arguments.putBoolean("key.share.failed.callback", false);
        // The layout gets its arguments before the image exists; the path follows later through
        // setImagePath.
        shareItemsLayout.readArguments(arguments);
        // Tasks may be built with any activity, so the panel flag is only set on a WebJSActivity.
        if (activity instanceof WebJSActivity) {
            ((WebJSActivity)activity).setShareItemsShown(true);
        }
        // 准备图片
        prepareImageForShare();
    }

    /**
     * 分享URL
     */
    private void shareUrl() {
        // Same early failure as shareImage, but keyed on pageUrl.
        if (StringUtils.isEmpty(shareInfo.pageUrl)) {
            if (null != callback) {
                callback.onTaskDone(false, this);
            }
            return;
        }
        // 构造分享数据
        Bundle args = new Bundle();
        args.putInt("key.share.key", 2);
        args.putInt("key.share.bit.all", 31);
        // 添加URL
        args.putString("key.share.data.url", shareInfo.pageUrl);
        // 添加title
        args.putString("key.share.data.title", shareInfo.title);
        // 添加sub title
        args.putString("key.share.data.sub.title", shareInfo.description);
        // 添加topic(微博)
        args.putString("key.share.data.weibo.topic", shareInfo.topic);
        // 添加cover url
        args.putString("key.share.data.cover.url", shareInfo.coverUrl);
        // 不需要失败回调
        args.putBoolean("key.share.failed.callback", false);
        // Only the Bundle keys differ from shareImage; the layout and panel steps are the same.
        shareItemsLayout.readArguments(args);
        if (activity instanceof WebJSActivity) {
            ((WebJSActivity)activity).setShareItemsShown(true);
        }

        // prepare cover image for transfer.
        prepareCoverForShare();
    }

    /**
     * 准备图片分享
     */
    private void prepareImageForShare() {
        // The cache name is the MD5 of the source string plus .jpg, so the same source always maps
        // to the same file and a present file is reused without loading.
        String image = buildCachePath(MiscUtil.md5(shareInfo.fileName));
        final File file = new File(image);
        if (file.exists()) {
            shareItemsLayout.setImagePath(image);
        } else {
            // Sources starting with http go through Glide; any other string goes to ImageLoadTask.
            if (shareInfo.fileName.startsWith("http")) {
                Glide.with(activity).asBitmap().load(shareInfo.fileName).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // Marks a load as running so onDataMissing does not start a second one.
                        isDownloading = true;
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // If the activity closed during the load, nothing is saved and
                        // isDownloading stays true.
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }
                        // Writes the bitmap as JPEG to the cache file; on success the path also
                        // goes into shareInfo.imagePath, which onDataMissing reuses.
                        if (BitmapUtil.saveBitmapAs(resource, file, Bitmap.CompressFormat.JPEG)) {
                            shareInfo.imagePath = image;
                            shareItemsLayout.setImagePath(image);
                        } else {
                            // A null path tells the layout the image is unavailable, with
                            // shareErrorMsg as the tip.
                            shareItemsLayout.setImagePath(null);
                            shareErrorMsg = activity.getString(R.string.str_share_pic_failed);
                        }
                        isDownloading = false;
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }
                        shareItemsLayout.setImagePath(null);
                        // A failed download gets the no-network message rather than the
                        // save-failed one.
                        shareErrorMsg = activity.getString(R.string.str_share_pic_no_net);
                        isDownloading = false;
                    }
                });
            } else {
                imageTask = new ImageLoadTask(this);
                imageTask.execute(shareInfo.fileName, image);
            }
        }
    }

    /**
     * 准备封面图分享
     */
    private void prepareCoverForShare() {
        // An empty path is passed here instead of the null used by the failure branches below.
        if (StringUtils.isEmpty(shareInfo.coverUrl)) {
            shareItemsLayout.setImagePath("");
            return;
        }
        // Uses the same MD5 cache naming as prepareImageForShare, keyed on coverUrl.
        String coverImage = buildCachePath(MiscUtil.md5(shareInfo.coverUrl));
        final File file = new File(coverImage);
        if (file.exists()) {
            shareItemsLayout.setImagePath(coverImage);
        } else {
            if (shareInfo.coverUrl.startsWith("http")) {
                Glide.with(activity).asBitmap().load(shareInfo.coverUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        isDownloading = true;
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }
                        if (BitmapUtil.saveBitmapAs(resource, file, Bitmap.CompressFormat.JPEG)) {
                            // The saved location replaces coverUrl itself; shareInfo.imagePath is
                            // not set on this path.
                            shareInfo.coverUrl = coverImage;
                            shareItemsLayout.setImagePath(coverImage);
                        } else {
                            // No message is stored for cover failures, so getDefaultErrorTip
                            // returns whatever was set earlier.
                            shareItemsLayout.setImagePath(null);
                        }
                        isDownloading = false;
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }
                        shareItemsLayout.setImagePath(null);
                        isDownloading = false;
                    }
                });
            } else {
                // ImageLoadTask stores its result in shareInfo.imagePath, for covers as well as
                // images.
                imageTask = new ImageLoadTask(this);
                imageTask.execute(shareInfo.coverUrl, coverImage);
            }
        }
    }

    @Override
    public void loadParams(String params) {
        // The params string is ignored; the share data is whatever ClientShareManager holds at
        // this moment.
        shareInfo = ClientShareManager.getInstance().getShareInfo();
    }

    private String buildCachePath(String name) {
        // Creates the cache directory if needed before the path is checked or written.
        final String dir = StoragePaths.IMAGE_CACHE_DIR;
        StringUtils.ensureDirectory(dir);
        return dir + "/" + name + ".jpg";
    }

    /**
     * 上报事件
     */
    private void reportEvent(String eventName, String paramKey, String paramValue) {
        // A null or empty key sends the event without parameters; otherwise a one-entry map
        // carries the key and value.
        Map<String, String> params = null;
        if (!StringUtils.isEmpty(paramKey)) {
            params = new HashMap<>(1);
            params.put(paramKey, paramValue);
        }
        if (null != params) {
            StatsReporter.getInstance().dispatchMap(eventName, params, new ReportChannel[]{ReportChannel.TOUTIAO});
        } else {
            StatsReporter.getInstance().dispatchSimple(eventName, ReportChannel.TOUTIAO);
        }
    }

    @Override
    public int getType() {
        return WebJsTask.TYPE_SHARE;
    }

    /**
     * 图片加载进行保存的异步任务，专门用于非HTTP链接图片的加载和图片保存
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The class is static and holds its task only through this field, so finish can cut the
         * link; each callback checks the field for null.
         */
        ClientShareTask shareTask;

        ImageLoadTask(ClientShareTask task) {
            shareTask = task;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, which keeps onDataMissing from
            // starting a duplicate load.
            shareTask.isDownloading = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the source string and params[1] the target cache path, in the order the
            // prepare methods pass them.
            Bitmap source = BitmapUtil.decodeBase64(params[0]);
            boolean saved = BitmapUtil.saveBitmapAs(source, new File(params[1]), Bitmap.CompressFormat.JPEG);
            // Read once into a local because finish may clear the field from the main thread
            // during the work.
            ClientShareTask currentTask = shareTask;
            if (saved && null != currentTask) {
                currentTask.shareInfo.imagePath = params[1];
            }

            return saved;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // After finish, or once the activity is closing, the result is dropped and
            // isDownloading is left unchanged.
            if (null == shareTask || null == shareTask.activity || shareTask.activity.isFinishing()) {
                return;
            }
            shareTask.isDownloading = false;
            if (success) {
                // A cancelled task keeps the saved file but no longer updates the layout; the
                // failure branch does not check cancellation.
                if (!shareTask.isCancelled) {
                    shareTask.shareItemsLayout.setImagePath(shareTask.shareInfo.imagePath);
                }
            } else {
                shareTask.shareErrorMsg = shareTask.activity.getString(R.string.str_share_pic_failed);
                shareTask.shareItemsLayout.setImagePath(null);
            }
        }

        public void finish() {
            shareTask = null;
        }
    }

    /**
     * 分享条目点击监听
     */
    private ShareItemsLayout.ItemClickListener itemsClickListener = new ShareItemsLayout.ItemClickListener() {

        // Every item reports the current ShareInfo's share type, whichever event was clicked.
        @Override
        public int getShareType(String event) {
            return shareInfo.shareType;
        }

        @Override
        public void onItemClicked(String event) {
            // With a callback id, the clicked platform goes to the page as a "share" dispatch
            // carrying {"platform": event}.
            if (!StringUtils.isEmpty(callbackId)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("platform", event);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                callback.dispatch("share", obj, callbackId);
            }
        }
    };

    /**
     * 分享监听事件
     */
    private ShareItemsLayout.ShareItemsListener shareItemsListener = new ShareItemsLayout.ShareItemsListener() {
        /**
         * 数据还未准备，如url、图片等
         */
        @Override
        public void onDataMissing() {
            // Reuses an already saved image first; otherwise it prepares again by share type, but
            // only when no load is running.
            if (shareInfo != null && !StringUtils.isEmpty(shareInfo.imagePath)) {
                shareItemsLayout.setImagePath(shareInfo.imagePath);
            } else if (!isDownloading) {
                if (shareInfo.shareType == TYPE_DEFAULT) {
                    prepareImageForShare();
                } else if (shareInfo.shareType == TYPE_DEEP_LINK) {
                    prepareCoverForShare();
                }
            }
        }

        @Override
        public void onShareUri(Uri uri) {
            // Hands the platform URI to ShareHelper, which starts the share from the activity.
            ShareHelper shareHelper = new ShareHelper(uri);
            shareHelper.startShare(activity);
        }

        @Override
        public void onShareError(String errorText) {
            CustomToast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
        }

        @Override
        public String getDefaultErrorTip() {
            // Null unless a load or save has failed.
            return shareErrorMsg;
        }

        @Override
        public void onPlatformSelected(String platform) {
            if (!StringUtils.isEmpty(platform)) {
                // Empty platform names are not reported.
                ClientShareManager.getInstance().reportShareWhere(platform);
            }
        }

        @Override
        public void onShareStarted(String platform) {

        }

        @Override
        public void onShareFinished(String platform) {

        }

        @Override
        public void onCloseRequested() {
            // Clears the panel flag that shareImage or shareUrl set.
            if (activity instanceof WebJSActivity) {
                ((WebJSActivity)activity).setShareItemsShown(false);
            }
        }
    };
}
