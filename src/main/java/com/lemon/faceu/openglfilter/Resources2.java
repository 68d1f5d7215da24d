/*
 * Groups integer resource identifiers into final nested holder classes, one per kind: view ids,
 * drawables, strings, animations, attributes, booleans, colors, dimensions, integers, layouts,
 * mipmaps, plurals, styles and styleable arrays. No method runs and no state changes; callers read
 * the public static fields directly, and every holder has a private constructor so none is ever
 * instantiated. Nearly every field is a compile-time constant, which javac copies into the
 * referring class, so a changed value here only reaches callers once they are recompiled. The
 * exceptions are Drawable2.filter_res_hold, assigned in a static initializer, and the two
 * Styleable arrays, whose entries repeat Attr values as literals and are read through index
 * constants.
 */
package com.lemon.faceu.openglfilter;

// 本模块使用的资源id
public final class Resources2 {
    /**
     * The outer class only serves as a namespace for the nested holders; this private constructor
     * plus the final modifier mean it can be neither instantiated nor subclassed from outside, and
     * no code inside calls it.
     */
    private Resources2() {
    }

    /**
     * View ids. The values rise strictly in declaration order, from 2131230729 for action0 to
     * 2131231389 for title, so no two share a value and, being constants, any of them can serve as
     * a case label in a switch over a view id.
     */
    public final static class Id {

        /**
         * Each holder below hides its constructor the same way, so its fields are reached only
         * through the class name, as in Resources2.Id.title, and never through an instance.
         */
        private Id() {
        }

        /**
         * Entries are listed alphabetically by name, and in this holder the numbers increase in
         * that same order, so comparing a value with its neighbours shows at once whether it is
         * out of place.
         */
        public final static int action0 = 2131230729;
        public final static int action_container = 2131230737;
        public final static int action_divider = 2131230739;
        public final static int action_image = 2131230740;
        public final static int action_text = 2131230746;
        public final static int actions = 2131230747;
        public final static int async = 2131230757;
        public final static int blocking = 2131230769;
        public final static int cancel_action = 2131230836;
        public final static int chronometer = 2131230847;
        public final static int end_padder = 2131230879;
        public final static int forever = 2131230926;
        public final static int icon = 2131230955;
        public final static int icon_group = 2131230956;
        public final static int info = 2131230966;
        public final static int italic = 2131230968;
        /**
         * line1 and line3 hold adjacent values, 2131231079 and 2131231080; no constant in this
         * holder is named line2.
         */
        public final static int line1 = 2131231079;
        public final static int line3 = 2131231080;
        public final static int media_actions = 2131231112;
        public final static int normal = 2131231139;
        public final static int notification_background = 2131231140;
        public final static int notification_main_column = 2131231141;
        public final static int notification_main_column_container = 2131231142;
        public final static int right_icon = 2131231197;
        public final static int right_side = 2131231198;
        public final static int status_bar_latest_event_content = 2131231353;
        public final static int text = 2131231370;
        public final static int text2 = 2131231371;
        public final static int time = 2131231386;
        /**
         * Last and largest view id; the thirty entries span 2131230729 to 2131231389 with many
         * gaps between them, so the ids do not form a dense range that could be used as array
         * indexes after subtracting the first value.
         */
        public final static int title = 2131231389;

    }

    /**
     * Drawable ids. Apart from filter_res_hold, the constants appear in ascending order from
     * 2131165304 to 2131165657; filter_res_hold, 2131165426, is declared first yet falls inside
     * that span, between chatting_ic_loading at 2131165386 and ic_launcher_background at
     * 2131165499.
     */
    public final static class Drawable2 {
        private Drawable2() {
        }

        /**
         * Declared as a blank final and assigned in the static block below, so it is not a
         * compile-time constant: javac does not inline it, a read from another class goes through
         * the field and triggers initialization of Drawable2, and it cannot be used as a switch
         * case label or an annotation value, unlike every other id in this holder.
         */
        public final static int filter_res_hold;

        static {
            // Runs once, when Drawable2 is initialized. A blank static final must be definitely
            // assigned exactly once before initialization completes, so deleting this line stops
            // the class compiling and adding a second assignment is rejected as well.
            filter_res_hold = 2131165426;
        }

        /**
         * These initializers are constant expressions, so unlike filter_res_hold their values are
         * fixed at compile time in any class that reads them.
         */
        public final static int bg_load_pay_price_infos = 2131165304;
        public final static int chatting_ic_loading = 2131165386;
        public final static int ic_launcher_background = 2131165499;
        public final static int ic_notification_gray = 2131165521;
        public final static int ic_reload_pay_price_infos = 2131165533;
        public final static int im_customer_error_img_msg = 2131165563;
        /**
         * The notification_ drawables from here through notification_tile_bg are eleven
         * consecutive values, 2131165576 to 2131165586, one per line;
         * notify_panel_notification_icon_bg then skips to 2131165589.
         */
        public final static int notification_action_background = 2131165576;
        public final static int notification_bg = 2131165577;
        public final static int notification_bg_low = 2131165578;
        public final static int notification_bg_low_normal = 2131165579;
        public final static int notification_bg_low_pressed = 2131165580;
        public final static int notification_bg_normal = 2131165581;
        public final static int notification_bg_normal_pressed = 2131165582;
        public final static int notification_icon_background = 2131165583;
        public final static int notification_template_icon_bg = 2131165584;
        public final static int notification_template_icon_low_bg = 2131165585;
        public final static int notification_tile_bg = 2131165586;
        public final static int notify_panel_notification_icon_bg = 2131165589;
        public final static int selector_item_bg = 2131165621;
        public final static int water_mark = 2131165657;

    }

    /**
     * String ids, the largest holder here. Values ascend with the alphabetical names but not
     * contiguously: app_send is 2131623968 and the next, basis_platform_meng_dou, is 2131623987,
     * with further gaps after it, so a value's distance from the first entry does not give its
     * position in the list.
     */
    public final static class Strings {
        private Strings() {
        }

        /**
         * The abc_ entries occupy 2131623936 through 2131623964 with no gap, one apart each,
         * giving twenty-nine consecutive ids ahead of the application strings that begin at
         * about_app.
         */
        public final static int abc_action_bar_home_description = 2131623936;
        public final static int abc_action_bar_up_description = 2131623937;
        public final static int abc_action_menu_overflow_description = 2131623938;
        public final static int abc_action_mode_done = 2131623939;
        public final static int abc_activity_chooser_view_see_all = 2131623940;
        public final static int abc_activitychooserview_choose_application = 2131623941;
        public final static int abc_capital_off = 2131623942;
        public final static int abc_capital_on = 2131623943;
        public final static int abc_font_family_body_1_material = 2131623944;
        public final static int abc_font_family_body_2_material = 2131623945;
        public final static int abc_font_family_button_material = 2131623946;
        public final static int abc_font_family_caption_material = 2131623947;
        public final static int abc_font_family_display_1_material = 2131623948;
        public final static int abc_font_family_display_2_material = 2131623949;
        public final static int abc_font_family_display_3_material = 2131623950;
        public final static int abc_font_family_display_4_material = 2131623951;
        public final static int abc_font_family_headline_material = 2131623952;
        public final static int abc_font_family_menu_material = 2131623953;
        public final static int abc_font_family_subhead_material = 2131623954;
        public final static int abc_font_family_title_material = 2131623955;
        public final static int abc_search_hint = 2131623956;
        public final static int abc_searchview_description_clear = 2131623957;
        public final static int abc_searchview_description_query = 2131623958;
        public final static int abc_searchview_description_search = 2131623959;
        public final static int abc_searchview_description_submit = 2131623960;
        public final static int abc_searchview_description_voice = 2131623961;
        public final static int abc_shareactionprovider_share_with = 2131623962;
        public final static int abc_shareactionprovider_share_with_application = 2131623963;
        public final static int abc_toolbar_collapse_description = 2131623964;
        public final static int about_app = 2131623965;
        public final static int account_setting_sub_title_unbind = 2131623966;
        public final static int app_name = 2131623967;
        public final static int app_send = 2131623968;
        public final static int basis_platform_meng_dou = 2131623987;
        public final static int fans_notification = 2131624003;
        public final static int follow_user_notification = 2131624005;
        public final static int friend_notification = 2131624006;
        public final static int gallery_all_pic = 2131624007;
        public final static int gallery_all_pic_and_video = 2131624008;
        public final static int gallery_all_video = 2131624009;
        public final static int gallery_delete_one_pic = 2131624010;
        public final static int gallery_delete_one_video = 2131624011;
        public final static int gallery_format_limit = 2131624012;
        public final static int gallery_pic_or_video_selected = 2131624013;
        public final static int gallery_pic_selected = 2131624014;
        public final static int gallery_video_duration_limit = 2131624015;
        public final static int gallery_video_frame_limit = 2131624016;
        public final static int gallery_video_selected = 2131624017;
        public final static int gallery_video_time_limit = 2131624018;
        public final static int hint_phone_code = 2131624019;
        public final static int hint_phone_input = 2131624020;
        public final static int hours_ago = 2131624021;
        public final static int ignore = 2131624022;
        public final static int image_share = 2131624023;
        public final static int just_now = 2131624024;
        public final static int live_notification = 2131624025;
        /**
         * Referenced by this exact spelling, night_notifycation; every caller names the field as
         * written, so changing the spelling changes the name all of them must use.
         */
        public final static int night_notifycation = 2131624027;
        public final static int night_setting_tips = 2131624028;
        public final static int notify_setting_title = 2131624029;
        public final static int ok = 2131624030;
        public final static int over_x_years = 2131624031;
        /**
         * phone_code_left_time at 2131624037 follows over_x_years at 2131624031, one of the gaps
         * in this list; the values in between belong to no field here.
         */
        public final static int phone_code_left_time = 2131624037;
        public final static int pickerview_cancel = 2131624038;
        public final static int pickerview_day = 2131624039;
        public final static int pickerview_hours = 2131624040;
        public final static int pickerview_minutes = 2131624041;
        public final static int pickerview_month = 2131624042;
        public final static int pickerview_seconds = 2131624043;
        public final static int pickerview_submit = 2131624044;
        public final static int pickerview_year = 2131624045;
        public final static int refund_text = 2131624052;
        public final static int refund_text_author = 2131624053;
        public final static int refund_text_date = 2131624054;
        public final static int refund_title = 2131624055;
        public final static int resend_phone_code = 2131624056;
        public final static int save_path = 2131624057;
        public final static int score_guide_dialog_cancel = 2131624058;
        public final static int score_guide_dialog_content = 2131624059;
        public final static int score_guide_dialog_to_store = 2131624060;
        public final static int search_menu_title = 2131624061;
        public final static int send_phone_code = 2131624062;
        public final static int session_banner_dialog_content = 2131624063;
        public final static int shake_notification = 2131624064;
        public final static int share_cancel = 2131624065;
        public final static int share_failure = 2131624066;
        public final static int share_success = 2131624067;
        public final static int share_tip_no_enough_media = 2131624068;
        public final static int share_tip_too_many_media = 2131624069;
        public final static int sns_publish_forbidden_tips = 2131624070;
        public final static int sound_notification = 2131624071;
        public final static int status_bar_notification_info_overflow = 2131624072;
        public final static int str_account_kickoff = 2131624073;
        public final static int str_add_user_plan_subtitle = 2131624074;
        public final static int str_agree = 2131624075;
        public final static int str_api_low = 2131624076;
        public final static int str_apply_friend = 2131624077;
        public final static int str_audio_permission_guide_tips = 2131624078;
        public final static int str_audio_permission_tips = 2131624079;
        public final static int str_auto_save = 2131624080;
        public final static int str_auto_save_guide_tips = 2131624081;
        public final static int str_back = 2131624082;
        public final static int str_beauty = 2131624083;
        public final static int str_beauty_retry = 2131624084;
        public final static int str_burnchat_recvsucc = 2131624085;
        public final static int str_camera = 2131624086;
        public final static int str_camera_open_fail = 2131624087;
        public final static int str_camera_permission_closed = 2131624088;
        public final static int str_camera_permission_guide_tips = 2131624089;
        public final static int str_camera_permission_tips = 2131624090;
        public final static int str_camera_set_title = 2131624091;
        public final static int str_camera_settings = 2131624092;
        public final static int str_cancel = 2131624093;
        public final static int str_change_save_path = 2131624094;
        public final static int str_clear_cache = 2131624095;
        public final static int str_composition = 2131624096;
        public final static int str_confirm = 2131624097;
        public final static int str_confirm_change_save_path = 2131624098;
        public final static int str_confirm_delete_pic_video = 2131624099;
        public final static int str_conform_reset_face_adjust_content = 2131624100;
        public final static int str_conform_sure = 2131624101;
        public final static int str_cstm_send_img_chatting = 2131624102;
        public final static int str_del_pic_ornot = 2131624103;
        public final static int str_del_video_ornot = 2131624104;
        public final static int str_delay_shot = 2131624105;
        public final static int str_delete = 2131624106;
        public final static int str_delete_makeup = 2131624107;
        public final static int str_delete_makeup_tips = 2131624108;
        public final static int str_device_saved = 2131624109;
        public final static int str_error_tips = 2131624110;
        public final static int str_filter = 2131624111;
        public final static int str_finish = 2131624112;
        public final static int str_flash = 2131624113;
        public final static int str_front_camera_flash = 2131624114;
        public final static int str_gallery = 2131624115;
        public final static int str_grant_camera_permission = 2131624116;
        public final static int str_grant_mic_permission = 2131624117;
        public final static int str_high_quality = 2131624118;
        public final static int str_hq_open_tips = 2131624119;
        public final static int str_inform_default_contact_content = 2131624120;
        public final static int str_inform_default_main_content = 2131624121;
        public final static int str_join = 2131624122;
        public final static int str_local_filter_big_face = 2131624123;
        public final static int str_local_filter_long_nose = 2131624124;
        public final static int str_local_filter_mouth = 2131624125;
        public final static int str_local_filter_samll_face = 2131624126;
        public final static int str_local_filter_shrunk = 2131624127;
        public final static int str_local_filter_thin_cheekbone = 2131624128;
        public final static int str_local_filter_thin_face = 2131624129;
        public final static int str_local_filter_thin_mandible = 2131624130;
        public final static int str_local_filter_thin_nose = 2131624131;
        public final static int str_local_makeups = 2131624132;
        public final static int str_makeup = 2131624133;
        public final static int str_market_score_item = 2131624134;
        public final static int str_mic_permission_closed = 2131624135;
        public final static int str_msg_readed = 2131624136;
        public final static int str_msg_reading = 2131624137;
        public final static int str_music = 2131624138;
        public final static int str_net_error_tips = 2131624139;
        public final static int str_network_failed = 2131624140;
        public final static int str_network_tip_change_to_mobile = 2131624141;
        public final static int str_network_tip_invalid = 2131624142;
        public final static int str_never_share_screen_shot = 2131624143;
        public final static int str_no_photo = 2131624144;
        public final static int str_not_install_app_market = 2131624145;
        public final static int str_ok = 2131624146;
        public final static int str_open_fail_tips_one = 2131624147;
        public final static int str_open_fail_tips_three = 2131624148;
        public final static int str_open_fail_tips_two = 2131624149;
        public final static int str_open_mic_perm = 2131624150;
        public final static int str_open_mic_perm_request = 2131624151;
        public final static int str_open_sdcard_perm_request = 2131624152;
        public final static int str_other_read = 2131624153;
        public final static int str_other_screenshot = 2131624154;
        public final static int str_other_unsupport = 2131624155;
        public final static int str_posture = 2131624156;
        public final static int str_private_protocol = 2131624157;
        public final static int str_private_protocol_title = 2131624158;
        public final static int str_pull_to_refresh = 2131624159;
        public final static int str_qq_not_found_tips = 2131624160;
        public final static int str_recv_unsupport = 2131624161;
        public final static int str_recvfail = 2131624162;
        public final static int str_recving = 2131624163;
        public final static int str_save_failed = 2131624164;
        public final static int str_save_file_success = 2131624165;
        public final static int str_save_path_hint = 2131624166;
        public final static int str_save_path_warn = 2131624167;
        public final static int str_save_success_click_back = 2131624168;
        public final static int str_screen_shot_no_tip_confirm = 2131624169;
        public final static int str_screen_shot_share = 2131624170;
        public final static int str_screen_shot_share_btn = 2131624171;
        public final static int str_screen_shot_share_btn_with_num = 2131624172;
        public final static int str_screenshot_reach_max_share_count = 2131624173;
        public final static int str_screenshot_recv = 2131624174;
        public final static int str_screenshot_send = 2131624175;
        public final static int str_screenshot_share_at_least_one_pic = 2131624176;
        public final static int str_select_all = 2131624177;
        public final static int str_send_failed = 2131624178;
        public final static int str_sending = 2131624179;
        public final static int str_sendsucc = 2131624180;
        public final static int str_service_set_title = 2131624181;
        public final static int str_settings = 2131624182;
        public final static int str_settings_config_gallery_path = 2131624183;
        public final static int str_settings_feed_back = 2131624184;
        public final static int str_settings_gallery = 2131624185;
        public final static int str_settings_open_source = 2131624186;
        public final static int str_settings_send_feedback = 2131624187;
        public final static int str_settings_service_item = 2131624188;
        public final static int str_settings_watermark = 2131624189;
        public final static int str_share = 2131624190;
        public final static int str_share_pic_failed = 2131624191;
        public final static int str_share_pic_no_net = 2131624192;
        public final static int str_share_pony_tips = 2131624193;
        public final static int str_shot = 2131624194;
        public final static int str_sns_publish = 2131624195;
        public final static int str_sns_publish_failed = 2131624196;
        public final static int str_sns_publish_success = 2131624197;
        public final static int str_soft_or_flash = 2131624198;
        public final static int str_storage_permission = 2131624199;
        public final static int str_storage_permission_guide_tips = 2131624200;
        public final static int str_storage_permission_tips = 2131624201;
        public final static int str_style_charisma = 2131624202;
        public final static int str_success_change_save_path = 2131624203;
        public final static int str_tip_hot = 2131624204;
        public final static int str_tip_new = 2131624205;
        public final static int str_tips_edit_exit = 2131624206;
        public final static int str_touch_shot = 2131624207;
        public final static int str_txt_msg = 2131624208;
        public final static int str_unselect_all = 2131624209;
        public final static int str_uploaded_avatar_failed = 2131624210;
        public final static int str_video_guide_share_sns_tips = 2131624211;
        public final static int str_video_permission_guide_tips = 2131624212;
        public final static int str_video_permission_tips = 2131624213;
        public final static int str_voip_communicating = 2131624214;
        public final static int str_voip_communication_interrupted = 2131624215;
        public final static int str_voip_inviting = 2131624216;
        public final static int str_voip_recv_refused = 2131624217;
        public final static int str_voip_recv_timeout = 2131624218;
        public final static int str_voip_refused = 2131624219;
        public final static int str_voip_send_timeout = 2131624220;
        public final static int str_voip_send_timout_other_know = 2131624221;
        public final static int str_voip_send_unsupport = 2131624222;
        public final static int str_wall_paper_vedio_unsupport_tips = 2131624223;
        public final static int str_wall_pic = 2131624224;
        public final static int str_wb_not_found_tips = 2131624225;
        public final static int str_weixin_link_share = 2131624226;
        public final static int str_weixin_share_dialog_sub_title = 2131624227;
        public final static int str_weixin_share_dialog_title = 2131624228;
        public final static int str_weixin_video_share = 2131624229;
        public final static int str_wx_not_found_tips = 2131624230;
        public final static int style_title = 2131624231;
        public final static int text_input_code = 2131624232;
        public final static int tip_beautymakeups_disable = 2131624233;
        public final static int title_activity_web_view = 2131624234;
        public final static int title_bind_phone = 2131624235;
        public final static int title_valid_code = 2131624236;
        public final static int upgrade_download = 2131624237;
        public final static int upgrade_new_version = 2131624238;
        public final static int upgrade_redownload_apk = 2131624239;
        public final static int video_share = 2131624240;
        public final static int webview_net_err = 2131624241;
        public final static int x_days = 2131624242;
        public final static int x_months = 2131624243;
        public final static int yesterday = 2131624244;
        /**
         * Last string id, 2131624245. From abc_action_bar_home_description at 2131623936 the range
         * covers 310 values but this holder declares only 264 fields, the difference being the
         * gaps noted above.
         */
        public final static int yuan = 2131624245;
    }

    /**
     * Animation ids; anim_right_in and anim_right_out are consecutive values, 2130772000 and
     * 2130772001.
     */
    public final static class Anim {
        private Anim() {
        }

        public final static int anim_right_in = 2130772000;
        public final static int anim_right_out = 2130772001;
    }

    /**
     * Attribute ids. Every value here reappears as a literal in the Styleable arrays below:
     * fontProviderAuthority through fontProviderQuery fill FontFamily, while font, fontStyle and
     * fontWeight fill the last three slots of FontFamilyFont.
     */
    public final static class Attr {
        private Attr() {
        }

        /**
         * font is 2130903215 and fontProviderAuthority 2130903217; no field in this holder takes
         * 2130903216.
         */
        public final static int font = 2130903215;
        public final static int fontProviderAuthority = 2130903217;
        public final static int fontProviderCerts = 2130903218;
        public final static int fontProviderFetchStrategy = 2130903219;
        public final static int fontProviderFetchTimeout = 2130903220;
        public final static int fontProviderPackage = 2130903221;
        public final static int fontProviderQuery = 2130903222;
        public final static int fontStyle = 2130903223;
        public final static int fontWeight = 2130903224;
    }

    /**
     * Holds the id of a boolean resource as an int; the field is an identifier, not the true or
     * false value itself.
     */
    public final static class Bool {
        private Bool() {
        }

        public final static int abc_action_bar_embed_tabs = 2130968576;
    }

    /**
     * Color ids. Each field is an identifier, not a color value: white holds 2131034300, a number
     * naming a resource rather than a pixel color, so it cannot stand in for an ARGB value.
     */
    public final static class Color2 {
        private Color2() {
        }

        public final static int notification_action_color_filter = 2131034239;
        public final static int notification_icon_bg_color = 2131034240;
        public final static int notification_material_background_media_default_color = 2131034241;
        public final static int primary_text_default_material_dark = 2131034253;
        public final static int ripple_material_light = 2131034265;
        public final static int secondary_text_default_material_dark = 2131034266;
        public final static int secondary_text_default_material_light = 2131034267;
        public final static int white = 2131034300;

    }

    /**
     * Dimension ids; like the colors, each field is an identifier, not a size in pixels. The
     * compat_ entries run consecutively from 2131099736 to 2131099740.
     */
    public final static class Dimen {
        private Dimen() {
        }

        public final static int compat_button_inset_horizontal_material = 2131099736;
        public final static int compat_button_inset_vertical_material = 2131099737;
        public final static int compat_button_padding_horizontal_material = 2131099738;
        public final static int compat_button_padding_vertical_material = 2131099739;
        public final static int compat_control_corner_material = 2131099740;
        public final static int gallery_func_margin = 2131099792;
        public final static int gallery_func_text_size = 2131099793;
        public final static int net_retry_right_margin = 2131099807;
        public final static int net_retry_text_size = 2131099808;
        /**
         * The notification_ dimensions are fifteen consecutive values, 2131099809 to 2131099823,
         * one per line in the order listed.
         */
        public final static int notification_action_icon_size = 2131099809;
        public final static int notification_action_text_size = 2131099810;
        public final static int notification_big_circle_margin = 2131099811;
        public final static int notification_content_margin_start = 2131099812;
        public final static int notification_large_icon_height = 2131099813;
        public final static int notification_large_icon_width = 2131099814;
        public final static int notification_main_column_padding_top = 2131099815;
        public final static int notification_media_narrow_margin = 2131099816;
        public final static int notification_right_icon_size = 2131099817;
        public final static int notification_right_side_padding_top = 2131099818;
        public final static int notification_small_icon_background_padding = 2131099819;
        public final static int notification_small_icon_size_as_large = 2131099820;
        public final static int notification_subtext_size = 2131099821;
        public final static int notification_top_pad = 2131099822;
        public final static int notification_top_pad_large_text = 2131099823;
        public final static int slide_radio_btn_txt_size = 2131099835;
        public final static int slide_width = 2131099836;

    }

    /**
     * A second id holder whose two values, 2131558400 and 2131558401, lie far outside the range
     * used by Id, so comparing a value from one holder against any constant of the other never
     * matches.
     */
    public final static class Id2 {
        private Id2() {
        }

        public final static int notification = 2131558400;
        public final static int notification_hoi = 2131558401;
    }

    /**
     * Integer resource ids, not the integers themselves; cancel_button_image_alpha is the
     * identifier 2131296261, not an alpha amount.
     */
    public final static class Integers {
        private Integers() {
        }

        public final static int cancel_button_image_alpha = 2131296261;
        public final static int status_bar_notification_info_maxnum = 2131296266;
    }

    /**
     * Layout ids; camera_type_item_layout at 2131361843 is followed by fifteen notification_
     * layouts numbered consecutively from 2131361970 to 2131361984.
     */
    public final static class Layout {

        private Layout() {
        }


        public final static int camera_type_item_layout = 2131361843;
        public final static int notification_action = 2131361970;
        public final static int notification_action_tombstone = 2131361971;
        public final static int notification_media_action = 2131361972;
        public final static int notification_media_cancel_action = 2131361973;
        public final static int notification_template_big_media = 2131361974;
        public final static int notification_template_big_media_custom = 2131361975;
        public final static int notification_template_big_media_narrow = 2131361976;
        public final static int notification_template_big_media_narrow_custom = 2131361977;
        public final static int notification_template_custom_big = 2131361978;
        public final static int notification_template_icon_group = 2131361979;
        public final static int notification_template_lines_media = 2131361980;
        public final static int notification_template_media = 2131361981;
        public final static int notification_template_media_custom = 2131361982;
        public final static int notification_template_part_chronometer = 2131361983;
        public final static int notification_template_part_time = 2131361984;
    }

    /**
     * Launcher icon ids in three consecutive values starting at 2131427328.
     */
    public final static class Mipmap {
        private Mipmap() {
        }

        public final static int ic_launcher = 2131427328;
        public final static int ic_launcher_foreground = 2131427329;
        public final static int ic_launcher_round = 2131427330;

    }

    /**
     * Plural string ids, held apart from Strings; the five values run consecutively from
     * 2131492864 to 2131492868, and their gallery_ names share only a prefix with the gallery_
     * entries in Strings, not any value.
     */
    public final static class Plurals {
        private Plurals() {
        }

        public final static int gallery_delete_pic = 2131492864;
        public final static int gallery_delete_video = 2131492865;
        public final static int gallery_pic_limit = 2131492866;
        public final static int gallery_pic_or_video_limit = 2131492867;
        public final static int gallery_video_limit = 2131492868;
    }

    /**
     * Style ids. The ten TextAppearance_Compat_Notification entries are consecutive from
     * 2131689722 to 2131689731, while the two Widget_ entries jump to 2131689850 and 2131689851.
     */
    public final static class Style {
        private Style() {
        }

        public final static int TextAppearance_Compat_Notification = 2131689722;

        public final static int TextAppearance_Compat_Notification_Info = 2131689723;
        public final static int TextAppearance_Compat_Notification_Info_Media = 2131689724;
        public final static int TextAppearance_Compat_Notification_Line2 = 2131689725;
        public final static int TextAppearance_Compat_Notification_Line2_Media = 2131689726;
        public final static int TextAppearance_Compat_Notification_Media = 2131689727;
        public final static int TextAppearance_Compat_Notification_Time = 2131689728;
        public final static int TextAppearance_Compat_Notification_Time_Media = 2131689729;
        public final static int TextAppearance_Compat_Notification_Title = 2131689730;
        public final static int TextAppearance_Compat_Notification_Title_Media = 2131689731;
        public final static int Widget_Compat_NotificationActionContainer = 2131689850;
        public final static int Widget_Compat_NotificationActionText = 2131689851;
    }

    /**
     * Pairs each int array with index constants: an index names a slot in its array, not an id.
     * For example FontFamily_fontProviderCerts is 1, and FontFamily[1] is 2130903218, the same
     * number as Attr.fontProviderCerts. Both arrays hold their values in ascending order, and the
     * index constants follow that numeric order rather than the order of their own declarations.
     */
    public final static class Styleable {
        private Styleable() {
        }

        /**
         * Six attribute ids written as literals rather than as references to the Attr fields, so
         * the array and Attr only agree while both are edited together; FontFamily[0] is
         * 2130903217, which equals Attr.fontProviderAuthority.
         */
        public final static int[] FontFamily = {2130903217, 2130903218, 2130903219, 2130903220,
                2130903221, 2130903222};
        /**
         * Indexes 0 to 5 map to the array's six slots in order, so
         * FontFamily[FontFamily_fontProviderQuery] reads FontFamily[5], which is 2130903222; any
         * index of 6 or more would throw ArrayIndexOutOfBoundsException.
         */
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 1;
        public final static int FontFamily_fontProviderFetchStrategy = 2;
        public final static int FontFamily_fontProviderFetchTimeout = 3;
        public final static int FontFamily_fontProviderPackage = 4;
        public final static int FontFamily_fontProviderQuery = 5;
        /**
         * Mixes three smaller values, 16844082, 16844083 and 16844095, with three taken from Attr
         * (font, fontStyle, fontWeight). Sorted ascending, the three small values take slots 0 to
         * 2 and the Attr ones slots 3 to 5.
         */
        public final static int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903215, 2130903223, 2130903224};
        public final static int FontFamilyFont_android_font = 0;
        /**
         * fontStyle is 2 and fontWeight is 1 because the slots follow numeric order: 16844083 at
         * slot 1 is below 16844095 at slot 2. Swapping these two constants to match their
         * declaration order would make each read the other attribute.
         */
        public final static int FontFamilyFont_android_fontStyle = 2;
        public final static int FontFamilyFont_android_fontWeight = 1;
        /**
         * Slot 3 holds 2130903215, the value of Attr.font, and slots 4 and 5 hold Attr.fontStyle
         * at 2130903223 and Attr.fontWeight at 2130903224, so for this trio, unlike the android_
         * pair above, index order matches declaration order.
         */
        public final static int FontFamilyFont_font = 3;
        public final static int FontFamilyFont_fontStyle = 4;
        public final static int FontFamilyFont_fontWeight = 5;
    }
}
