/*
 * Holds the string keys used as event names in PostureViewModel.dispatch, plus a log tag. For
 * example, the posture list adapter sends KEY_ITEM_MOVE_CENTER with a row position,
 * KEY_UPDATE_SHOW_INFO with the tapped item, KEY_CLEAR_PRE_SELECT with its page type and
 * KEY_HIDE_POSTURE_IMAGE with true.
 */
package com.draletro.beauty.basic.filter.posture;

public class PostureWidgetKeys {
    /**
     * 通知Panel展开/收起 的key
     */
    public static final String KEY_PANEL_SHOW = "key_panel_show";

    /**
     * 切换相机比例的通知key
     */
    public static final String KEY_CHANGE_CAMERA_RATIO = "key_change_camera_ratio";

    /**
     * 通知更新展示信息
     */
    public static final String KEY_UPDATE_SHOW_INFO = "key_update_show_info"; //PostureItem类型

    /**
     * 通知更新panel上的数据
     */
    public static final String KEY_UPDATE_PANEL_INFO = "key_update_panel_info";
    /**
     * Failure counterpart of KEY_UPDATE_PANEL_INFO; no code here sets what it carries.
     */
    public static final String KEY_UPDATE_PANEL_INFO_FAILED = "key_update_panel_info_failed";

    /**
     * 通知隐藏/显示美型图片
     */
    public static final String KEY_HIDE_POSTURE_IMAGE = "key_hide_posture_image"; //bool type
    /**
     * Counterpart of KEY_HIDE_POSTURE_IMAGE; the list adapter sends only the hide key, when the
     * selected row is tapped again.
     */
    public static final String KEY_SHOW_POSTURE_IMAGE = "key_show_posture_image";
    /**
     * 通知 显示加载中
     */
    public static final String KEY_LOADING_SHOW = "key_loading_show";
    /**
     * 通知 显示重试加载
     */
    public static final String KEY_RETRY_LOAD_SHOW = "key_retry_load_show";

    /**
     * 通知 资源 下载完成回调
     */
    public static final String KEY_RESOURCE_DOWNLOAD_CALLBACK = "key_resource_download_callback";

    /**
     * 通知 点击原图按钮
     */
    public static final String KEY_POSTURE_ORIGINAL_CLICK = "key_posture_original_click";

    /**
     * 点击item后使其移到列表中间
     */
    public static final String KEY_ITEM_MOVE_CENTER = "key_item_move_center"; //int 类型

    /**
     * 清除其他页面的选中态
     */
    public static final String KEY_CLEAR_PRE_SELECT = "key_clear_pre_select"; //int 类型

    /**
     * 通知 外链直接选中指定 美型
     */
    public static final String KEY_DEEP_LINK_POSTURE_SELECT = "key_deep_link_posture_select";

    /**
     * LOG tag
     */
    public static final String TAG = "Widget";
}
