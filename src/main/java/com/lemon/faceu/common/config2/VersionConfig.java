/*
 * Fixes the build's version-dependent settings: a static initializer tests a fixed flavor string
 * once to set isLiteBuild, and that flag picks the version code, flavor tag and app key. Every
 * feature switch returns a constant. Channel and locale are taken from DeviceInfo.
 */
package com.lemon.faceu.common.config2;

import com.lemon.faceu.common.compatibility.DeviceInfo;

/**
 * 版本差异控制
 */

public class VersionConfig {

    private static final String TAG = "VersionDiffer";
    public static final boolean autoUpdateEnabled = true;
    //============= 网络域名 ====================
    /**
     * API主机
     */
    public static final String apiHost = "backend.example";
    private static final String sdkAppId = "YOUR_SDK_APP_ID";

    private static final int buildNumber = 150121; //build号

    private static final int standardVersionCode = 1372;
    private static final int liteVersionCode = 1492;

    //版本标识
    private static final String domesticTag = "beauty_me";//国内标准版标识
    private static final String overseaTag = "beauty_me_oversea";//国外标准版标识
    private static final String overseaLiteTag = "beauty_me_oversea_lite";//国外精简版标识

    private static final String appKeyRelease = "YOUR_RELEASE_APP_KEY"; // 标准版 AppKey
    private static final String appKeyLite = "YOUR_LITE_APP_KEY"; // 精简版 AppKey

    /**
     * 是否是精简版
     */
    public static final boolean isLiteBuild;

    static {
        String flavorName = "com.gorgeous.liteinternational.lite";
        // The flavor string ends with ".lite", so isLiteBuild is true. This makes getVersionCode
        // return 1492, getFlavorTag return the oversea lite tag and getAppKey return the lite key.
        isLiteBuild = flavorName.endsWith(".lite");
    }

    /**
     * 获取 versionCode
     */
    public static int getVersionCode() {
        // With isLiteBuild set true above, this yields 1492. The standard code 1372 is reached
        // only when the flavor string no longer ends in ".lite".
        return isLiteBuild ? liteVersionCode : standardVersionCode;
    }

    /**
     * 获取Flavor Tag
     */
    public static String getFlavorTag() {
        // Chooses between the two oversea tags only; the domestic tag is not returned by either
        // branch.
        return isLiteBuild ? overseaLiteTag : overseaTag;
    }

//----------------------------------------------------------------------------
//                              版本限制开关
//----------------------------------------------------------------------------


    /**
     * 是否禁用缓存
     */
    public static Boolean isCacheDisabled() {
        // The switches return boxed Boolean values, so callers that unbox them get a plain true or
        // false. None of them is ever null.
        return false;
    }

    /**
     * 是否启用登陆系统
     */
    public static Boolean isLoginEnabled() {
        return true;
    }

    /**
     * 是否开启分享
     */
    public static Boolean isShareEnabled() {
        return true;
    }

    /**
     * 是否开启滤镜
     */
    public static Boolean isFilterEnabled() {
        return true;
    }

    /**
     * 是否开启贴图
     */
    public static Boolean isStickerEnabled() {
        return true;
    }

    /**
     * 是否开启美化
     */
    public static Boolean isBeautyEnabled() {
        return true;
    }

    /**
     * 是否开启美妆
     */
    public static Boolean isMakeupEnabled() {
        return true;
    }

    /**
     * 是否关闭推送
     */
    public static Boolean isPushDisabled() {
        return false;
    }

    /**
     * 是否启用Analytics统计
     */
    public static Boolean isAnalyticsEnabled() {
        return true;
    }

    /**
     * 是否启用CrashReport崩溃上报
     */
    public static Boolean isCrashReportEnabled() {
        return true;
    }

    /**
     * 获取渠道名称
     */
    public static String getChannel(){
        return DeviceInfo.getChannel();
    }

    
    public static String getLocale() {
        return DeviceInfo.getLocale();
    }

    /**
     * 获取 AppKey，区分标准版和精简版
     */
    public static String getAppKey() {
        // Follows the same lite flag as getVersionCode, so the version code and the key always
        // come from the same edition.
        return isLiteBuild ? appKeyLite : appKeyRelease;
    }

    /**
     * 精简版包名
     */
    public static String getLitePackageName() {
        return "com.gorgeous.liteinternational.lite";
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        // Returns the same string as getLitePackageName, whatever the value of isLiteBuild.
        return "com.gorgeous.liteinternational.lite";
    }

    public static String getAppDisplayName() {
        return "ULike Album";
    }

    /**
     * 是否只显示相册 默认true
     */
    public static boolean isAlbumEnabled(){
        return true;
    }

}
