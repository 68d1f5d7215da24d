/*
 * Holds string literals: a core name and method-name constants at top level, plus nested
 * interfaces that group parameter key names by topic. Interface fields are implicitly public
 * static final.
 */
package com.lemon.faceu.common.config;

public class JsBridgeKeys {

    public static final String apiCoreName = "LMApiCoreAndroid";
    public static final String shareMethod = "share";

    //deeplink相关keys
    public static final String deepLinkMethod = "deepLink";
    public static final String jumpToDeepLinkMethod = "jumpToDeepLink";
    public static final String saveMethod = "save";
    public static final String getInfoMethod = "getInfo";
    public static final String reportLogMethod = "reportLog";
    public static final String setPageTitleMethod = "setPageTitle";
    public static final String closeWebViewMethod = "closeWebView";
    public static final String toggleMenuShareMethod = "toggleMenuShare";
    public static final String menuShareMethod = "menuShare";
    public static final String getNetworkMethod = "getNetwork";


    public interface MenuVisibilityKeys {
        String isShowKey = "isShow";
    }

    public interface ShareParamKeys {
        String pageUrlKey = "pageUrl";
        String fileNameKey = "fileName";
        String titleKey = "title";
        String descKey = "desc";
        String topicKey = "topic";
        String shareTypeKey = "shareType";
        String imgPrevKey = "ImgPrev";
        String hasEncodeKey = "hasEncode";
    }

    public interface DeepLinkKeys {
        String groupIdKey = "groupId";
        /**
         * This has the same literal, "deepLink", as the top-level deepLinkMethod. The two are
         * separate constants, so editing one leaves the other unchanged.
         */
        String deepLinkKey = "deepLink";
    }


    public interface FileKeys {
        /**
         * This has the same literal as ShareParamKeys.fileNameKey. They are distinct constants and
         * can diverge if either one is edited.
         */
        String fileNameKey = "fileName";
    }


    public interface ImageParamKeys {
        String imgKey = "img";
        String TYPE_URL = "url";
    }


    public interface PageTitleKeys {
        String pageTitleKey = "pageTitle";
    }
}
