/*
 * Groups string key literals into two nested interfaces, one for user state and one for version
 * data, so callers refer to a key by name rather than by its literal. Interface fields are
 * implicitly public static final, so each one is a compile-time constant.
 */
package com.lemon.faceu.common.config;

public class AppPrefKeys {

    /**
     * Keys here are plain lowercase strings, mostly snake_case. A few are short literals such as
     * "pf" and "lan", and they are kept exactly as written.
     */
    public interface UserStateKeys {
        String allowUpdateFaceId = "allow_update_faceid";
        String dataKey = "data";
        String pf = "pf";
        String netState = "netstate";
        String userId = "uid";
        String location = "loc";
        String lan = "lan";

        String account = "account";
        String currentAppActive = "curappactive";
        String isThirdLogin = "is_third_login";

        String vrFlag = "vr";
        String sysVr = "sysvr";

        String userState = "user_state";
        String detailingLoginType = "detailing_login_type";

        String isOld = "is_old";
        String clearUpgradeTag = "clear_upgrade_tag";
        String keepAliveDismissTips = "keep_alive_dismiss_tips";
        String firstInstallTime = "first_install_time";
        String keepAliveRedPointCount = "keep_alive_red_point_count";
        String launcherTipsAbtest = "launcher_tips_abtest";
        // 新用户第几天
        String launcherTipsNewUserDayType = "launcher_tips_new_user_day_type";
        String keepAliveRedPointType = "keep_alive_red_point_type";

        String userInfoCloseSyncBackground = "user_info_close_sync_background";
        String currentVersionCode = "current_version_code";  // 当前版本号
        String oldVersionCode = "old_version_code";  // 老版本号
        String isUserConfigTransfered = "is_user_config_transfered";
        String userIsGuestMode = "user_is_guest_mode";
        String shouldDisplayH5 = "should_display_h5";
        String newUserEnterTime = "new_user_enter_time";
        String isSurveyPageClicked = "is_survey_page_clicked";
    }

    public interface VersionKeys {
        /**
         * Unlike the user-state keys, these use camel case ("AppVersionCode", "ifEmpower"). A
         * different spelling or letter case would be a different string.
         */
        String appVersionCode = "AppVersionCode";
        String configKey = "config";
        String empowerFlag = "ifEmpower";
    }

}
