/*
 * Re-exposes the UI kit's generated resource ids as static constants, grouped into nested classes
 * by resource type, so callers name a resource through these classes. Each int field is set from
 * the matching R field and so holds the same id. Each int[] field refers to the same array object
 * as its R.styleable counterpart. Nothing here loads a resource: callers pass the ids on to
 * Android's Resources, inflaters, view lookups and TypedArray getters. Because an id is only an
 * int, passing an id from the wrong group still compiles; the resource type is checked only when
 * the resource is loaded.
 */
package com.draletro.beauty.uimodule;

/**
 * The UI kit's resource ids, by resource type (values from R).
 */
public final class UiResources {
    /**
     * The private constructor keeps the holder from being instantiated; every member is static and
     * is reached through the nested classes.
     */
    private UiResources() {
    }

    /**
     * Animation resource ids, for AnimationUtils.loadAnimation(context, id) or for the enter and
     * exit arguments of a transition call; the id alone carries no duration or interpolator, which
     * come from the resource file when it is loaded.
     */
    public static final class AnimRes {
        public static final int anim_bottom_hide = R.anim.anim_bottom_hide;
        public static final int anim_bottom_show = R.anim.anim_bottom_show;
        public static final int anim_popup_in = R.anim.anim_popup_in;
        public static final int anim_popup_out = R.anim.anim_popup_out;
        /**
         * The tips popup has its own in and out pair apart from anim_popup_in and anim_popup_out,
         * so a change to one pair leaves the other pair's animation as it was.
         */
        public static final int anim_tips_popup_in = R.anim.anim_tips_popup_in;
        public static final int anim_tips_popup_out = R.anim.anim_tips_popup_out;
        public static final int fadeout = R.anim.fadeout;
    }

    /**
     * Color resource ids, not color values. Resolve them with ContextCompat.getColor or
     * Resources.getColor before giving them to a Paint or a TextView; passing the id itself where
     * an ARGB int is expected gives a wrong color without any error.
     */
    public static final class ColorRes {
        public static final int app_blue = R.color.app_blue;
        public static final int app_color = R.color.app_color;
        public static final int app_green = R.color.app_green;
        public static final int app_pink = R.color.app_pink;
        public static final int app_red_yellow = R.color.app_red_yellow;
        public static final int app_text = R.color.app_text;
        public static final int app_warning = R.color.app_warning;
        public static final int app_yellow = R.color.app_yellow;
        /**
         * These ids hold no color data themselves; whatever value black_eighty_percent and its
         * neighbours stand for comes from the color resource when it is resolved.
         */
        public static final int black_eighty_percent = R.color.black_eighty_percent;
        public static final int black_seventy_percent = R.color.black_seventy_percent;
        public static final int black_thirty_four_percent = R.color.black_thirty_four_percent;
        public static final int status_bar_color = R.color.status_bar_color;
        /**
         * A color id can name a state list as well as a single color. For a state list,
         * getColorStateList returns every state, while getColor gives only the default entry.
         */
        public static final int text_black_selector = R.color.text_black_selector;
        public static final int text_color_selector = R.color.text_color_selector;
        /**
         * Passing 0 where a resource id is expected means no resource, which is not the same as
         * passing this id; the two are not interchangeable.
         */
        public static final int transparent = R.color.transparent;
        public static final int warn_text_color_selector = R.color.warn_text_color_selector;
        public static final int white = R.color.white;
        public static final int white_forty_percent = R.color.white_forty_percent;
        public static final int white_sixty_percent = R.color.white_sixty_percent;
    }

    /**
     * Dimension ids. Resources.getDimensionPixelSize(id) converts the stored dp or sp value to
     * pixels for the current display, so one id yields different pixel counts on different
     * densities; for instance, a 16dp value becomes 32 px at a density of 2.0.
     */
    public static final class DimenRes {
        public static final int app_queue_tips_height = R.dimen.app_queue_tips_height;
        /**
         * Text sizes read via getDimension come back in pixels, while TextView.setTextSize(float)
         * takes sp. A pixel value should therefore go through
         * setTextSize(TypedValue.COMPLEX_UNIT_PX, size) to keep its size.
         */
        public static final int checkedittext_hint_text_size = R.dimen.checkedittext_hint_text_size;
        public static final int checkedittext_normal_text_size = R.dimen.checkedittext_normal_text_size;
    }

    /**
     * Drawable ids, for ContextCompat.getDrawable or ImageView.setImageResource. One more drawable
     * id, popup_view_corner_bg, is kept in the lower-case drawable class at the end rather than
     * here.
     */
    public static final class DrawableRes {
        public static final int authen_toast_background = R.drawable.authen_toast_background;
        public static final int edit_ic_down = R.drawable.edit_ic_down;
        public static final int ic_gender_tag_female = R.drawable.ic_gender_tag_female;
        public static final int ic_gender_tag_male = R.drawable.ic_gender_tag_male;
        public static final int pull_down_clear_gray = R.drawable.pull_down_clear_gray;
        public static final int pull_down_clear_white = R.drawable.pull_down_clear_white;
        public static final int sns_ic_sticker_n = R.drawable.sns_ic_sticker_n;
    }

    /**
     * View ids from R.id, for findViewById and view tags. findViewById searches only the view it
     * is called on and that view's children, so an id here returns null unless the layout inflated
     * under that view declares it.
     */
    public static final class IdRes {
        public static final int app_line_bar = R.id.app_line_bar;
        public static final int btn_apply_msg_clear = R.id.btn_apply_msg_clear;
        public static final int btn_checkedittext_clear = R.id.btn_checkedittext_clear;
        public static final int btn_choose_item = R.id.btn_choose_item;
        public static final int btn_comment_keyboard_sure = R.id.btn_comment_keyboard_sure;
        public static final int btn_comment_status_retry = R.id.btn_comment_status_retry;
        /**
         * btn_confirm_dialog_ok and _cancel, btn_prompt_ok and _cancel, and btn_positive and
         * btn_negative are all distinct ids. A click handler has to match the id that the inflated
         * layout actually uses.
         */
        public static final int btn_confirm_dialog_cancel = R.id.btn_confirm_dialog_cancel;
        public static final int btn_confirm_dialog_ok = R.id.btn_confirm_dialog_ok;
        public static final int btn_flow_manager_cancel = R.id.btn_flow_manager_cancel;
        public static final int btn_flow_manager_ok = R.id.btn_flow_manager_ok;
        public static final int btn_inform_dialog_ok = R.id.btn_inform_dialog_ok;
        public static final int btn_longclick_menu_cancel = R.id.btn_longclick_menu_cancel;
        public static final int btn_menu_dialog_cancel = R.id.btn_menu_dialog_cancel;
        public static final int btn_negative = R.id.btn_negative;
        public static final int btn_positive = R.id.btn_positive;
        public static final int btn_prompt_cancel = R.id.btn_prompt_cancel;
        public static final int btn_prompt_ok = R.id.btn_prompt_ok;
        public static final int chat_session_window_icon = R.id.chat_session_window_icon;
        public static final int et_apply_message = R.id.et_apply_message;
        public static final int et_checkedittext_text = R.id.et_checkedittext_text;
        public static final int et_code = R.id.et_code;
        public static final int et_comment_keyboard_input = R.id.et_comment_keyboard_input;
        public static final int et_phone = R.id.et_phone;
        public static final int fl_content_container = R.id.fl_content_container;
        public static final int fl_popup_fragment_ctn = R.id.fl_popup_fragment_ctn;
        public static final int fl_popup_windows_container = R.id.fl_popup_windows_container;
        public static final int fl_prompt_content = R.id.fl_prompt_content;
        public static final int icet_edit_text = R.id.icet_edit_text;
        public static final int iv_common_user_avatar = R.id.iv_common_user_avatar;
        public static final int iv_common_user_avatar_gender_tag = R.id.iv_common_user_avatar_gender_tag;
        public static final int iv_divider_line = R.id.iv_divider_line;
        public static final int iv_effect_icon = R.id.iv_effect_icon;
        public static final int iv_effect_icon_bg = R.id.iv_effect_icon_bg;
        public static final int iv_info = R.id.iv_info;
        public static final int iv_item_arrow = R.id.iv_item_arrow;
        public static final int iv_next = R.id.iv_next;
        public static final int iv_refreshing = R.id.iv_refreshing;
        public static final int iv_share_more = R.id.iv_share_more;
        /**
         * Each share target has its own iv_share_to_ id here, with matching pb_ and rl_ ids
         * further down. These are separate ids, so looking up one never returns the view that
         * carries another.
         */
        public static final int iv_share_to_circle = R.id.iv_share_to_circle;
        public static final int iv_share_to_qq = R.id.iv_share_to_qq;
        public static final int iv_share_to_qzone = R.id.iv_share_to_qzone;
        public static final int iv_share_to_sina = R.id.iv_share_to_sina;
        public static final int iv_share_to_wechat = R.id.iv_share_to_wechat;
        public static final int iv_sns_publish_result_content = R.id.iv_sns_publish_result_content;
        public static final int iv_sns_publish_result_tag = R.id.iv_sns_publish_result_tag;
        public static final int iv_tip = R.id.iv_tip;
        public static final int iv_update_ver_content = R.id.iv_update_ver_content;
        public static final int linearlayout_longclick_menu_delete = R.id.linearlayout_longclick_menu_delete;
        public static final int ll_comment_status_loading = R.id.ll_comment_status_loading;
        public static final int ll_comment_status_retry = R.id.ll_comment_status_retry;
        public static final int ll_flow_manager_confirm_ctn = R.id.ll_flow_manager_confirm_ctn;
        public static final int ll_prompt_buttons = R.id.ll_prompt_buttons;
        public static final int ll_prompt_container = R.id.ll_prompt_container;
        public static final int lv_menu_fargment = R.id.lv_menu_fargment;
        public static final int pb_circle_share = R.id.pb_circle_share;
        public static final int pb_loading = R.id.pb_loading;
        public static final int pb_more_share = R.id.pb_more_share;
        public static final int pb_progressing = R.id.pb_progressing;
        public static final int pb_qq_share = R.id.pb_qq_share;
        public static final int pb_qzone_share = R.id.pb_qzone_share;
        public static final int pb_refreshing = R.id.pb_refreshing;
        public static final int pb_sina_share = R.id.pb_sina_share;
        public static final int pb_wechat_share = R.id.pb_wechat_share;
        public static final int pop_item_line = R.id.pop_item_line;
        public static final int progressbar = R.id.progressbar;
        /**
         * View.setTag(int, Object) accepts only resource ids as keys, which makes an R.id value
         * such as req_code usable there. Being a generated id, its number can change when the
         * resources change, so it should not be stored or compared across builds.
         */
        public static final int req_code = R.id.req_code;
        public static final int rl_checkedittext_text = R.id.rl_checkedittext_text;
        public static final int rl_comment_keyboard = R.id.rl_comment_keyboard;
        public static final int rl_comment_keyboard_input = R.id.rl_comment_keyboard_input;
        public static final int rl_common_menu_content = R.id.rl_common_menu_content;
        public static final int rl_common_user_avatar = R.id.rl_common_user_avatar;
        public static final int rl_flow_manager_content = R.id.rl_flow_manager_content;
        public static final int rl_flow_manager_root_ctn = R.id.rl_flow_manager_root_ctn;
        public static final int rl_menu_dialog_content = R.id.rl_menu_dialog_content;
        public static final int rl_menu_dialog_content_second = R.id.rl_menu_dialog_content_second;
        public static final int rl_menu_dialog_title = R.id.rl_menu_dialog_title;
        public static final int rl_mini_dialog_title_ctn = R.id.rl_mini_dialog_title_ctn;
        public static final int rl_popup_fragment_content = R.id.rl_popup_fragment_content;
        public static final int rl_popup_fragment_ctn = R.id.rl_popup_fragment_ctn;
        public static final int rl_popup_fragment_title_ctn = R.id.rl_popup_fragment_title_ctn;
        public static final int rl_refreshing = R.id.rl_refreshing;
        public static final int rl_share_circle = R.id.rl_share_circle;
        public static final int rl_share_more = R.id.rl_share_more;
        public static final int rl_share_qq = R.id.rl_share_qq;
        public static final int rl_share_qzone = R.id.rl_share_qzone;
        public static final int rl_share_sina = R.id.rl_share_sina;
        public static final int rl_share_wechat = R.id.rl_share_wechat;
        public static final int rv_common_menu = R.id.rv_common_menu;
        public static final int submit = R.id.submit;
        public static final int switch_btn = R.id.switch_btn;
        public static final int switch_pre_iv_tip = R.id.switch_pre_iv_tip;
        /**
         * Ids are unique within R.id, but several inflated layouts in one hierarchy may each
         * declare the same id; findViewById then returns the first match in its search order.
         */
        public static final int text_tip = R.id.text_tip;
        public static final int textview_confirm_dialog_content = R.id.textview_confirm_dialog_content;
        public static final int textview_confirm_dialog_title = R.id.textview_confirm_dialog_title;
        public static final int title_bar = R.id.title_bar;
        public static final int title_list = R.id.title_list;
        public static final int toggle_btn_switch = R.id.toggle_btn_switch;
        public static final int tv_checkedittext_tips = R.id.tv_checkedittext_tips;
        public static final int tv_comment_status_empty = R.id.tv_comment_status_empty;
        public static final int tv_common_center_tip = R.id.tv_common_center_tip;
        public static final int tv_common_menu_cancel = R.id.tv_common_menu_cancel;
        public static final int tv_common_menu_item = R.id.tv_common_menu_item;
        public static final int tv_confirm_fragment_content = R.id.tv_confirm_fragment_content;
        public static final int tv_count_item_subtitle = R.id.tv_count_item_subtitle;
        public static final int tv_count_item_title = R.id.tv_count_item_title;
        public static final int tv_dialog_delete = R.id.tv_dialog_delete;
        public static final int tv_flow_manager_content = R.id.tv_flow_manager_content;
        public static final int tv_inform_dialog_contact_content = R.id.tv_inform_dialog_contact_content;
        public static final int tv_inform_dialog_main_content = R.id.tv_inform_dialog_main_content;
        public static final int tv_item_subtitle = R.id.tv_item_subtitle;
        public static final int tv_item_title = R.id.tv_item_title;
        public static final int tv_menu_dialog_content = R.id.tv_menu_dialog_content;
        public static final int tv_menu_dialog_content_second = R.id.tv_menu_dialog_content_second;
        public static final int tv_menu_dialog_subtitle = R.id.tv_menu_dialog_subtitle;
        public static final int tv_menu_dialog_title = R.id.tv_menu_dialog_title;
        public static final int tv_menu_fragment_item = R.id.tv_menu_fragment_item;
        public static final int tv_mini_dialog_content = R.id.tv_mini_dialog_content;
        public static final int tv_mini_dialog_title = R.id.tv_mini_dialog_title;
        public static final int tv_popup_fragment_title = R.id.tv_popup_fragment_title;
        public static final int tv_prompt_sub_title = R.id.tv_prompt_sub_title;
        public static final int tv_prompt_title = R.id.tv_prompt_title;
        public static final int tv_refreshing = R.id.tv_refreshing;
        public static final int tv_sns_publish_result = R.id.tv_sns_publish_result;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title_bar_left = R.id.tv_title_bar_left;
        public static final int tv_title_bar_right = R.id.tv_title_bar_right;
        public static final int tv_title_bar_title = R.id.tv_title_bar_title;
        public static final int tv_update_ver_failed = R.id.tv_update_ver_failed;
        public static final int txt_title = R.id.txt_title;
        public static final int v_anim_background = R.id.v_anim_background;
        public static final int v_prompt_divider = R.id.v_prompt_divider;
        public static final int view_common_menu_empty = R.id.view_common_menu_empty;
        public static final int view_feed_tip_off = R.id.view_feed_tip_off;
        public static final int vs_activity_common_center_tip = R.id.vs_activity_common_center_tip;
        public static final int vs_feed_tip_off = R.id.vs_feed_tip_off;
    }

    /**
     * Layout ids, for LayoutInflater.inflate(id, parent, attachToRoot) or
     * Activity.setContentView(id); the ids in IdRes can be found only after one of these layouts
     * has been inflated.
     */
    public static final class LayoutRes {
        public static final int activity_force_update = R.layout.activity_force_update;
        public static final int activity_phone_code = R.layout.activity_phone_code;
        public static final int activity_phone_input = R.layout.activity_phone_input;
        public static final int activity_root_layout = R.layout.activity_root_layout;
        public static final int common_menu_item = R.layout.common_menu_item;
        public static final int edittext_identifying_code = R.layout.edittext_identifying_code;
        public static final int fragment_flow_manager = R.layout.fragment_flow_manager;
        public static final int item_cameara_setting = R.layout.item_cameara_setting;
        public static final int layout_app_divider = R.layout.layout_app_divider;
        public static final int layout_apply_effect_btn_view = R.layout.layout_apply_effect_btn_view;
        public static final int layout_applymsg_fragment = R.layout.layout_applymsg_fragment;
        public static final int layout_category_preference = R.layout.layout_category_preference;
        public static final int layout_check_edittext = R.layout.layout_check_edittext;
        public static final int layout_comment_keyboard = R.layout.layout_comment_keyboard;
        public static final int layout_comment_status = R.layout.layout_comment_status;
        public static final int layout_common_menu = R.layout.layout_common_menu;
        public static final int layout_common_user_avatar = R.layout.layout_common_user_avatar;
        public static final int layout_confirm_dialog = R.layout.layout_confirm_dialog;
        public static final int layout_confirm_fragment = R.layout.layout_confirm_fragment;
        public static final int layout_confirm_fragment_height_self_adaption = R.layout.layout_confirm_fragment_height_self_adaption;
        public static final int layout_contains_title_confirm_dialog = R.layout.layout_contains_title_confirm_dialog;
        public static final int layout_divider_preference = R.layout.layout_divider_preference;
        public static final int layout_feed_tip_off = R.layout.layout_feed_tip_off;
        public static final int layout_home_page_count_item = R.layout.layout_home_page_count_item;
        public static final int layout_info_preference = R.layout.layout_info_preference;
        public static final int layout_inform_dialog = R.layout.layout_inform_dialog;
        public static final int layout_item_pop = R.layout.layout_item_pop;
        public static final int layout_line_preference = R.layout.layout_line_preference;
        public static final int layout_longclick_menu_dialog = R.layout.layout_longclick_menu_dialog;
        public static final int layout_material_title_bar = R.layout.layout_material_title_bar;
        public static final int layout_menu_dialog = R.layout.layout_menu_dialog;
        public static final int layout_menu_fragment = R.layout.layout_menu_fragment;
        public static final int layout_menu_fragment_item = R.layout.layout_menu_fragment_item;
        public static final int layout_mini_dialog = R.layout.layout_mini_dialog;
        public static final int layout_permission_dialog = R.layout.layout_permission_dialog;
        public static final int layout_popup_fragment = R.layout.layout_popup_fragment;
        public static final int layout_progress_preference = R.layout.layout_progress_preference;
        public static final int layout_prompt_base_fragment = R.layout.layout_prompt_base_fragment;
        public static final int layout_refresh_header_contact = R.layout.layout_refresh_header_contact;
        public static final int layout_share_platform_content = R.layout.layout_share_platform_content;
        public static final int layout_sns_publish_result = R.layout.layout_sns_publish_result;
        public static final int layout_sns_video_loading = R.layout.layout_sns_video_loading;
        public static final int layout_switch_preference = R.layout.layout_switch_preference;
        public static final int layout_tips_preference = R.layout.layout_tips_preference;
        public static final int layout_update_version = R.layout.layout_update_version;
        public static final int popup_view_button = R.layout.popup_view_button;
        public static final int popup_view_progress = R.layout.popup_view_progress;
        public static final int pull_down_loading_view = R.layout.pull_down_loading_view;
        public static final int title_popup = R.layout.title_popup;
    }

    /**
     * String ids. Context.getString(id) returns the text for the current locale, and getString(id,
     * args) fills in any format placeholders the string declares.
     */
    public static final class StringRes {
        public static final int hint_phone_code = R.string.hint_phone_code;
        public static final int hint_phone_input = R.string.hint_phone_input;
        public static final int ignore = R.string.ignore;
        public static final int phone_code_left_time = R.string.phone_code_left_time;
        public static final int resend_phone_code = R.string.resend_phone_code;
        public static final int str_account_kickoff = R.string.str_account_kickoff;
        /**
         * str_cancel, str_confirm and str_ok are separate entries, so each text is translated and
         * changed on its own.
         */
        public static final int str_cancel = R.string.str_cancel;
        public static final int str_confirm = R.string.str_confirm;
        public static final int str_error_tips = R.string.str_error_tips;
        public static final int str_ok = R.string.str_ok;
        public static final int str_qq_not_found_tips = R.string.str_qq_not_found_tips;
        public static final int str_settings_send_feedback = R.string.str_settings_send_feedback;
        public static final int str_sns_publish_failed = R.string.str_sns_publish_failed;
        public static final int str_sns_publish_success = R.string.str_sns_publish_success;
        public static final int str_wb_not_found_tips = R.string.str_wb_not_found_tips;
        public static final int str_wx_not_found_tips = R.string.str_wx_not_found_tips;
        public static final int text_input_code = R.string.text_input_code;
    }

    /**
     * Style ids, for places that take a style or theme resource, such as a Dialog constructor's
     * theme argument or Window.setWindowAnimations.
     */
    public static final class StyleRes {
        public static final int AnimHead = R.style.AnimHead;
        public static final int confirm_dialog = R.style.confirm_dialog;
        public static final int custom_dialog3 = R.style.custom_dialog3;
        public static final int longclick_menu_dialog = R.style.longclick_menu_dialog;
    }

    /**
     * Attribute array and indices for FaceModeLevelAdjustBar; StyleableRes below holds the same
     * kind of entries for six other views.
     */
    public static final class Styleable {
        /**
         * The array lists the attribute ids the view reads. Pass it to
         * obtainStyledAttributes(attrs, FaceModeLevelAdjustBar) and recycle the returned
         * TypedArray after reading. This field refers to the same array object as the one in
         * R.styleable, so writing into it would change that array too.
         */
        public static final int[] FaceModeLevelAdjustBar = R.styleable.FaceModeLevelAdjustBar;
        /**
         * Each FaceModeLevelAdjustBar_ int is an index into that array, not an attribute id. Read
         * it with a TypedArray getter such as getColor(FaceModeLevelAdjustBar_CircleColor,
         * fallback), which returns fallback when the attribute was not set in XML.
         */
        public static final int FaceModeLevelAdjustBar_CircleColor = R.styleable.FaceModeLevelAdjustBar_CircleColor;
        public static final int FaceModeLevelAdjustBar_circleDotColor = R.styleable.FaceModeLevelAdjustBar_circleDotColor;
        public static final int FaceModeLevelAdjustBar_defaultCircle = R.styleable.FaceModeLevelAdjustBar_defaultCircle;
        public static final int FaceModeLevelAdjustBar_lineWidth = R.styleable.FaceModeLevelAdjustBar_lineWidth;
        public static final int FaceModeLevelAdjustBar_paintBarColor = R.styleable.FaceModeLevelAdjustBar_paintBarColor;
        public static final int FaceModeLevelAdjustBar_paintHintBarColor = R.styleable.FaceModeLevelAdjustBar_paintHintBarColor;
        public static final int FaceModeLevelAdjustBar_shadow_mode = R.styleable.FaceModeLevelAdjustBar_shadow_mode;
        public static final int FaceModeLevelAdjustBar_showFlag = R.styleable.FaceModeLevelAdjustBar_showFlag;
        public static final int FaceModeLevelAdjustBar_sliderRadius = R.styleable.FaceModeLevelAdjustBar_sliderRadius;
        public static final int FaceModeLevelAdjustBar_spacing = R.styleable.FaceModeLevelAdjustBar_spacing;
        public static final int FaceModeLevelAdjustBar_step = R.styleable.FaceModeLevelAdjustBar_step;
        public static final int FaceModeLevelAdjustBar_text = R.styleable.FaceModeLevelAdjustBar_text;
        public static final int FaceModeLevelAdjustBar_textColor = R.styleable.FaceModeLevelAdjustBar_textColor;
        public static final int FaceModeLevelAdjustBar_textRightMargin = R.styleable.FaceModeLevelAdjustBar_textRightMargin;
        /**
         * A dimension attribute such as textSize is read with getDimension or
         * getDimensionPixelSize on the TypedArray, which converts the unit to pixels, so the value
         * is ready for Paint.setTextSize.
         */
        public static final int FaceModeLevelAdjustBar_textSize = R.styleable.FaceModeLevelAdjustBar_textSize;
    }

    /**
     * Attribute arrays and their indices for CameraAnimCircleView, CircleImageView, CommonButton,
     * CommonLayout, CommonUserAvatar and SettingItem. Each index belongs with the array whose name
     * prefixes it; used on a TypedArray built from another array, it reads an unrelated slot.
     */
    public static final class StyleableRes {
        /**
         * Used as obtainStyledAttributes(attrs, CameraAnimCircleView); the indices from
         * CameraAnimCircleView_desColor through _srcOutCircleWidth then select values from the
         * result.
         */
        public static final int[] CameraAnimCircleView = R.styleable.CameraAnimCircleView;
        public static final int CameraAnimCircleView_desColor = R.styleable.CameraAnimCircleView_desColor;
        public static final int CameraAnimCircleView_desWidth = R.styleable.CameraAnimCircleView_desWidth;
        public static final int CameraAnimCircleView_imageInnerResource = R.styleable.CameraAnimCircleView_imageInnerResource;
        public static final int CameraAnimCircleView_srcColor = R.styleable.CameraAnimCircleView_srcColor;
        public static final int CameraAnimCircleView_srcOutCircleWidth = R.styleable.CameraAnimCircleView_srcOutCircleWidth;
        public static final int[] CircleImageView = R.styleable.CircleImageView;
        public static final int CircleImageView_border_color = R.styleable.CircleImageView_border_color;
        public static final int CircleImageView_border_width = R.styleable.CircleImageView_border_width;
        /**
         * CommonButton_pressFloat indexes only the CommonButton array, and CommonLayout_pressAlpha
         * only the CommonLayout array; neither index is valid for the other view's TypedArray.
         */
        public static final int[] CommonButton = R.styleable.CommonButton;
        public static final int CommonButton_pressFloat = R.styleable.CommonButton_pressFloat;
        public static final int[] CommonLayout = R.styleable.CommonLayout;
        public static final int CommonLayout_pressAlpha = R.styleable.CommonLayout_pressAlpha;
        public static final int[] CommonUserAvatar = R.styleable.CommonUserAvatar;
        public static final int CommonUserAvatar_avatarSize = R.styleable.CommonUserAvatar_avatarSize;
        public static final int CommonUserAvatar_tagSize = R.styleable.CommonUserAvatar_tagSize;
        /**
         * SettingItem's indices, isCheck through toggleMarginRight, all point into this one array.
         * A boolean such as SettingItem_isSwitch is read with getBoolean(index, default), which
         * yields default when the XML leaves the attribute out.
         */
        public static final int[] SettingItem = R.styleable.SettingItem;
        public static final int SettingItem_isCheck = R.styleable.SettingItem_isCheck;
        public static final int SettingItem_isDivider = R.styleable.SettingItem_isDivider;
        public static final int SettingItem_isSwitch = R.styleable.SettingItem_isSwitch;
        public static final int SettingItem_setting_item_title = R.styleable.SettingItem_setting_item_title;
        public static final int SettingItem_setting_sub_tips = R.styleable.SettingItem_setting_sub_tips;
        public static final int SettingItem_subTitleMarginTop = R.styleable.SettingItem_subTitleMarginTop;
        public static final int SettingItem_subtitle = R.styleable.SettingItem_subtitle;
        public static final int SettingItem_titleMarginLft = R.styleable.SettingItem_titleMarginLft;
        public static final int SettingItem_toggleMarginRight = R.styleable.SettingItem_toggleMarginRight;
    }

    /**
     * A second drawable group with a lower-case name. Its one id is not repeated in DrawableRes,
     * so callers must look here for popup_view_corner_bg.
     */
    public static final class drawable {
        public static final int popup_view_corner_bg = R.drawable.popup_view_corner_bg;
    }
}
