/*
 * Holds the share parameters of the current H5 page in one process-wide instance and reports share
 * steps to statistics. parseShareData turns the page's JSON into a ShareInfo and stores it with
 * the page tag, which the getters read back. The channel and finish reports copy the stored fields
 * into their events. They send nothing while no info is stored, so parseShareData must run first,
 * and release clears both fields.
 */
package com.draletro.beauty.webjs.task;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.webjs.share.ShareInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端分享管理类，单例
 */
public class ClientShareManager {
    private static final String TAG = "ClientShareManager";
    private ShareInfo shareInfo;
    private String pageTag;

    /**
     * The JVM creates the instance only when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static final ClientShareManager INSTANCE = new ClientShareManager();
    }

    private ClientShareManager() {
    }

    public static ClientShareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 解析参数
     */
    public void parseShareData(String params, String pageTag) {
        // The tag is stored before parsing, so it stays set even when the JSON fails and shareInfo
        // ends up null.
        ClientShareManager.getInstance().pageTag = pageTag;
        ShareInfo shareInfo = new ShareInfo();
        try {
            JSONObject obj = new JSONObject(params);
            shareInfo.fileName = obj.optString("fileName");
            shareInfo.pageUrl = obj.optString("pageUrl");
            shareInfo.topic = obj.optString("topic");

            // A missing key means "img". Any other unknown value matches neither branch and leaves
            // shareType at its default 0, which equals TYPE_DEFAULT, so it is also treated as an
            // image.
            String shareType = obj.optString("shareType", "img");
            if (shareType.equals("img")) {
                // image
                shareInfo.shareType = WebJsTask.TYPE_DEFAULT;
            } else if (shareType.equals("url")) {
                shareInfo.shareType = WebJsTask.TYPE_DEEP_LINK;
            }

            // title
            shareInfo.title = obj.optString("title");
            // description
            shareInfo.description = obj.optString("desc");
            // cover
            shareInfo.coverUrl = obj.optString("ImgPrev", "");
            // 加密
            shareInfo.encodeEnabled = obj.optString("hasEncode", "false").equals("true");

            ClientShareManager.getInstance().shareInfo = shareInfo;
        } catch (Exception e) {
            Logger.e(TAG, "hold exception", e);
            // A failed parse drops any earlier info instead of keeping it, which silences the
            // channel and finish reports until the next successful parse.
            ClientShareManager.getInstance().shareInfo = null;
        }
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getPageTag() {
        return pageTag;
    }

    /**
     * 页面上点击了分享按钮
     */
    public void reportShareOptionClick(String url) {
        Map<String, String> params = new HashMap<>(1);
        params.put("url", url);
        StatsReporter.getInstance().dispatchMap("click_h5_share_option", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * 进入H5分享页
     */
    public void reportSharePageEnter(String url) {
        Map<String, String> params = new HashMap<>(1);
        params.put("url", url);
        StatsReporter.getInstance().dispatchMap("enter_h5_share_page", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * 选择分享渠道
     */
    public void reportShareWhere(String channel) {
        // Skips reporting when nothing was parsed, the last parse failed, or release ran.
        if (null == shareInfo) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("url", shareInfo.pageUrl);
        // 开头均加上 share_
        params.put("shared_where", "share_" + channel);
        params.put("title", shareInfo.title);
        params.put("topic", shareInfo.topic);
        params.put("desc", shareInfo.description);
        params.put("imgprev", shareInfo.coverUrl);
        params.put("share_type", shareTypeName(shareInfo.shareType));
        params.put("img", shareInfo.fileName);
        StatsReporter.getInstance().dispatchMap("click_h5_shared_where", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * 完成分享
     */
    public void reportShareFinish(String channel) {
        if (null == shareInfo) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("url", shareInfo.pageUrl);
        params.put("shared_where", channel);
        params.put("title", shareInfo.title);
        params.put("topic", shareInfo.topic);
        params.put("desc", shareInfo.description);
        params.put("imgprev", shareInfo.coverUrl);
        params.put("share_type", shareTypeName(shareInfo.shareType));
        params.put("img", shareInfo.fileName);
        StatsReporter.getInstance().dispatchMap("finish_h5_share_social_media", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    public void release() {
        shareInfo = null;
        pageTag = null;
    }

    /**
     * Maps TYPE_DEFAULT (0) to "img" and TYPE_DEEP_LINK (2) to "url"; any other code, such as
     * TYPE_SHARE (6), gives an empty string.
     */
    private String shareTypeName(int type) {
        String name = "";
        switch (type) {
            case WebJsTask.TYPE_DEFAULT: {
                name = "img";
                break;
            }
            case WebJsTask.TYPE_DEEP_LINK: {
                name = "url";
                break;
            }
        }
        return name;
    }
}
