/*
 * Holds fixed int values under readable names, sorted into fifteen nested static holder classes,
 * so callers write R2.Strings.ok instead of a bare number. No method runs and no state changes:
 * every field is static final, and R2 and each holder have only a private constructor, so nothing
 * is instantiated from outside. Each int field is set from a literal, so Java treats it as a
 * compile-time constant. It can then appear in annotation values and switch case labels, and the
 * compiler copies the number into any class that reads it. Styleable alone adds int arrays, paired
 * with index constants that point into them.
 */
package com.draletro.beauty.resources;

/**
 * Declared final so no class can extend R2. With the private constructor below, this leaves R2
 * only as a container for the nested holders, each of which is also final with a private
 * constructor.
 */
public final class R2 {
    /**
     * The only constructor is private and empty, so code outside R2 cannot create an instance. R2
     * holds no per-instance state, so an instance would have nothing to carry.
     */
    private R2() {
    }

    /**
     * Two values, one apart: anim_right_in is 2130772000 and anim_right_out is 2130772001. Like
     * every holder below, this class is static, so a caller reads R2.Animations.anim_right_in
     * without any outer R2 instance.
     */
    public static final class Animations {
        /**
         * This field is static final and set from a literal, so javac writes 2130772000 directly
         * into every class that reads it. Changing the number here has no effect on callers that
         * are already compiled until they are recompiled as well.
         */
        public static final int anim_right_in = 2130772000;
        public static final int anim_right_out = 2130772001;

        /**
         * Private like the other holder constructors, so the group is used only through its static
         * fields.
         */
        private Animations() {
        }
    }

    /**
     * Names here are in alphabetical order and the values rise with them, but with gaps: font is
     * 2130903215 and fontProviderAuthority is 2130903217, so no caller may get a neighbouring
     * value by adding one. All nine of these numbers are repeated as literals inside the Styleable
     * arrays rather than read from these fields, so an edit here does not carry over to those
     * arrays.
     */
    public static final class Attrs {
        /**
         * The same number sits at index 3 of Styleable.FontFamilyFont, and
         * Styleable.FontFamilyFont_font is 3, so a lookup through that index yields this value.
         */
        public static final int font = 2130903215;
        /**
         * The six fontProvider values, 2130903217 to 2130903222, are contiguous and appear in this
         * same order as the entries of Styleable.FontFamily at indices 0 through 5.
         */
        public static final int fontProviderAuthority = 2130903217;
        public static final int fontProviderCerts = 2130903218;
        public static final int fontProviderFetchStrategy = 2130903219;
        public static final int fontProviderFetchTimeout = 2130903220;
        public static final int fontProviderPackage = 2130903221;
        public static final int fontProviderQuery = 2130903222;
        public static final int fontStyle = 2130903223;
        public static final int fontWeight = 2130903224;

        private Attrs() {
        }
    }

    /**
     * The group name does not change the type: the single field is an int like every other
     * constant in R2. The compiler accepts it anywhere an int is expected, including in place of a
     * value from a different group.
     */
    public static final class Bools {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private Bools() {
        }
    }

    /**
     * Values are not consecutive. For example,
     * notification_material_background_media_default_color is 2131034241 and the next field,
     * primary_text_default_material_dark, is 2131034253, so the group cannot be treated as a dense
     * range to iterate over.
     */
    public static final class Colors {
        public static final int notification_action_color_filter = 2131034239;
        public static final int notification_icon_bg_color = 2131034240;
        public static final int notification_material_background_media_default_color = 2131034241;
        public static final int primary_text_default_material_dark = 2131034253;
        public static final int ripple_material_light = 2131034265;
        public static final int secondary_text_default_material_dark = 2131034266;
        public static final int secondary_text_default_material_light = 2131034267;
        public static final int white = 2131034300;

        private Colors() {
        }
    }

    /**
     * Twenty-six constants whose prefixes (compat_, gallery_, net_, notification_, slide_) are
     * part of each name only. The holder has no sub-groups, so every field is reached directly
     * under R2.Dimens.
     */
    public static final class Dimens {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int gallery_func_margin = 2131099792;
        public static final int gallery_func_text_size = 2131099793;
        public static final int net_retry_right_margin = 2131099807;
        public static final int net_retry_text_size = 2131099808;
        public static final int notification_action_icon_size = 2131099809;
        public static final int notification_action_text_size = 2131099810;
        public static final int notification_big_circle_margin = 2131099811;
        public static final int notification_content_margin_start = 2131099812;
        public static final int notification_large_icon_height = 2131099813;
        public static final int notification_large_icon_width = 2131099814;
        public static final int notification_main_column_padding_top = 2131099815;
        public static final int notification_media_narrow_margin = 2131099816;
        public static final int notification_right_icon_size = 2131099817;
        public static final int notification_right_side_padding_top = 2131099818;
        public static final int notification_small_icon_background_padding = 2131099819;
        public static final int notification_small_icon_size_as_large = 2131099820;
        public static final int notification_subtext_size = 2131099821;
        public static final int notification_top_pad = 2131099822;
        public static final int notification_top_pad_large_text = 2131099823;
        public static final int slide_radio_btn_txt_size = 2131099835;
        public static final int slide_width = 2131099836;

        private Dimens() {
        }
    }

    /**
     * Each field is an independent int. Nothing ties notification_bg to notification_bg_normal
     * except the shared name prefix, and their values, 2131165577 and 2131165581, differ by four,
     * not one.
     */
    public static final class Drawables {
        public static final int bg_load_pay_price_infos = 2131165304;
        public static final int chatting_ic_loading = 2131165386;
        public static final int filter_res_hold = 2131165426;
        public static final int ic_launcher_background = 2131165499;
        public static final int ic_notification_gray = 2131165521;
        public static final int ic_reload_pay_price_infos = 2131165533;
        public static final int im_customer_error_img_msg = 2131165563;
        public static final int notification_action_background = 2131165576;
        public static final int notification_bg = 2131165577;
        public static final int notification_bg_low = 2131165578;
        public static final int notification_bg_low_normal = 2131165579;
        public static final int notification_bg_low_pressed = 2131165580;
        public static final int notification_bg_normal = 2131165581;
        public static final int notification_bg_normal_pressed = 2131165582;
        public static final int notification_icon_background = 2131165583;
        public static final int notification_template_icon_bg = 2131165584;
        public static final int notification_template_icon_low_bg = 2131165585;
        public static final int notification_tile_bg = 2131165586;
        public static final int notify_panel_notification_icon_bg = 2131165589;
        public static final int selector_item_bg = 2131165621;
        public static final int water_mark = 2131165657;

        private Drawables() {
        }
    }

    /**
     * Names are alphabetical, with values rising alongside, from action0 at 2131230729 to title at
     * 2131231389. All of R2's groups use plain int, so a method that takes one of these will also
     * accept a Strings or Layouts value without a compile error. Only the group prefix at the call
     * site shows which kind was meant.
     */
    public static final class Ids {
        public static final int action0 = 2131230729;
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230757;
        public static final int blocking = 2131230769;
        public static final int cancel_action = 2131230836;
        public static final int chronometer = 2131230847;
        public static final int end_padder = 2131230879;
        public static final int forever = 2131230926;
        public static final int icon = 2131230955;
        public static final int icon_group = 2131230956;
        public static final int info = 2131230966;
        public static final int italic = 2131230968;
        public static final int line1 = 2131231079;
        /**
         * line1 is 2131231079 and line3 is 2131231080, so the values are consecutive even though
         * the digits in the names skip one.
         */
        public static final int line3 = 2131231080;
        public static final int media_actions = 2131231112;
        public static final int normal = 2131231139;
        public static final int notification_background = 2131231140;
        public static final int notification_main_column = 2131231141;
        public static final int notification_main_column_container = 2131231142;
        public static final int right_icon = 2131231197;
        public static final int right_side = 2131231198;
        public static final int status_bar_latest_event_content = 2131231353;
        public static final int text = 2131231370;
        public static final int text2 = 2131231371;
        public static final int time = 2131231386;
        public static final int title = 2131231389;

        private Ids() {
        }
    }

    /**
     * Two int values under the group name Integers. The name refers to the group and does not
     * imply a different field type from the other holders, which are int as well.
     */
    public static final class Integers {
        public static final int cancel_button_image_alpha = 2131296261;
        public static final int status_bar_notification_info_maxnum = 2131296266;

        private Integers() {
        }
    }

    /**
     * Sixteen constants from 2131361843 to 2131361984. camera_type_item_layout sits well below the
     * notification_ entries (2131361843 against 2131361970), and the fifteen notification_ entries
     * then run consecutively from 2131361970 to 2131361984.
     */
    public static final class Layouts {
        public static final int camera_type_item_layout = 2131361843;
        public static final int notification_action = 2131361970;
        public static final int notification_action_tombstone = 2131361971;
        public static final int notification_media_action = 2131361972;
        public static final int notification_media_cancel_action = 2131361973;
        public static final int notification_template_big_media = 2131361974;
        public static final int notification_template_big_media_custom = 2131361975;
        public static final int notification_template_big_media_narrow = 2131361976;
        public static final int notification_template_big_media_narrow_custom = 2131361977;
        public static final int notification_template_custom_big = 2131361978;
        public static final int notification_template_icon_group = 2131361979;
        public static final int notification_template_lines_media = 2131361980;
        public static final int notification_template_media = 2131361981;
        public static final int notification_template_media_custom = 2131361982;
        public static final int notification_template_part_chronometer = 2131361983;
        public static final int notification_template_part_time = 2131361984;

        private Layouts() {
        }
    }

    /**
     * Three consecutive values, 2131427328 to 2131427330, in the same order as the names.
     */
    public static final class Mipmaps {
        public static final int ic_launcher = 2131427328;
        public static final int ic_launcher_foreground = 2131427329;
        public static final int ic_launcher_round = 2131427330;

        private Mipmaps() {
        }
    }

    /**
     * Five consecutive values, 2131492864 to 2131492868, one per gallery_ name in alphabetical
     * order.
     */
    public static final class Plurals {
        public static final int gallery_delete_pic = 2131492864;
        public static final int gallery_delete_video = 2131492865;
        public static final int gallery_pic_limit = 2131492866;
        public static final int gallery_pic_or_video_limit = 2131492867;
        public static final int gallery_video_limit = 2131492868;

        private Plurals() {
        }
    }

    /**
     * Two consecutive values: notification is 2131558400 and notification_hoi is 2131558401.
     */
    public static final class Raws {
        public static final int notification = 2131558400;
        public static final int notification_hoi = 2131558401;

        private Raws() {
        }
    }

    /**
     * The largest holder, with 265 fields. Their values run from 2131623936 to 2131624245 but skip
     * ranges, for example app_send at 2131623968 followed by basis_platform_meng_dou at
     * 2131623987. The span of 310 numbers is therefore wider than the number of fields.
     */
    public static final class Strings {
        /**
         * The abc_ entries fill the consecutive block 2131623936 through 2131623964, twenty-nine
         * fields with no gaps, before about_app continues at 2131623965.
         */
        public static final int abc_action_bar_home_description = 2131623936;
        public static final int abc_action_bar_up_description = 2131623937;
        public static final int abc_action_menu_overflow_description = 2131623938;
        public static final int abc_action_mode_done = 2131623939;
        public static final int abc_activity_chooser_view_see_all = 2131623940;
        public static final int abc_activitychooserview_choose_application = 2131623941;
        public static final int abc_capital_off = 2131623942;
        public static final int abc_capital_on = 2131623943;
        public static final int abc_font_family_body_1_material = 2131623944;
        public static final int abc_font_family_body_2_material = 2131623945;
        public static final int abc_font_family_button_material = 2131623946;
        public static final int abc_font_family_caption_material = 2131623947;
        public static final int abc_font_family_display_1_material = 2131623948;
        public static final int abc_font_family_display_2_material = 2131623949;
        public static final int abc_font_family_display_3_material = 2131623950;
        public static final int abc_font_family_display_4_material = 2131623951;
        public static final int abc_font_family_headline_material = 2131623952;
        public static final int abc_font_family_menu_material = 2131623953;
        public static final int abc_font_family_subhead_material = 2131623954;
        public static final int abc_font_family_title_material = 2131623955;
        public static final int abc_search_hint = 2131623956;
        public static final int abc_searchview_description_clear = 2131623957;
        public static final int abc_searchview_description_query = 2131623958;
        public static final int abc_searchview_description_search = 2131623959;
        public static final int abc_searchview_description_submit = 2131623960;
        public static final int abc_searchview_description_voice = 2131623961;
        public static final int abc_shareactionprovider_share_with = 2131623962;
        public static final int abc_shareactionprovider_share_with_application = 2131623963;
        public static final int abc_toolbar_collapse_description = 2131623964;
        public static final int about_app = 2131623965;
        public static final int account_setting_sub_title_unbind = 2131623966;
        public static final int app_name = 2131623967;
        public static final int app_send = 2131623968;
        public static final int basis_platform_meng_dou = 2131623987;
        public static final int fans_notification = 2131624003;
        public static final int follow_user_notification = 2131624005;
        public static final int friend_notification = 2131624006;
        public static final int gallery_all_pic = 2131624007;
        public static final int gallery_all_pic_and_video = 2131624008;
        public static final int gallery_all_video = 2131624009;
        public static final int gallery_delete_one_pic = 2131624010;
        public static final int gallery_delete_one_video = 2131624011;
        public static final int gallery_format_limit = 2131624012;
        public static final int gallery_pic_or_video_selected = 2131624013;
        public static final int gallery_pic_selected = 2131624014;
        public static final int gallery_video_duration_limit = 2131624015;
        public static final int gallery_video_frame_limit = 2131624016;
        public static final int gallery_video_selected = 2131624017;
        public static final int gallery_video_time_limit = 2131624018;
        public static final int hint_phone_code = 2131624019;
        public static final int hint_phone_input = 2131624020;
        public static final int hours_ago = 2131624021;
        public static final int ignore = 2131624022;
        public static final int image_share = 2131624023;
        public static final int just_now = 2131624024;
        public static final int live_notification = 2131624025;
        public static final int minutes_ago = 2131624026;
        public static final int night_notifycation = 2131624027;
        public static final int night_setting_tips = 2131624028;
        public static final int notify_setting_title = 2131624029;
        public static final int ok = 2131624030;
        public static final int over_x_years = 2131624031;
        /**
         * Another gap: over_x_years is 2131624031 and this field is 2131624037, so the six numbers
         * between them match no field in this group.
         */
        public static final int phone_code_left_time = 2131624037;
        public static final int pickerview_cancel = 2131624038;
        public static final int pickerview_day = 2131624039;
        public static final int pickerview_hours = 2131624040;
        public static final int pickerview_minutes = 2131624041;
        public static final int pickerview_month = 2131624042;
        public static final int pickerview_seconds = 2131624043;
        public static final int pickerview_submit = 2131624044;
        public static final int pickerview_year = 2131624045;
        public static final int refund_text = 2131624052;
        public static final int refund_text_author = 2131624053;
        public static final int refund_text_date = 2131624054;
        public static final int refund_title = 2131624055;
        public static final int resend_phone_code = 2131624056;
        public static final int save_path = 2131624057;
        public static final int score_guide_dialog_cancel = 2131624058;
        public static final int score_guide_dialog_content = 2131624059;
        public static final int score_guide_dialog_to_store = 2131624060;
        public static final int search_menu_title = 2131624061;
        public static final int send_phone_code = 2131624062;
        public static final int session_banner_dialog_content = 2131624063;
        public static final int shake_notification = 2131624064;
        public static final int share_cancel = 2131624065;
        public static final int share_failure = 2131624066;
        public static final int share_success = 2131624067;
        public static final int share_tip_no_enough_media = 2131624068;
        public static final int share_tip_too_many_media = 2131624069;
        public static final int sns_publish_forbidden_tips = 2131624070;
        public static final int sound_notification = 2131624071;
        public static final int status_bar_notification_info_overflow = 2131624072;
        public static final int str_account_kickoff = 2131624073;
        public static final int str_add_user_plan_subtitle = 2131624074;
        public static final int str_agree = 2131624075;
        public static final int str_api_low = 2131624076;
        public static final int str_apply_friend = 2131624077;
        public static final int str_audio_permission_guide_tips = 2131624078;
        public static final int str_audio_permission_tips = 2131624079;
        public static final int str_auto_save = 2131624080;
        public static final int str_auto_save_guide_tips = 2131624081;
        public static final int str_back = 2131624082;
        public static final int str_beauty = 2131624083;
        public static final int str_beauty_retry = 2131624084;
        public static final int str_burnchat_recvsucc = 2131624085;
        public static final int str_camera = 2131624086;
        public static final int str_camera_open_fail = 2131624087;
        public static final int str_camera_permission_closed = 2131624088;
        public static final int str_camera_permission_guide_tips = 2131624089;
        public static final int str_camera_permission_tips = 2131624090;
        public static final int str_camera_set_title = 2131624091;
        public static final int str_camera_settings = 2131624092;
        public static final int str_cancel = 2131624093;
        public static final int str_change_save_path = 2131624094;
        public static final int str_clear_cache = 2131624095;
        public static final int str_composition = 2131624096;
        public static final int str_confirm = 2131624097;
        public static final int str_confirm_change_save_path = 2131624098;
        public static final int str_confirm_delete_pic_video = 2131624099;
        public static final int str_conform_reset_face_adjust_content = 2131624100;
        public static final int str_conform_sure = 2131624101;
        public static final int str_cstm_send_img_chatting = 2131624102;
        public static final int str_del_pic_ornot = 2131624103;
        public static final int str_del_video_ornot = 2131624104;
        public static final int str_delay_shot = 2131624105;
        public static final int str_delete = 2131624106;
        public static final int str_delete_makeup = 2131624107;
        public static final int str_delete_makeup_tips = 2131624108;
        public static final int str_device_saved = 2131624109;
        public static final int str_error_tips = 2131624110;
        public static final int str_filter = 2131624111;
        public static final int str_finish = 2131624112;
        public static final int str_flash = 2131624113;
        public static final int str_front_camera_flash = 2131624114;
        public static final int str_gallery = 2131624115;
        public static final int str_grant_camera_permission = 2131624116;
        public static final int str_grant_mic_permission = 2131624117;
        public static final int str_high_quality = 2131624118;
        public static final int str_hq_open_tips = 2131624119;
        public static final int str_inform_default_contact_content = 2131624120;
        public static final int str_inform_default_main_content = 2131624121;
        public static final int str_join = 2131624122;
        public static final int str_local_filter_big_face = 2131624123;
        public static final int str_local_filter_long_nose = 2131624124;
        public static final int str_local_filter_mouth = 2131624125;
        public static final int str_local_filter_samll_face = 2131624126;
        public static final int str_local_filter_shrunk = 2131624127;
        public static final int str_local_filter_thin_cheekbone = 2131624128;
        public static final int str_local_filter_thin_face = 2131624129;
        public static final int str_local_filter_thin_mandible = 2131624130;
        public static final int str_local_filter_thin_nose = 2131624131;
        public static final int str_local_makeups = 2131624132;
        public static final int str_makeup = 2131624133;
        public static final int str_market_score_item = 2131624134;
        public static final int str_mic_permission_closed = 2131624135;
        public static final int str_msg_readed = 2131624136;
        public static final int str_msg_reading = 2131624137;
        public static final int str_music = 2131624138;
        public static final int str_net_error_tips = 2131624139;
        public static final int str_network_failed = 2131624140;
        public static final int str_network_tip_change_to_mobile = 2131624141;
        public static final int str_network_tip_invalid = 2131624142;
        public static final int str_never_share_screen_shot = 2131624143;
        public static final int str_no_photo = 2131624144;
        public static final int str_not_install_app_market = 2131624145;
        public static final int str_ok = 2131624146;
        public static final int str_open_fail_tips_one = 2131624147;
        public static final int str_open_fail_tips_three = 2131624148;
        public static final int str_open_fail_tips_two = 2131624149;
        public static final int str_open_mic_perm = 2131624150;
        public static final int str_open_mic_perm_request = 2131624151;
        public static final int str_open_sdcard_perm_request = 2131624152;
        public static final int str_other_read = 2131624153;
        public static final int str_other_screenshot = 2131624154;
        public static final int str_other_unsupport = 2131624155;
        public static final int str_posture = 2131624156;
        public static final int str_private_protocol = 2131624157;
        public static final int str_private_protocol_title = 2131624158;
        public static final int str_pull_to_refresh = 2131624159;
        public static final int str_qq_not_found_tips = 2131624160;
        public static final int str_recv_unsupport = 2131624161;
        public static final int str_recvfail = 2131624162;
        public static final int str_recving = 2131624163;
        public static final int str_save_failed = 2131624164;
        public static final int str_save_file_success = 2131624165;
        public static final int str_save_path_hint = 2131624166;
        public static final int str_save_path_warn = 2131624167;
        public static final int str_save_success_click_back = 2131624168;
        public static final int str_screen_shot_no_tip_confirm = 2131624169;
        public static final int str_screen_shot_share = 2131624170;
        public static final int str_screen_shot_share_btn = 2131624171;
        public static final int str_screen_shot_share_btn_with_num = 2131624172;
        public static final int str_screenshot_reach_max_share_count = 2131624173;
        public static final int str_screenshot_recv = 2131624174;
        public static final int str_screenshot_send = 2131624175;
        public static final int str_screenshot_share_at_least_one_pic = 2131624176;
        public static final int str_select_all = 2131624177;
        public static final int str_send_failed = 2131624178;
        public static final int str_sending = 2131624179;
        public static final int str_sendsucc = 2131624180;
        public static final int str_service_set_title = 2131624181;
        public static final int str_settings = 2131624182;
        public static final int str_settings_config_gallery_path = 2131624183;
        public static final int str_settings_feed_back = 2131624184;
        public static final int str_settings_gallery = 2131624185;
        public static final int str_settings_open_source = 2131624186;
        public static final int str_settings_send_feedback = 2131624187;
        public static final int str_settings_service_item = 2131624188;
        public static final int str_settings_watermark = 2131624189;
        public static final int str_share = 2131624190;
        public static final int str_share_pic_failed = 2131624191;
        public static final int str_share_pic_no_net = 2131624192;
        public static final int str_share_pony_tips = 2131624193;
        public static final int str_shot = 2131624194;
        public static final int str_sns_publish = 2131624195;
        public static final int str_sns_publish_failed = 2131624196;
        public static final int str_sns_publish_success = 2131624197;
        public static final int str_soft_or_flash = 2131624198;
        public static final int str_storage_permission = 2131624199;
        public static final int str_storage_permission_guide_tips = 2131624200;
        public static final int str_storage_permission_tips = 2131624201;
        public static final int str_style_charisma = 2131624202;
        public static final int str_success_change_save_path = 2131624203;
        public static final int str_tip_hot = 2131624204;
        public static final int str_tip_new = 2131624205;
        public static final int str_tips_edit_exit = 2131624206;
        public static final int str_touch_shot = 2131624207;
        public static final int str_txt_msg = 2131624208;
        public static final int str_unselect_all = 2131624209;
        public static final int str_uploaded_avatar_failed = 2131624210;
        public static final int str_video_guide_share_sns_tips = 2131624211;
        public static final int str_video_permission_guide_tips = 2131624212;
        public static final int str_video_permission_tips = 2131624213;
        public static final int str_voip_communicating = 2131624214;
        public static final int str_voip_communication_interrupted = 2131624215;
        public static final int str_voip_inviting = 2131624216;
        public static final int str_voip_recv_refused = 2131624217;
        public static final int str_voip_recv_timeout = 2131624218;
        public static final int str_voip_refused = 2131624219;
        public static final int str_voip_send_timeout = 2131624220;
        public static final int str_voip_send_timout_other_know = 2131624221;
        public static final int str_voip_send_unsupport = 2131624222;
        public static final int str_wall_paper_vedio_unsupport_tips = 2131624223;
        public static final int str_wall_pic = 2131624224;
        public static final int str_wb_not_found_tips = 2131624225;
        public static final int str_weixin_link_share = 2131624226;
        public static final int str_weixin_share_dialog_sub_title = 2131624227;
        public static final int str_weixin_share_dialog_title = 2131624228;
        public static final int str_weixin_video_share = 2131624229;
        public static final int str_wx_not_found_tips = 2131624230;
        public static final int style_title = 2131624231;
        public static final int text_input_code = 2131624232;
        public static final int tip_beautymakeups_disable = 2131624233;
        public static final int title_activity_web_view = 2131624234;
        public static final int title_bind_phone = 2131624235;
        public static final int title_valid_code = 2131624236;
        public static final int upgrade_download = 2131624237;
        public static final int upgrade_new_version = 2131624238;
        public static final int upgrade_redownload_apk = 2131624239;
        public static final int video_share = 2131624240;
        public static final int webview_net_err = 2131624241;
        public static final int x_days = 2131624242;
        public static final int x_months = 2131624243;
        public static final int yesterday = 2131624244;
        /**
         * x_days, x_months, yesterday and yuan close the list with four consecutive values,
         * 2131624242 to 2131624245. Read as R2.Strings.yuan, this last field compiles to
         * 2131624245 in the caller.
         */
        public static final int yuan = 2131624245;

        private Strings() {
        }
    }

    /**
     * Twelve constants. The ten TextAppearance_ entries are consecutive from 2131689722 to
     * 2131689731, then the two Widget_ entries jump to 2131689850 and 2131689851. Names keep their
     * capitals and underscores exactly as written and must be referenced verbatim.
     */
    public static final class Style {
        public static final int TextAppearance_Compat_Notification = 2131689722;
        public static final int TextAppearance_Compat_Notification_Info = 2131689723;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689724;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689725;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689726;
        public static final int TextAppearance_Compat_Notification_Media = 2131689727;
        public static final int TextAppearance_Compat_Notification_Time = 2131689728;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689729;
        public static final int TextAppearance_Compat_Notification_Title = 2131689730;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689731;
        public static final int Widget_Compat_NotificationActionContainer = 2131689850;
        public static final int Widget_Compat_NotificationActionText = 2131689851;

        private Style() {
        }
    }

    /**
     * Unlike the other holders, this one pairs int arrays with index constants. Each field named
     * X_something gives the position of a value inside array X. For example,
     * FontFamily[FontFamily_fontProviderQuery] is FontFamily[5], which is 2130903222, the same
     * number as Attrs.fontProviderQuery.
     */
    public static final class Styleable {
        /**
         * The final modifier fixes which array the field refers to, not its elements. The array is
         * not a compile-time constant, so it is not copied into callers: every reader uses this
         * one shared array object at run time.
         */
        public static final int[] FontFamily = {2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222};
        /**
         * The android_ index constants are declared in the order font, fontStyle, fontWeight but
         * hold 0, 2, 1. Index 1 is fontWeight and index 2 is fontStyle, so code must look values
         * up by these names, not by their order in the source.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * The first three entries, 16844082, 16844083 and 16844095, match none of R2's fields and
         * are addressed by the FontFamilyFont_android_ indices 0, 1 and 2. The last three equal
         * Attrs.font (2130903215), Attrs.fontStyle (2130903223) and Attrs.fontWeight (2130903224),
         * in that order.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903215, 2130903223, 2130903224};
        /**
         * FontFamilyFont[3] is 2130903215, equal to Attrs.font. The fontStyle and fontWeight
         * indices below follow at 4 and 5, matching the tail of the array.
         */
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Indices 0 through 5 follow the entries of FontFamily in order. For instance,
         * FontFamily[FontFamily_fontProviderFetchStrategy] is FontFamily[2], which is 2130903219,
         * the value of Attrs.fontProviderFetchStrategy. Reordering the array without renumbering
         * these constants would make each lookup return a neighbour's value.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private Styleable() {
        }
    }
}
