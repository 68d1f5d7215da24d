/*
 * Turns a share link's query parameters into a ShareParams record and then carries out a share
 * through ActivityShare, or opens the Weibo follow flow. The constructor parses the Uri once, and
 * startShare then checks whether the target app is installed and whether there is a network, picks
 * a channel and, for image shares, resolves a local file path. State is shared across instances
 * through static fields: the installed-app flags, imagePath and shareChannel. imagePath must be
 * set by startShare before performShare or loadShareThumbnail read it. Every outcome is reported
 * through a centered toast.
 */
package com.draletro.beauty.router;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.PayAttentionToWeiboEvent;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.PackageUtils;
import com.lemon.faceu.common.io.SystemUtils;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.share.ShareApi;
import com.lemon.share.ShareCallback;
import com.lemon.share.activity.ActivityShare;
import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Support share params parsing.
 */
public class ShareHelper {

    /**
     * Never null after construction, because parseShareParams always assigns it, even for a null
     * Uri.
     */
    ShareParams shareParams;

    public ShareParams getShareParams() {
        return shareParams;
    }

    /**
     * Plain holder filled from the Uri query. Fields whose parameter is missing keep Java
     * defaults: null strings, a shareType of 0 and false flags.
     */
    public static class ShareParams {
        String platform;
        int shareType;
        String shareUrl;
        String shareTitle;
        String shareSubtitle;
        String shareContent;
        String prevCover;
        boolean showFailedTip;
        boolean fromH5;
    }

    public ShareHelper(Uri uri) {
        parseShareParams(uri);
    }

    //解析分享参数
    private void parseShareParams(Uri uri) {
        // Created before the null check, so callers get an empty record instead of a null one.
        shareParams = new ShareParams();

        if (uri == null) {
            return;
        }

        shareParams.platform = uri.getQueryParameter("platform");
        try {
            // A missing or non-numeric share_type throws NumberFormatException and leaves
            // shareType at 0. That means a link without the parameter is treated as an image
            // share.
            shareParams.shareType = Integer.parseInt(uri.getQueryParameter("share_type"));
        } catch (NumberFormatException e) {
            Logger.i(TAG, "invalid share_type: " + uri.getQueryParameter("share_type"));
        }
        shareParams.shareUrl = uri.getQueryParameter("share_url");
        shareParams.shareContent = uri.getQueryParameter("share_content");
        shareParams.shareTitle = uri.getQueryParameter("share_title");
        shareParams.shareSubtitle = uri.getQueryParameter("share_subtitle");
        shareParams.prevCover = uri.getQueryParameter("share_prev_cover");
        // Boolean.parseBoolean is true only for "true" in any letter case; a missing value gives
        // false.
        shareParams.showFailedTip = Boolean.parseBoolean(uri.getQueryParameter("show_failed_tip"));
        // Unlike show_failed_tip, this uses Uri's own parser, so a present value such as "1" also
        // reads as true.
        shareParams.fromH5 = uri.getBooleanQueryParameter("from_h5", false);
    }

    public boolean startShare(Activity activity) {//支持微博,微信，qq分享
        // Runs before the network check, so the installed-app cache is filled even when the share
        // stops early.
        checkInstalledApps(activity);
        //判断网络是否可用
        if (SystemUtils.getNetworkType(activity) == 0) {
            showToast(R.string.str_net_error_tips);
            return false;
        }

        // com.draletro.beauty 允许跳转直接打开相应社会化关注界面，融合一下分享功能
        if ("attention.weibo".equals(shareParams.platform)) {
            if (!checkWeibo(activity, false)) {
                openWeiboPage(activity);
            } else {
                followWeibo(activity);
            }
            return true;
        } else if ("qq".equals(shareParams.platform)) {
            if (!requireQq(activity)) {
                return false;
            }
            // Channel numbers: wechat 0, circle 1, qq 2, qzone 3, weibo 4, more 5. An unknown or
            // missing platform leaves the static value as it was and still goes on to share.
            shareChannel = 2;
        } else if ("qzone".equals(shareParams.platform)) {
            if (!requireQq(activity)) {
                return false;
            }
            shareChannel = 3;
        } else if ("wechat".equals(shareParams.platform)) {
            if (!requireWeChat(activity)) {
                return false;
            }
            shareChannel = 0;
        } else if ("circle".equals(shareParams.platform)) {
            if (!requireWeChat(activity)) {
                return false;
            }
            shareChannel = 1;
        } else if ("weibo".equals(shareParams.platform)) {
            if (!requireWeibo(activity)) {
                return false;
            }
            shareChannel = 4;
        } else if ("more".equals(shareParams.platform)) {
            shareChannel = 5;
        }

        // 图片分享
        if (shareParams.shareType == 0) {
            if (StringUtils.isNullOrEmpty(shareParams.shareUrl)) {
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                return false;
            }

            // 不支持传网络图片作为分享图片
            if (!shareParams.shareUrl.startsWith("http://") && shareParams.shareUrl.startsWith("file://")) {
                imagePath = shareParams.shareUrl.substring("file://".length());
            } else {
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // true is returned once the share is handed off, even if performShare later sends nothing.
        performShare(activity, shareParams);
        return true;
    }

    private void followWeibo(Activity activity) {
        PayAttentionToWeiboEvent event = new PayAttentionToWeiboEvent();
        event.activity = activity;
        EventBus.getInstance().post(event);
    }

    /**
     * Only types 0 and 2 do anything; any other shareType returns without sharing.
     */
    private void performShare(Activity activity, ShareParams shareParams) {
        ShareApi shareApi = new ActivityShare(activity);
        // 0: 图片分享, 2: 网页链接分享
        if (shareParams.shareType == 0) {
            // If the file cannot be decoded, the thumbnail is null and the image share is skipped
            // without a toast.
            Bitmap mThumbBmp = loadShareThumbnail();
            if (mThumbBmp != null) {
                shareApi.shareImage(imagePath, mThumbBmp, shareParams.shareTitle, shareParams.shareTitle);
            }
        } else if (shareParams.shareType == 2) {
            // The web-page share receives the cover URL and the show-failed-tip flag exactly as
            // parsed.
            shareApi.shareWebPage(shareParams.shareUrl, shareParams.shareTitle, shareParams.shareSubtitle, shareParams.prevCover, ShareHelper.this.shareParams.showFailedTip);
        }
    }

    /**
     * Each callback logs the result and maps it to a toast: success, failure, cancel, or the
     * app-not-found tip for onUnavailable.
     */
    private ShareCallback qqListener = new ShareCallback() {

        @Override
        public void onSuccess() {
            Logger.i(TAG, "QQ share result:success");
            showShareSuccess();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "QQ share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "QQ share result:cancel");
            showShareCancel();
        }

        @Override
        public void onUnavailable() {
            Logger.i(TAG, "QQ share result:not support");
            showToast(R.string.str_qq_not_found_tips);
        }
    };

    /**
     * Same mapping as the QQ callback; onUnavailable shows the WeChat not-found tip.
     */
    private ShareCallback weChatListener = new ShareCallback() {

        @Override
        public void onSuccess() {
            Logger.i(TAG, "weChat share result:success");
            showShareSuccess();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "weChat share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "weChat share result:cancel");
            showShareCancel();
        }

        @Override
        public void onUnavailable() {
            Logger.i(TAG, "weChat share result:not support");
            showToast(R.string.str_wx_not_found_tips);
        }
    };

    /**
     * Moments counterpart of the WeChat callback, with the same not-found tip.
     */
    private ShareCallback weChatCircleListener = new ShareCallback() {

        @Override
        public void onSuccess() {
            Logger.i(TAG, "weChat circle share result:success");
            showShareSuccess();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "weChat circle share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "weChat circle share result:cancel");
            showShareCancel();
        }

        @Override
        public void onUnavailable() {
            Logger.i(TAG, "weChat circle share result:not support");
            showToast(R.string.str_wx_not_found_tips);
        }
    };

    /**
     * Same mapping as the QQ callback, including the QQ not-found tip.
     */
    private ShareCallback qzoneListener = new ShareCallback() {

        @Override
        public void onSuccess() {
            Logger.i(TAG, "QZone share result:success");
            showShareSuccess();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "QZone share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "QZone share result:cancel");
            showShareCancel();
        }

        @Override
        public void onUnavailable() {
            Logger.i(TAG, "QZone share result:not support");
            showToast(R.string.str_qq_not_found_tips);
        }
    };

    /**
     * Protected, unlike the other callbacks; onUnavailable shows the Weibo not-found tip.
     */
    protected ShareCallback weiboListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "sina share result:success");
            showShareSuccess();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "sina share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "sina share result:cancel");
            showShareCancel();
        }

        @Override
        public void onUnavailable() {
            Logger.i(TAG, "sina share result:not support");
            showToast(R.string.str_wb_not_found_tips);
        }
    };

    /**
     * Static, so the last startShare call made by any instance decides which file a later
     * thumbnail load reads.
     */
    private static String imagePath;

    private static int shareChannel;


    private static final String TAG = "StartUpShareHelper";


    /**
     * Set once per process. After the first check, the three flags are reused by every ShareHelper
     * without being queried again.
     */
    private static boolean appsChecked;
    private static boolean qqInstalled;
    private static boolean weChatInstalled;
    private static boolean weiboInstalled;

    /**
     * Looks up the three package names the first time only; apps installed or removed later are
     * not seen.
     */
    private void checkInstalledApps(Activity activity) {
        if (!appsChecked) {
            appsChecked = true;
            qqInstalled = PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq");
            weChatInstalled = PackageUtils.isAppInstalled(activity, "com.tencent.mm");
            weiboInstalled = PackageUtils.isAppInstalled(activity, "com.sina.weibo");
        }
    }

    private boolean requireQq(Activity activity) {
        if (!qqInstalled) {
            showToast(R.string.str_qq_not_found_tips);
            return false;
        }
        return true;
    }

    private boolean requireWeChat(Activity activity) {
        if (!weChatInstalled) {
            showToast(R.string.str_wx_not_found_tips);
            return false;
        }
        return true;
    }

    private boolean requireWeibo(Activity activity) {
        return checkWeibo(activity, true);
    }

    /**
     * show selects whether to toast. The follow path passes false so it can fall back to the web
     * page quietly, while requireWeibo passes true.
     */
    private boolean checkWeibo(Activity activity, boolean show) {
        if (!weiboInstalled) {
            if (show) {
                showToast(R.string.str_wb_not_found_tips);
            }
            return false;
        }
        return true;
    }

    /**
     * Static and reads the static imagePath, so it gives a useful result only after startShare has
     * set that path. BitmapFactory.decodeFile returns null for a missing or undecodable file.
     */
    static Bitmap loadShareThumbnail(){
        Bitmap mThumbBmp = BitmapFactory.decodeFile(imagePath);
        if (mThumbBmp == null) {
            return null;
        }
        // The mutable ARGB_8888 copy gives the scaler a known pixel format.
        mThumbBmp = mThumbBmp.copy(Bitmap.Config.ARGB_8888, true);
        //缩略图高度缩放为200px，宽度按原宽高比例计算
        float scaleRatio = mThumbBmp.getHeight()/200f;
        // Height is fixed at 200 and width keeps the aspect ratio. For a 1000x800 image the ratio
        // is 800/200 = 4, giving 250x200.
        mThumbBmp = BitmapUtil.scaleToSize(mThumbBmp, (int) (mThumbBmp.getWidth()/scaleRatio), 200.0);

        // Asks BitmapUtil for JPEG bytes with bounds 30 * 1024 (30720) and 0, then decodes them
        // back into the returned Bitmap.
        byte[] thumbData = BitmapUtil.compressToSizeRange(mThumbBmp, Bitmap.CompressFormat.JPEG, 30 * 1024, 0);
        mThumbBmp = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        return mThumbBmp;
    }

    private void openWeiboPage(Activity activity) {
        WebViewActivity.start(activity, "CameraApp", "https://weibo.example/u/1234567890", false);
    }

    /**
     * Parses the text after the first '?' into a map. Pairs without '=' are dropped, values are
     * not URL-decoded, and a repeated key keeps its last value.
     */
    private Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();

        if (StringUtils.isNullOrEmpty(url)) {
            return params;
        }

        // indexOf returns -1 when there is no '?', which makes this 0. Then "a=1" still reaches
        // the split as a whole string, while "x?" returns empty.
        int askIndex = url.indexOf("?") + 1;
        if (url.length() <= askIndex) {
            return params;
        }

        String []splits = url.substring(url.indexOf("?") + 1).split("&");
        for (String split : splits) {
            // Only the first two pieces are used, so "k=v=w" stores k to v, and "k=" yields a
            // single piece and is skipped.
            String[] val = split.split("=");
            if (val.length >= 2) {
                params.put(val[0], val[1]);
            }
        }
        return params;
    }

    private void showShareSuccess() {
        showToast(R.string.share_success);
    }

    private void showShareFailure() {
        showToast(R.string.share_failure);
    }

    private void showShareCancel() {
        showToast(R.string.share_cancel);
    }

    /**
     * Uses the application context from AppCore rather than an Activity, so the toast works from
     * the async share callbacks. It shows the share layout centered for LENGTH_LONG.
     */
    private void showToast(@StringRes int message) {
        CustomToast toast = new CustomToast(AppCore.getInstance().getContext());
        View view = View.inflate(AppCore.getInstance().getContext(), R.layout.toast_share, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_toast);
        tv.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
