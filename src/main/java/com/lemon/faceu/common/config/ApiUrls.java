/*
 * Builds the HTTPS endpoint URLs the app calls, choosing between fixed production hosts and a host
 * prefix stored in preferences. When the class loads, the fields with defaults are set first. The
 * static block then reads the preference and may rewrite apiBase, beautyApiBase, imHost and
 * currentStatBaseUrl. Only after that are the final URL constants concatenated, so they reflect
 * any override. The stored value is read once per class load; changing it later leaves the built
 * constants as they were.
 */
package com.lemon.faceu.common.config;

import android.text.TextUtils;
import com.lemon.faceu.common.io.PreferenceUtils;
import com.lemon.faceu.sdk.utils.Logger;

public class ApiUrls {
    static final String TAG = "BasicData";

    public static final String defaultBeautyApiBaseUrl = "main.backend.example/api/v1/";

    public static final String defaultApiBaseUrl = "main.backend.example/api/v1/";

    /**
     * The base strings carry no scheme, so each endpoint constant prepends this.
     */
    static final String httpsPrefix = "https://";

    public static final String forceOfflineAction = "com.lemon.faceu.action.force_offline";

    public static String statBaseUrl = "metrics.backend.example/collect/v3/";
    public static String statestBaseUrl = "metrics-test.backend.example/collect/v3/";

    /**
     * Mutable, but the final URL constants below copy its value at class load, so assigning it
     * afterwards only affects code that reads apiBase directly.
     */
    public static String apiBase = defaultApiBaseUrl;
    public static String beautyApiBase = defaultApiBaseUrl;
    public static String imHost = "chat.backend.example";
    public static String currentStatBaseUrl = statBaseUrl;

    // A stored host override replaces the API base; dev/test hosts also switch the IM host and stats endpoint.
    static {
        String ip_prefix = PreferenceUtils.getString("beauty_pref_key_ip_list");

        // A null or empty stored prefix leaves every default in place, which also keeps the
        // production stats URL.
        if(null != ip_prefix && 0 != ip_prefix.length()) {
            // A stored prefix "dev.host" gives apiBase "dev.host/api/v1/". The scheme is added
            // later by the constants, not here.
            apiBase = String.format("%s/api/v1/", ip_prefix);
            if(ip_prefix.contains("dev") || ip_prefix.contains("newtest")) {
                imHost = "chat-dev.backend.example";
                if(ip_prefix.contains("newtest")) {
                    beautyApiBase = String.format("%s/api/v1/", ip_prefix);
                }
                else {
                    beautyApiBase = String.format("%s/api/v1/", ip_prefix);
                }
            }
        }

        Logger.i(TAG, "prefix: " + apiBase);

        // Any base other than this production literal selects the test stats endpoint, including
        // an override that contains neither "dev" nor "newtest". For example, "dev.host/api/v1/"
        // picks statestBaseUrl.
        if(TextUtils.equals("main.backend.example/api/v1/", apiBase)) {
            currentStatBaseUrl = statBaseUrl;
        }
        else {
            currentStatBaseUrl = statestBaseUrl;
        }
    }

    /**
     * These must stay below the static block: Java runs static initializers in textual order, so
     * above it they would be built from the unmodified defaults.
     */
    public static final String uploadChatPicUrl = httpsPrefix + apiBase + "uploadchatpic.php";
    public static final String picChatSingleUrl = httpsPrefix + apiBase + "picchatsinglev2.php";
    public static final String fbSingleChatUrl = httpsPrefix + apiBase + "fbsinglechat.php";
    public static final String chatScreenshotUrl = httpsPrefix + apiBase + "chatscreenshot.php";
    public static final String myFriendUrl = httpsPrefix + apiBase + "myfriend.php";
    public static final String setUserInfoUrl = httpsPrefix + apiBase + "setuserinfov2.php";
    public static final String updateFaceIdUrl = httpsPrefix + apiBase + "updatefaceid.php";
    public static final String androidConfigUrl = httpsPrefix + apiBase + "androidconfig";
    public static final String checkConfigUrl = httpsPrefix + apiBase + "checkconfig.php";
    public static final String globalConfigUrl = httpsPrefix + apiBase + "globalconfig";
    public static final String selfDefUploadUrl = httpsPrefix + apiBase + "selfdefupload.php";
    public static final String wordChatSingleUrl = httpsPrefix + apiBase + "wordchatsingle.php";
    public static final String onlineIndexUrl = httpsPrefix + apiBase + "onlineindex.php";
    public static final String changeStickerUrl = httpsPrefix + apiBase + "getchangesticker.php";
    public static final String uploadVideoUrl = httpsPrefix + apiBase + "uploadvideo.php";
    public static final String videoChatSingleUrl = httpsPrefix + apiBase + "videochatsingle.php";
    public static final String musicUrl = httpsPrefix + apiBase + "music.php";
    public static final String musicV2Url = httpsPrefix + apiBase + "musicv2.php";
    public static final String watermarkUrl = httpsPrefix + apiBase + "watermark.php";
    public static final String guestUploadTokenUrl = httpsPrefix + apiBase + "guest/uploadtoken";
    public static final String uploadFigureUrl = httpsPrefix + apiBase + "uploadfigure.php";
    /**
     * Only this endpoint uses beautyApiBase, which an override changes only when the prefix
     * contains "dev" or "newtest".
     */
    public static final String beautyFilterUrl = httpsPrefix + beautyApiBase + "beautyfilter";
    public static final String complaintInformUrl = httpsPrefix + apiBase + "complaint/inform";
    public static final String postureUrl = httpsPrefix + apiBase + "posture";
    public static final String abTestConfigUrl = httpsPrefix + apiBase + "abtestconfig";

}
