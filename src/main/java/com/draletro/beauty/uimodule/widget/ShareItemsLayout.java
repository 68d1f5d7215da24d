/*
 * Lays out a row of share cells, each with an icon and a progress view, and turns a tap on a cell
 * into a share URI passed to a listener. readArguments loads the share payload, the share type and
 * a bit mask that picks which cells to show, and records which client apps are installed. A tap
 * checks the matching app and asks the optional ItemClickListener for the share type.
 * validateShareData then decides whether the payload is ready; if it is not, the tapped cell's
 * progress view is shown and waitingForData stays set until setImagePath supplies the path and
 * resumes the share. sendShareIntent reports the platform and passes the URI from buildShareUri to
 * the ShareItemsListener.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lemon.faceu.common.io.PackageUtils;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareItemsLayout extends LinearLayout {

    private static final String TAG = "ShareItemsLayout";
    /**
     * Bundle keys read by readArguments; KEY_SHARE holds the share type, where 0 and 1 need an
     * image path and 2 needs a link url.
     */
    public static final String KEY_SHARE = "key.share.key";
    public static final String KEY_SHARE_DATA_PATH = "key.share.data.path";
    public static final String KEY_SHARE_DATA_URL = "key.share.data.url";
    public static final String KEY_SHARE_DATA_TITLE = "key.share.data.title";
    public static final String KEY_SHARE_DATA_SUB_TITLE = "key.share.data.sub.title";
    public static final String KEY_SHARE_WEIBO_TOPIC = "key.share.data.weibo.topic";
    public static final String KEY_SHARE_BIT_ALL = "key.share.bit.all";
    public static final String KEY_SHARE_DATA_COVER_URL = "key.share.data.cover.url";
    public static final String KEY_SHARE_ENCODE_FLAG = "key.share.encode.flag";
    public static final String KEY_SHARE_FAILED_CALLBACK = "key.share.failed.callback";

    /**
     * One bit per cell; readArguments shows each cell whose bit is set in shareBits.
     */
    public static final int SHOW_WECHAT = 0x1;
    public static final int SHOW_CIRCLE = 0x1 << 1;
    public static final int SHOW_SINA = 0x1 << 2;
    public static final int SHOW_QQ = 0x1 << 3;
    public static final int SHOW_QZONE = 0x1 << 4;
    public static final int SHOW_MORE = 0x1 << 5;

    /**
     * 0x37 is binary 110111, so the wechat, circle, sina, qzone and more bits are set and the
     * SHOW_QQ bit (0x8) is clear; by default the qq cell keeps the visibility the layout gave it.
     */
    private static final int DEFAULT_SHARE_BITS = 0x037;

    private Context mContext;

    private View contentView;

    /**
     * Key of the last tapped cell; sendShareIntent reuses it when a deferred share resumes.
     */
    private String platform;
    private String imagePath;
    private String url;
    private String title;
    private String subTitle;
    /**微博标题，其它平台不带标题*/
    private String weiboTopic;
    private String coverUrl;


    /**
     * 0 or 1 means an image share and 2 a link share; reset on each tap from ItemClickListener
     * when one is set.
     */
    private int shareType;
    /**
     * When false, encodeParam returns values unencoded.
     */
    private boolean encodeEnabled = true;
    private boolean showFailedTip;

    private int shareBits;


    /**
     * Checked in readArguments, so they reflect install state at that moment; a tap on a cell
     * whose app is missing only shows a toast.
     */
    private boolean qqInstalled;
    private boolean weiboInstalled;
    private boolean wechatInstalled;

    private ShareItemsListener shareItemsListener;
    private int itemWidth;

    private ImageView wechatIcon, circleIcon, sinaIcon, qqIcon, qzoneIcon, moreIcon;

    private View wechatProgress = null;
    private View circleProgress = null;
    private View qqProgress = null;
    private View qzoneProgress = null;
    private View sinaProgress = null;
    private View moreProgress = null;
    private ViewGroup wechatContainer = null;
    private ViewGroup circleContainer = null;
    private ViewGroup qqContainer = null;
    private ViewGroup qzoneContainer = null;
    private ViewGroup sinaContainer = null;
    private ViewGroup moreContainer = null;

    /**
     * True while a tap is deferred for missing data; setImagePath clears it and completes the
     * deferred share for the stored platform.
     */
    private boolean waitingForData = false;

    private ItemClickListener itemClickListener;

    public ShareItemsLayout(Context context) {
        this(context, null);
    }

    public ShareItemsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        this.contentView = LayoutInflater.from(context).inflate(
                UiResources.LayoutRes.layout_share_platform_content, this
        );
        // Each cell gets a fifth of the screen width less 8dp on each side; for example, a 1080px
        // screen at 3x density gives (1080 - 2*24) / 5 = 206px after integer division.
        itemWidth = (MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(8.0F) * 2) / 5;
        wechatIcon = contentView.findViewById(UiResources.IdRes.iv_share_to_wechat);
        circleIcon = contentView.findViewById(UiResources.IdRes.iv_share_to_circle);
        sinaIcon = contentView.findViewById(UiResources.IdRes.iv_share_to_sina);
        qqIcon = contentView.findViewById(UiResources.IdRes.iv_share_to_qq);
        qzoneIcon = contentView.findViewById(UiResources.IdRes.iv_share_to_qzone);
        moreIcon = contentView.findViewById(UiResources.IdRes.iv_share_more);
        wechatProgress = contentView.findViewById(UiResources.IdRes.pb_wechat_share);
        circleProgress = contentView.findViewById(UiResources.IdRes.pb_circle_share);
        qqProgress = contentView.findViewById(UiResources.IdRes.pb_qq_share);
        qzoneProgress = contentView.findViewById(UiResources.IdRes.pb_qzone_share);
        sinaProgress = contentView.findViewById(UiResources.IdRes.pb_sina_share);
        moreProgress = contentView.findViewById(UiResources.IdRes.pb_more_share);
        wechatContainer = contentView.findViewById(UiResources.IdRes.rl_share_wechat);
        circleContainer = contentView.findViewById(UiResources.IdRes.rl_share_circle);
        qqContainer = contentView.findViewById(UiResources.IdRes.rl_share_qq);
        qzoneContainer = contentView.findViewById(UiResources.IdRes.rl_share_qzone);
        sinaContainer = contentView.findViewById(UiResources.IdRes.rl_share_sina);
        moreContainer = contentView.findViewById(UiResources.IdRes.rl_share_more);
        qqIcon.setOnClickListener(qqClickListener);
        qzoneIcon.setOnClickListener(qzoneClickListener);
        wechatIcon.setOnClickListener(wechatClickListener);
        circleIcon.setOnClickListener(circleClickListener);
        sinaIcon.setOnClickListener(weiboClickListener);
        moreIcon.setOnClickListener(moreClickListener);
        LinearLayout.LayoutParams wechatParams, circleParams, qqParams, qzoneParams, wbParams, moreParams;
        // The casts require each container to be a direct child of a LinearLayout in the inflated
        // layout.
        wechatParams = (LinearLayout.LayoutParams) wechatContainer.getLayoutParams();
        wechatParams.width = itemWidth;
        wechatContainer.setLayoutParams(wechatParams);
        circleParams = (LinearLayout.LayoutParams) circleContainer.getLayoutParams();
        circleParams.width = itemWidth;
        circleContainer.setLayoutParams(circleParams);
        qqParams = (LinearLayout.LayoutParams) qqContainer.getLayoutParams();
        qqParams.width = itemWidth;
        qqContainer.setLayoutParams(qqParams);
        qzoneParams = (LinearLayout.LayoutParams) qzoneContainer.getLayoutParams();
        qzoneParams.width = itemWidth;
        qzoneContainer.setLayoutParams(qzoneParams);
        wbParams = (LinearLayout.LayoutParams) sinaContainer.getLayoutParams();
        wbParams.width = itemWidth;
        sinaContainer.setLayoutParams(wbParams);
        moreParams = (LinearLayout.LayoutParams) moreContainer.getLayoutParams();
        moreParams.width = itemWidth;
        moreContainer.setLayoutParams(moreParams);
    }

    /**
     * Supplies the image path after the tap; if a tap was waiting on it, the share is sent at once
     * for the platform recorded by that tap.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (waitingForData) {
            waitingForData = false;
            sendShareIntent();
        }
    }

    private void hideProgressBars() {
        // Views may only be changed on the main thread, so a call from another thread posts the
        // same work to the main looper.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    wechatProgress.setVisibility(View.GONE);
                    circleProgress.setVisibility(View.GONE);
                    qqProgress.setVisibility(View.GONE);
                    qzoneProgress.setVisibility(View.GONE);
                    sinaProgress.setVisibility(View.GONE);
                    moreProgress.setVisibility(View.GONE);
                }
            });
        } else {
            wechatProgress.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            qqProgress.setVisibility(View.GONE);
            qzoneProgress.setVisibility(View.GONE);
            sinaProgress.setVisibility(View.GONE);
            moreProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Hides all progress views first. Type 2 is sent as a link and needs url, and type 0 as a
     * local image and needs imagePath; an empty value reports an error and returns before any
     * platform is reported.
     */
    private void sendShareIntent() {
        hideProgressBars();
        if (shareType == 2) {
            if (StringUtils.isEmpty(url)) {
                if (null != shareItemsListener) {
                    // Link errors use a fixed string resource, while the image branch asks the
                    // listener for its own tip.
                    shareItemsListener.onShareError(
                            mContext.getString(UiResources.StringRes.str_error_tips)
                    );
                }
                return;
            }
            notifyPlatformSelected(platform);
            Uri uri = buildShareUri(platform, 2, url);
            if (null != shareItemsListener) {
                shareItemsListener.onShareUri(uri);
            }
        } else if (shareType == 0) {
            if (StringUtils.isEmpty(imagePath)) {
                if (shareItemsListener != null) {
                    shareItemsListener.onShareError(
                            shareItemsListener.getDefaultErrorTip()
                    );
                }
                return;
            }
            notifyPlatformSelected(platform);
            Uri uri = buildShareUri(platform, 0, imagePath);
            if (shareItemsListener != null) {
                shareItemsListener.onShareUri(uri);
            }
        }
    }

    /**
     * Types 0 and 1 need a non-empty imagePath. Type 2 needs a path only when coverUrl is set, and
     * then any non-null path counts, even an empty one; other types always pass. For example, type
     * 2 with coverUrl set and imagePath null returns false.
     */
    private boolean validateShareData() {
        boolean hasData = true;
        if (shareType == 0 || shareType == 1) {
            hasData = !StringUtils.isEmpty(imagePath);
        } else if (shareType == 2) {
            // 链接分享带封面地址时，还需等图片路径就绪
            hasData = StringUtils.isEmpty(coverUrl) || (imagePath != null);
        }

        // Waiting starts only if a listener exists to fetch the data through onDataMissing;
        // without one the tap just fails. Progress views are hidden here, and the caller then
        // shows the tapped cell's view only while waiting.
        if (!hasData) {
            if (null != shareItemsListener) {
                waitingForData = true;
                shareItemsListener.onDataMissing();
            }
            hideProgressBars();
        } else {
            waitingForData = false;
        }
        return hasData;
    }

    public void setOnShareItemsListener(ShareItemsListener shareItemsListener) {
        this.shareItemsListener = shareItemsListener;
    }

    /**
     * 构建分享 uri
     * @param platform 分享平台
     * @param shareType 分享类型
     * @param strUrl 图片路径或链接
     * @return 创建的uri
     */
    public Uri buildShareUri(String platform, int shareType, String strUrl) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("ulike://");
        stringBuffer.append("main");
        stringBuffer.append("/share?");
        stringBuffer.append("platform=" + platform + "&");
        stringBuffer.append("share_type=" + shareType + "&");
        if (shareType != 2) {
            stringBuffer.append("share_url=" + "file://" + encodeParam(strUrl));
            if (platform.equals("weibo")) {
                if (!StringUtils.isEmpty(weiboTopic)) {
                    stringBuffer.append("&share_title=" + encodeParam(weiboTopic));
                } else if (!StringUtils.isEmpty(title)) {
                    stringBuffer.append("&share_title=" + encodeParam(title));
                }
            }
        } else {
            stringBuffer.append("share_url=" + encodeParam(strUrl));
            // Weibo prefers weiboTopic over title; link shares to other platforms use title alone.
            if (platform.equals("weibo")) {
                if (!StringUtils.isEmpty(weiboTopic)) {
                    stringBuffer.append("&share_title=" + encodeParam(weiboTopic));
                } else if (!StringUtils.isEmpty(title)) {
                    stringBuffer.append("&share_title=" + encodeParam(title));
                }
            } else {
                if (!StringUtils.isEmpty(title)) {
                    stringBuffer.append("&share_title=" + encodeParam(title));
                }
            }
            if (!StringUtils.isEmpty(subTitle)) {
                stringBuffer.append("&share_subtitle=" + encodeParam(subTitle));
            }
            // A cover is added only when imagePath is non-empty; qq and qzone send coverUrl, and
            // other platforms send the local imagePath.
            if (!StringUtils.isEmpty(imagePath)) {
                if ("qzone".equals(platform) || "qq".equals(platform)) {
                    stringBuffer.append("&share_prev_cover=" + encodeParam(coverUrl));
                } else {
                    stringBuffer.append("&share_prev_cover=" + encodeParam(imagePath));
                }
            }
        }
        // Always appended, so the query ends with show_failed_tip=true or show_failed_tip=false.
        stringBuffer.append("&show_failed_tip=" + showFailedTip);
        return Uri.parse(stringBuffer.toString());
    }

    /**
     * url编码
     */
    public String encodeParam(String strParam) {
        // Null or empty values, and any value when encoding is off, come back unchanged. Charset
        // names match case-insensitively, so Utf-8 resolves to UTF-8; if encoding fails, the raw
        // value is returned after logging.
        if (!StringUtils.isEmpty(strParam)) {
            if (encodeEnabled) {
                try {
                    strParam = URLEncoder.encode(strParam, "Utf-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.e(TAG, "URLEncoder exception", e);
                }
            }
        }
        return strParam;
    }

    /**
     * A null bundle keeps the earlier field values but still refreshes the install flags and cell
     * visibility. Defaults are a link share (2), DEFAULT_SHARE_BITS, encoding on and the failed
     * tip on.
     */
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            imagePath = bundle.getString(KEY_SHARE_DATA_PATH);
            url = bundle.getString(KEY_SHARE_DATA_URL);
            title = bundle.getString(KEY_SHARE_DATA_TITLE);
            subTitle = bundle.getString(KEY_SHARE_DATA_SUB_TITLE);
            shareType = bundle.getInt(KEY_SHARE, 2);
            shareBits = bundle.getInt(KEY_SHARE_BIT_ALL, DEFAULT_SHARE_BITS);
            weiboTopic = bundle.getString(KEY_SHARE_WEIBO_TOPIC);
            coverUrl = bundle.getString(KEY_SHARE_DATA_COVER_URL);
            encodeEnabled = bundle.getBoolean(KEY_SHARE_ENCODE_FLAG, true);
            showFailedTip = bundle.getBoolean(KEY_SHARE_FAILED_CALLBACK, true);
        }
        qqInstalled = PackageUtils.isAppInstalled(mContext, "com.tencent.mobileqq");
        wechatInstalled = PackageUtils.isAppInstalled(mContext, "com.tencent.mm");
        weiboInstalled = PackageUtils.isAppInstalled(mContext, "com.sina.weibo");
        // Only switches cells to VISIBLE; a clear bit leaves a cell as it was, so a later call
        // with fewer bits hides nothing.
        if ((shareBits & SHOW_WECHAT) == SHOW_WECHAT) {
            wechatContainer.setVisibility(View.VISIBLE);
        }
        if ((shareBits & SHOW_CIRCLE) == SHOW_CIRCLE) {
            circleContainer.setVisibility(View.VISIBLE);
        }
        if ((shareBits & SHOW_SINA) == SHOW_SINA) {
            sinaContainer.setVisibility(View.VISIBLE);
        }
        if ((shareBits & SHOW_QQ) == SHOW_QQ) {
            qqContainer.setVisibility(View.VISIBLE);
        }
        if ((shareBits & SHOW_QZONE) == SHOW_QZONE) {
            qzoneContainer.setVisibility(View.VISIBLE);
        }
        if ((shareBits & SHOW_MORE) == SHOW_MORE) {
            moreContainer.setVisibility(View.VISIBLE);
        }
    }


    private void showToast(String msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a tap key to the name reported through onPlatformSelected; for example, wechat becomes
     * weixin and circle becomes wx_moments. Matching uses ==, so only the same string literals
     * that the click listeners assign will match, and any other value reports an empty name.
     */
    public void notifyPlatformSelected(String platform) {
        String platformName = "";
        if (platform == "qzone") {
            platformName = "qzone";
        } else if (platform == "wechat") {
            platformName = "weixin";
        } else if (platform == "weibo") {
            platformName = "weibo";
        } else if (platform == "circle") {
            platformName = "wx_moments";
        } else if (platform == "more") {
            platformName = "more";
        } else if (platform == "qq") {
            platformName = "qq";
        }

        if (null != shareItemsListener) {
            shareItemsListener.onPlatformSelected(platformName);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Drops a deferred share, so a later setImagePath will not send it.
     */
    public void clearWaitingState() {
        hideProgressBars();
        waitingForData = false;
    }

    public void setOnItemsClickEventListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Without an ItemClickListener, the share type from readArguments stays in force.
     */
    private void fetchShareType() {
        if (null != itemClickListener) {
            shareType = itemClickListener.getShareType(platform);
        }
    }

    /**
     * Called only after a share is sent right away; a deferred tap that setImagePath later
     * completes does not trigger it.
     */
    private void notifyItemClicked() {
        if (null != itemClickListener) {
            itemClickListener.onItemClicked(platform);
        }
    }

    View.OnClickListener qqClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A blocked tap leaves platform and shareType unchanged.
            if (!qqInstalled) {
                showToast(mContext.getString(UiResources.StringRes.str_qq_not_found_tips));
                return;
            }
            platform = "qq";
            // The share type is fetched before validation because the validation rules depend on
            // it.
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    qqProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener qzoneClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // qzone taps check the same qq install flag.
            if (!qqInstalled) {
                showToast(mContext.getString(UiResources.StringRes.str_qq_not_found_tips));
                return;
            }
            platform = "qzone";
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    qzoneProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener weiboClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!weiboInstalled) {
                showToast(mContext.getString(UiResources.StringRes.str_wb_not_found_tips));
                return;
            }
            platform = "weibo";
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    sinaProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The more cell has no install check.
            platform = "more";
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    moreProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener wechatClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!wechatInstalled) {
                showToast(mContext.getString(UiResources.StringRes.str_wx_not_found_tips));
                return;
            }
            platform = "wechat";
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    wechatProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener circleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // circle taps reuse the wechat install flag.
            if (!wechatInstalled) {
                showToast(mContext.getString(UiResources.StringRes.str_wx_not_found_tips));
                return;
            }
            platform = "circle";
            fetchShareType();
            if (!validateShareData()) {
                if (waitingForData) {
                    circleProgress.setVisibility(View.VISIBLE);
                }
                return;
            }
            sendShareIntent();
            notifyItemClicked();
        }
    };
    View.OnClickListener closeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != shareItemsListener) {
                shareItemsListener.onCloseRequested();
            }
        }
    };

    /**
     * Receives the results of taps: a URI through onShareUri, error text through onShareError, a
     * request for missing data through onDataMissing, and the reporting name through
     * onPlatformSelected.
     */
    public interface ShareItemsListener {

        String getDefaultErrorTip();
        void onShareError(String msg);

        void onCloseRequested();

        void onPlatformSelected(String platform);

        void onDataMissing();

        void onShareStarted(String platform);

        void onShareFinished(String platform);

        void onShareUri(Uri uri);
    }

    /**
     * getShareType lets the owner choose the share type for each tapped platform; onItemClicked
     * follows a share that was sent right away.
     */
    public interface ItemClickListener {
        void onItemClicked(String platform);
        int getShareType(String platform);
    }

}
