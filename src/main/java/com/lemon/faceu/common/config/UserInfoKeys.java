/*
 * Declares string key literals as public static final fields, with no logic. Most start with
 * "user_", but "sys_chat_entry_unread_count" and "show_home_page_sns" do not; the class they sit
 * in does not change their value.
 */
package com.lemon.faceu.common.config;

public class UserInfoKeys {

    public static final String unreadCount = "user_info_unread_count";

    public static final String unreadAvatarUrl = "user_info_unread_avatar_url";

    public static final String chatEntryUnreadCount = "sys_chat_entry_unread_count";

    public static final String showHomePageSns = "show_home_page_sns";

    public static final String userInfoCloseBannerTips = "user_info_close_banner_tips";

    public static final String mengDouCount = "user_meng_dou_count";

    public static final String mengDouRedDot = "user_meng_dou_red_dot";

    public static final String showBannerTip = "user_show_banner_tip";


    public static final String makeupsSelectId = "user_makeups_select_id";

    public static final String styleSelectId = "user_style_select_id";

    public static final String filterGroupId = "user_filter_group_id";

    /**
     * The four high-quality keys differ only in their middle segment (2x, x, 3x, video). Each one
     * is a separate literal.
     */
    public static final String highQuality2xType = "user_high_quality_with_2x_type";

    public static final String highQualityXType = "user_high_quality_with_x_type";

    public static final String highQuality3xType = "user_high_quality_with_3x_type";

    public static final String highQualityVideoType = "user_high_quality_with_video_type";

    public static final String hasSelectMakeups = "user_has_select_makeups";
}
