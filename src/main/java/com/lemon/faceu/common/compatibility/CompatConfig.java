/*
 * Loads device compatibility settings from a stored key/value string into five static config
 * sections, then passes selected values on to FilterCompat. loadDeviceInfo resets each section,
 * takes the string under config-store key 1 or, if that is empty, key 2, and hands it to
 * applyConfigString. That method sends each pair through the inherited setValue reflection
 * injector and then drops the injector's field cache. After injection the code reloads
 * AspectFitCalculator, copies record and camera flags to FilterCompat, may post a preview-size
 * event and logs every section.
 */
package com.lemon.faceu.common.compatibility;

import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.common.config3.ConfigParser;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.PreviewSizeChangeEvent;
import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class CompatConfig extends ConfigInjector{
    static final String TAG = "SvrDeviceInfo";

    /**
     * Each annotation key is the first underscore segment of an incoming key, so "camera_x"
     * reaches cameraInfo and "x" is then looked up among that object's own annotated fields,
     * provided the object is a ConfigInjector.
     */
    @ConfigField(key = "camera") public static SvrCameraInfo cameraInfo = new SvrCameraInfo();
    @ConfigField(key = "filter") public static FilterInfo filterInfo = new FilterInfo();
    @ConfigField(key = "record") public static FuRecordInfo recordInfo = new FuRecordInfo();
    @ConfigField(key = "voip") public static VoipInfo voipInfo = new VoipInfo();
    @ConfigField(key = "feature") public static SvrFeatureInfo featureInfo = new SvrFeatureInfo();

    public static final CompatConfig INSTANCE = new CompatConfig();
    /** Set by the debug commands //useffmpeg and //usemediacodec; kept in memory only. */
    public boolean useSoftwareEncoder = false;

    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ConfigField {
        String key() default "";
        String parser() default "";
    }

    /**
     * Synchronized so two reloads can't interleave resets and injection on the shared static
     * sections; every section is reset before the new string is applied.
     */
    public synchronized static void loadDeviceInfo() {
        cameraInfo.reset();
        filterInfo.reset();
        recordInfo.reset();
        voipInfo.reset();
        featureInfo.reset();

        // Key 1 wins whenever it holds text; key 2, which UpdateDeviceInfoManager fills with
        // server values, is read only when key 1 is null or empty.
        String rewriteKey = AppCore.getInstance().getConfigStore().getString(1);
        if ( TextUtils.isEmpty(rewriteKey)) {
            rewriteKey = AppCore.getInstance().getConfigStore().getString(2);
        }
        applyConfigString(rewriteKey);

        AspectFitCalculator.reload(true);

        // These calls must follow applyConfigString, otherwise FilterCompat would receive the
        // values from before injection.
        FilterCompat.useMultipleOf16ForRecord(recordInfo.useMultipleOf16);
        FilterCompat.setUseXiaomiCompatFilter(recordInfo.useXiaomiCompatFilter);
        FilterCompat.setShareWithSameSize(recordInfo.shareWithSameSize);
        FilterCompat.setDirectionCW(cameraInfo.mDirectionCW);
        FilterCompat.setTwelveDegree(cameraInfo.mTwelveDegree);
        FilterCompat.setUseNanoTimeAsTimestamp(recordInfo.useNanoTimeAsTimestamp);

        notifyFirstRunIfNeeded();

        Logger.i(TAG,cameraInfo.dump());

        Logger.i(TAG,filterInfo.dump());

        Logger.i(TAG, recordInfo.dump());

        Logger.i(TAG, voipInfo.dump());

        Logger.i(TAG, featureInfo.dump());

        Logger.i(TAG, AspectFitCalculator.config.dump());

    }

    /**
     * Static fields are the targets, hence the null instance; the raw key is also passed as
     * displayKey for parser methods. clear() empties the reflection cache, so the next call
     * rebuilds it.
     */
    static void applyConfigString(String rewriteKey) {
        for (Pair kv : ConfigParser.parseKvList(rewriteKey)) {
            setValue((String) kv.first, (String) kv.second, CompatConfig.class, null, (String) kv.first);
        }

        clear();
    }



    /**
     * Runs at most once per intro store: it needs preview mode 2, login info with an intro store,
     * and entry 20171 still at -1. It writes 1 there before posting, so later loads skip the
     * event.
     */
    private static void notifyFirstRunIfNeeded() {
        if (cameraInfo.previewMode == 2 && AppCore.getInstance().getLoginInfo() != null && AppCore.getInstance().getLoginInfo().getIntroStore()
                != null && AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, -1) == -1) {
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20171, 1);
            EventBus.getDefault().post(new PreviewSizeChangeEvent());
        }
    }

}
