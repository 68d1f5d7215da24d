/*
 * Holds the pose selection as process-wide static state: the chosen PostureItem with its category
 * key, plus the enabled, default-effect and toggle flags. PostureStatistics reads and writes this
 * state for the rest of the app.
 */
package com.draletro.beauty.basic.filter.posture.b;

import com.draletro.beauty.posture.PostureItem;

/**
 * @Description: 用于表示当前是否有pose
 */
class PostureState {
    /**
     * 标注正在使用的PoseItem
     */
    private static PostureItem posture;
    /**
     * 正在使用的PoseItem所属的分类
     */
    private static String postureKey = "";

    /**
     * 当前是否有pose存在
     */
    private static boolean postureEnabled = true;

    /**
     * 当前是否有默认的pose效果
     */
    private static boolean postureFlag = false;

    /**
     * pose开关的状态
     */
    static boolean postureToggle;

    /**
     * Item and key are set together so the category never lags the item; a null item means no pose
     * is in use.
     */
    public static void setPosture(PostureItem posture, String postureKey) {
        PostureState.posture = posture;
        PostureState.postureKey = postureKey;
    }

    public static PostureItem getPosture() {
        return posture;
    }

    public static String getPostureKey() {
        return postureKey;
    }

    public static void setPostureEnabled(boolean postureEnabled) {
        PostureState.postureEnabled = postureEnabled;
    }

    public static boolean isPostureEnabled() {
        return postureEnabled;
    }

    public static boolean isPostureFlag() {
        return postureFlag;
    }

    public static void setPostureFlag(boolean postureFlag) {
        PostureState.postureFlag = postureFlag;
    }
}
