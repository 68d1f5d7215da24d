/*
 * Declares string key literals as public static final fields, with no methods or logic. The
 * literals follow no single naming scheme: most start with "sys_", several use dotted "sys."
 * names, three start with "tt_", and one has no prefix. Each key is the literal itself, so
 * renaming a constant changes nothing, but editing its string yields a different key.
 */
package com.lemon.faceu.common.config;

public class SysPrefKeys {

    public static final String ttSsid = "tt_ssid";
    public static final String ttTdid = "tt_tdid";
    public static final String ttIid = "tt_iid";

    public static final String decorateShareIconType = "decorate_share_icon_type";

    public static final String chatEntryRedDot = "sys_chat_entry_red_dot";
    public static final String chatSettingWatermarkPoint = "sys_chat_setting_watermark_point";
    /**
     * Dotted keys sit alongside underscored ones, and the two styles are not interchangeable.
     * "sys.disable.auto.save" and "sys_disable_auto_save" are different strings.
     */
    public static final String faceAdjustConfigDataFlag = "sys.face.adjust.config.data.flag";
    public static final String disableAutoSave = "sys.disable.auto.save";
    public static final String disableDeleteMakeup = "sys.disable.delete.makeup";
    public static final String deleteMakeupFlag = "sys.delete.makeup.flag";
    public static final String chatSettingUserExperiencePoint = "sys_chat_setting_user_experience_point";
    public static final String cameraSettingTips = "sys_camera_setting_tips";
    public static final String cameraComposition = "sys_camera_composition";
    public static final String settingWatermarkClick = "sys_setting_watermark_click";
    public static final String settingAcneSpot = "sys_setting_acne_spot";
    public static final String isHighModel = "sys_is_high_model";
    public static final String uploadErrorZip = "sys_upload_error_zip";

    /**
     * gpu information
     */
    public static final String cacheGpuInfo = "sys.cache.gpuinfo";

    public static final String hqTakePictureClose = "sys.hqtakepicture.close";

    public static final String localH5Close = "sys.local.h5.close";

    /**
     * This is the only key with upper-case letters. The literal is case-sensitive, so "OPEN" must
     * stay upper-case for the key to remain the same.
     */
    public static final String pictureYuvOpen = "sys.picture.yuv.OPEN";

    public static final String alreadyScored = "sys_already_scored";

    public static final String scoreGuideCancelTimes = "sys_score_guide_cancel_times";
    public static final String dailyActiveTime = "sys_daily_active_time";
    public static final String pictureSaveTimes = "sys_picture_save_times";
    public static final String scoreGuideLastShowTime = "sys_score_guide_last_show_time";

    /**
     * h5 entrance group info
     */
    public static final String h5EntranceJsonArrayString = "sys_h5_entrance_json_array_string";

    public static final String lastStyleSlideType = "sys_last_style_slide_type";

    /***
     * fps start record time
     */
    public static final String fpsStartRecordTime = "sys_fps_start_record_time";

    /**
     * This pairs by name with fpsStartRecordTime above, but the two are independent constants with
     * no shared logic in this class.
     */
    public static final String fpsRecordCount = "sys_fps_record_count";

    /***
     * h5 survey url string
     */
    public static final String h5SurveyUrlString = "sys_h5_survey_url_string";

    /***
     * h5 survey icon string
     */
    public static final String h5SurveyIconString = "sys_h5_survey_icon_string";

    public static final String mccInfoReport = "sys_mcc_info_report";

    public static final String disablePosture = "sys_disable_posture";

    public static final String locationInfoCache = "sys_location_info_cache";

    /**
     * This key is separate from disableAutoSave, and the two literals differ.
     */
    public static final String autoSaveSelected = "sys.auto.save.selected";


}
