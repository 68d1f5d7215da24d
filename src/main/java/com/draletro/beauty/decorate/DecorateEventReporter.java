/*
 * Builds and sends analytics events for photo and video capture and save in the decorate flow.
 * Each static method gathers the current state, such as selected names from FilterManager, the
 * grid type from GridCameraManager or stored settings, into a string map and passes it to
 * StatsReporter. The methods share no mutable state and need no call order. TYPE_PHOTO and
 * TYPE_VIDEO choose which event names are sent.
 */
package com.draletro.beauty.decorate;

import com.lemon.faceu.common.config3.DecorateChangeConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.effect.FilterManager;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class DecorateEventReporter {
    /**
     * Type codes for the type parameters; any other value makes reportNoEffectsDecorate and
     * reportGridUsage send nothing.
     */
    static final int TYPE_VIDEO = 0;
    static final int TYPE_PHOTO = 1;

    /**
     * Reports only when decorateActionName is null or empty; any non-empty name returns at once.
     * It then sends two events for the type: the full selection map and the map FilterManager
     * returns for type 2.
     */
    static void reportNoEffectsDecorate(int type, String decorateActionName) {
        if(!StringUtils.isNullOrEmpty(decorateActionName)) {
            return;
        }

        // fillSelectedNames is handed a new empty map, so allSelection holds only the entries it
        // adds.
        HashMap<String, String> allSelection = FilterManager.fillSelectedNames(new HashMap<String, String>());
        HashMap<String, String> decorateSelection = FilterManager.getNamesByType(2);
        if(type == TYPE_PHOTO) {
            StatsReporter.reportEventWithMode("photoWithoutEffectsEventV2", allSelection, 1);
            StatsReporter.reportEventWithMode("photoWithoutEffectsDecorateParams", decorateSelection, 1);
        }
        else if(type == TYPE_VIDEO) {
            StatsReporter.reportEventWithMode("videoWithoutEffectsEventV2", allSelection, 1);
            StatsReporter.reportEventWithMode("videoWithoutEffectsDecorateParams", decorateSelection, 1);
        }
    }

    /**
     * Like reportNoEffectsDecorate, this returns early for a non-empty action name. It then sends
     * the eye and face levels as two separate single-entry maps keyed by the current name, each
     * value with a "%" suffix, for example eyeLevel 40 gives "40%".
     */
    static void reportBeautyRatio(String decorateActionName, String eyeEventName, String faceEventName) {
        if(!StringUtils.isNullOrEmpty(decorateActionName)) {
            return;
        }

        // MiscUtil.getSavedCount() is the id for both this name lookup and the level lookup below,
        // so both describe the same entry.
        final String curName = FilterManager.getNameById(MiscUtil.getSavedCount());
        // No event is sent when no name is found or the name equals the literal "原图".
        if(StringUtils.isNullOrEmpty(curName) || curName.equals("原图")) {
            return;
        }
        final DecorateChangeConfig.DecorateLevels levels = DecorateChangeConfig.getDecorateLevels(MiscUtil.getSavedCount());
        final HashMap<String, String> eyeMap = new HashMap<>();
        eyeMap.put(curName, levels.eyeLevel + "%");
        StatsReporter.reportEvent(eyeEventName, (Map<String, String>) eyeMap);

        final HashMap<String, String> faceMap = new HashMap<>();
        faceMap.put(curName, levels.faceLevel + "%" );
        StatsReporter.reportEvent(faceEventName, (Map<String, String>) faceMap);
    }

    /**
     * Sends the current grid type name under "grid_name" on the TOUTIAO channel, with an event
     * name picked by type.
     */
    static void reportGridUsage(int type) {
        final String curGridType = GridCameraManager.getInstance().getGridStruct().getTypeName();
        final Map<String, String> gridUsageMap = new HashMap<>();
        gridUsageMap.put("grid_name", curGridType);
        if(type == TYPE_PHOTO) {
            StatsReporter.reportEvent("save_picture_grid", gridUsageMap, ReportChannel.TOUTIAO);
        }
        else if(type == TYPE_VIDEO) {
            StatsReporter.reportEvent("save_video_grid", gridUsageMap, ReportChannel.TOUTIAO);
        }
    }

    /**
     * Builds the shared parameter map for photo and video events. An empty or null effect name is
     * stored as the text "null". Orientation 1 or 3 is written as "竖屏" and any other value, such
     * as 0 or 2, as "横屏". With the grid off, the ratio entry is a fixed literal and not the grid
     * type name.
     */
    static HashMap<String, String> buildEffectParams(String effectName, int orientation, boolean enableGrid) {
        final HashMap<String, String> effectParams = new HashMap<>();
        effectParams.put("特效", StringUtils.isNullOrEmpty(effectName) ? "null" : effectName);
        // Later entries go into the map that fillSelectedNames returns, and that map is what the
        // method returns.
        final HashMap<String, String> result = FilterManager.fillSelectedNames(effectParams);

        boolean isPortrait = (orientation == 1 || orientation == 3);
        result.put("横屏/竖屏", isPortrait ? "竖屏" : "横屏");
        result.put("比例", enableGrid ? GridCameraManager.getInstance().getGridStruct().getTypeName() : "取景框9:16");
        result.put("摄像头", isFrontCamera() ? "前置" : "后置");
        return result;
    }

    /**
     * Reads the int stored under key 20001 with default 1 and treats 1 as the front camera, so an
     * unset value counts as front.
     */
    private static boolean isFrontCamera(){
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20001, 1) == 1;
    }

    static void reportTakePhoto(String decorateActionName, int orientation, boolean enableGrid) {
        final HashMap<String, String> effectParams = buildEffectParams(decorateActionName, orientation, enableGrid);
        StatsReporter.reportEventWithMode("takePhotoWithEffectsEventV2", effectParams, 1);
    }

    static void reportTakeVideo(String decorateActionName, int orientation, boolean enableGrid, String videoPath) {
        final HashMap<String, String> effectParams = buildEffectParams(decorateActionName, orientation, enableGrid);
        // Dividing by 1000 and adding "s" treats the duration as milliseconds. Math.round rounds
        // the float half up: 2499 gives "2s" and 2500 gives "3s".
        effectParams.put("视频时长", Math.round(MiscUtil.getVideoDuration(videoPath) / 1000.0f) + "s");
        StatsReporter.reportEventWithMode("takeVideoWithEffectsEventV2", effectParams, 1);
    }

    /**
     * Starts from FilterManager's type-1 name map and adds the camera side and a music entry,
     * which is the given name when hasAudio is true and the literal "无" otherwise.
     */
    static void reportSaveVideoInfo(boolean hasAudio, String audioOrVideoName) {
        final HashMap<String, String> decorateSelection = FilterManager.getNamesByType(1);
        decorateSelection.put("摄像头", isFrontCamera() ? "前置" : "后置");
        if(hasAudio) {
            decorateSelection.put("音乐", audioOrVideoName);
        } else {
            decorateSelection.put("音乐", "无");
        }
        StatsReporter.reportEvent("decorate_save_video_infoV3", (Map<String, String>) decorateSelection);
    }
}
