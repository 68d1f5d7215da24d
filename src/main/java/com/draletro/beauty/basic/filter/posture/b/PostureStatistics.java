/*
 * Sends pose-related analytics events and acts as the public front for the package-private
 * PostureState. Each report method passes a fixed event name to StatsReporter on the same channel,
 * with either no parameters or a map of at most two strings. appendPostureInfo copies the current
 * pose from PostureState into an outgoing JSON payload. setPostureFromItem must therefore run
 * whenever a pose is picked, or that payload will not carry it.
 */
package com.draletro.beauty.basic.filter.posture.b;

import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.tab.posture.TabPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 专门处理pose相关的统计
 */
public class PostureStatistics {

    private static final String CANCEL_EVENT = "click_special_effect_pose_cancel";
    private static final String CATEGORY_EVENT = "click_special_effect_pose_category";
    private static final String POSE_EVENT = "click_special_effect_pose";
    private static final String OPTION_EVENT = "click_special_effect_pose_option";
    private static final String PUTAWAY_EVENT = "click_panel_putaway_option";
    private static final String DBLCLICK_CANCEL_EVENT = "click_special_effect_dblclick_pose_cancel";


    /**
     * 取消pose
     */
    public static void reportCancel() {
        StatsReporter.reportEvent(CANCEL_EVENT, ReportChannel.TOUTIAO);
    }

    /**
     * 切换分类上报
     *
     * @param categoryName
     * @param url
     */
    public static void reportCategory(String categoryName, String url) {
        // Capacity 2 matches the two keys put below, and the map goes to the reporter as the
        // event's parameters.
        Map<String, String> map = new HashMap<>(2);
        map.put("pose_category", categoryName);
        map.put("pose_category_id", url);
        StatsReporter.reportMap(CATEGORY_EVENT, map, ReportChannel.TOUTIAO);
    }

    /**
     * 点选动作滤镜上报
     *
     * @param poseName
     * @param poseUrl
     */
    public static void reportPose(String poseName, String poseUrl) {
        Map<String, String> map = new HashMap<>(2);
        map.put("pose", poseName);
        map.put("pose_id", poseUrl);
        StatsReporter.reportMap(POSE_EVENT, map, ReportChannel.TOUTIAO);
    }

    /**
     * 点击特征
     */
    public static void reportOption() {
        StatsReporter.reportEvent(OPTION_EVENT, ReportChannel.TOUTIAO);
    }

    /**
     * 收起工具栏
     *
     * @param clickWay 收起条件
     */
    public static void reportPutaway(String clickWay) {
        // resource_type is fixed to "pose" because the event name itself names no resource; only
        // click_way varies per call.
        Map<String, String> map = new HashMap<>(2);
        map.put("resource_type", "pose");
        map.put("click_way", clickWay);
        StatsReporter.reportMap(PUTAWAY_EVENT, map, ReportChannel.TOUTIAO);
    }

    /**
     * 双击取消当前使用的特征
     *
     * @param poseName
     * @param url
     */
    public static void reportDblclickCancel(String poseName, String url) {
        Map<String, String> map = new HashMap<>(2);
        map.put("pose", poseName);
        map.put("pose_id", url);
        StatsReporter.reportMap(DBLCLICK_CANCEL_EVENT, map, ReportChannel.TOUTIAO);
    }

    /**
     * 为统计添加特征的信息
     *
     * @param info
     * @return
     */
    public static JSONObject appendPostureInfo(JSONObject info) {
        // A null payload is returned as null without reading PostureState.
        if (info == null) {
            return null;
        }

        PostureItem posture = PostureState.getPosture();
        String postureKey = PostureState.getPostureKey();
        // 有特征需要经行上报
        if (posture != null) {
            try {
                info.put("pose", posture.getName() != null ? posture.getName() : "");
                info.put("pose_id", posture.getResourceId() + "");
                info.put("pose_category", postureKey);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 根据item的值重设当前的Pose
     *
     * @param item
     * @param <T>
     */
    public static <T> void setPostureFromItem(TabPagerAdapter.TabItem<T> item) {
        // The item's value must be a PostureItem or the cast throws ClassCastException. The tab
        // key is stored as the pose's category and later reported as pose_category.
        PostureState.setPosture((PostureItem) item.getValue(), item.getKey());
    }

    public static boolean isPostureEnabled() {
        return PostureState.isPostureEnabled();
    }

    public static void setPostureEnabled(boolean enabled) {
        PostureState.setPostureEnabled(enabled);
    }

    public static boolean isPostureFlag() {
        return PostureState.isPostureFlag();
    }

    public static void setPostureFlag(boolean flag) {
        PostureState.setPostureFlag(flag);
    }

    public static boolean isPostureToggle() {
        return PostureState.postureToggle;
    }

    public static void setPostureToggle(boolean bToggle) {
        PostureState.postureToggle = bToggle;
    }
}
