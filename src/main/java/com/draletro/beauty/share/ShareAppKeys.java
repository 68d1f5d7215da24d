package com.draletro.beauty.share;

/**
 * App identifiers for the three share platforms, used by share SDK setup.
 */
public class ShareAppKeys {

    // WeChat API Key
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    // QQ API Key
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    // Weibo API Key
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

}
