/*
 * Keeps face-shaping levels, one int per type code 90001 to 90014, and stores them in the
 * "face_adjust_config" SharedPreferences file. FaceAdjustLevels holds the levels: setLevel and
 * getLevel map each code to its field, and reset fills in the DEFAULT_ constants. loadConfig,
 * saveConfig and saveConfigItem move levels between that object and the preferences file. Only
 * code 90001 is stored per config id, under "<id>_90001". Every other code uses one shared key, so
 * all config ids read the same value for those codes. migrateOldConfig copies older JSON-stored
 * levels into the file once, guarded by a flag. Codes 90006 to 90009 are centered on 50, and
 * copyWithOffset and getCenterDefault treat them as signed offsets from that center.
 */
package com.lemon.faceu.common.config3;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAdjustConfigData {
    static final String TAG = "FaceAdjustChangeConfigData";
    private static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_CUT_FACE = 0;
    public static final int DEFAULT_JAW = 50;
    public static final int DEFAULT_FOREHEAD = 50;
    public static final int DEFAULT_LONG_NOSE = 50;
    public static final int DEFAULT_MOUTH = 50;
    public static final int DEFAULT_MOUTH_CORNERS = 0;
    public static final int DEFAULT_EYE_CORNERS = 0;
    /**
     * Center value for the centered codes 90006 to 90009. copyWithOffset subtracts it,
     * getCenterDefault returns it, and migration compares against it.
     */
    private static final int DEFAULT_LEVEL = 50;
    public static final int DEFAULT_THIN_FACE = 50;
    public static final int DEFAULT_SMALL_FACE = 0;
    public static final int DEFAULT_THIN_NOSE = 25;
    public static final int DEFAULT_CHEEK_BONE = 0;
    public static final int DEFAULT_MANDIBLE = 0;
    public static final int DEFAULT_SHRUNK = 0;
    /**
     * Evaluated once, when the class initializes, from the device language: 40 for "ja" and 30
     * otherwise. A later language change does not alter it while the process lives.
     */
    public static final int DEFAULT_BIG_EYE = isJapaneseLocale() ? 40 : 30;

    /**
     * Mutable set of levels for one config. Each public field corresponds to exactly one type code
     * in setLevel, getLevel and the persistence keys.
     */
    public static class FaceAdjustLevels {
        /**
         * Config id narrowed to int by the callers that construct this. copyWithOffset carries it
         * over to the copy.
         */
        int faceKey;
        public int cutFaceLevel;
        public int thinFaceLevel;
        public int smallFaceLevel;
        public int bigEyeLevel;
        public int thinNoseLevel;
        public int jawLevel;
        public int foreheadLevel;
        public int longNoseLevel;
        public int mouthLevel;
        //嘴角
        public int mouthCornersLevel;
        //眼角
        public int eyeCornersLevel;
        //削苹果肌
        public int thinCheekBoneLevel;
        //削下颌
        public int thinMandibleLevel;
        //削神庭
        public int shrunkLevel;

        /**
         * Calling reset here means every new instance starts at the DEFAULT_ values. The factory
         * methods then overwrite whichever fields they set.
         */
        public FaceAdjustLevels(int faceKey) {
            this.faceKey = faceKey;
            reset();
        }

        /**
         * An unknown type code matches no case and leaves every field unchanged.
         */
        public void setLevel(int type, int level){
            switch (type){
                case 90002:
                    cutFaceLevel = level;
                    break;
                case 90004:
                    bigEyeLevel = level;
                    break;
                case 90006:
                    jawLevel = level;
                    break;
                case 90001:
                    this.thinFaceLevel = level;
                    break;
                case 90005:
                    thinNoseLevel = level;
                    break;
                case 90007:
                    foreheadLevel = level;
                    break;
                case 90008:
                    longNoseLevel = level;
                    break;
                case 90009:
                    mouthLevel = level;
                    break;
                case 90003:
                    smallFaceLevel = level;
                    break;
                case 90010:
                    mouthCornersLevel = level;
                    break;
                case 90011:
                    eyeCornersLevel = level;
                    break;
                case 90012:
                    thinCheekBoneLevel = level;
                    break;
                case 90013:
                    thinMandibleLevel = level;
                    break;
                case 90014:
                    shrunkLevel = level;
            }
        }

        public int getCenterDefault(int type) {
            return FaceAdjustConfigData.getCenterDefault(type);
        }

        /**
         * A type code outside 90001 to 90014 falls through to the final return of 50.
         */
        public int getLevel(int type){
            switch (type){
                case 90002:
                    return cutFaceLevel;
                case 90004:
                    return bigEyeLevel;
                case 90006:
                    return jawLevel;
                case 90001:
                    return thinFaceLevel;
                case 90005:
                    return thinNoseLevel;
                case 90007:
                    return foreheadLevel;
                case 90008:
                    return longNoseLevel;
                case 90009:
                    return mouthLevel;
                case 90003:
                    return smallFaceLevel;
                case 90010:
                    return mouthCornersLevel;
                case 90011:
                    return eyeCornersLevel;
                case 90012:
                    return thinCheekBoneLevel;
                case 90013:
                    return thinMandibleLevel;
                case 90014:
                    return shrunkLevel;
            }
            return 50;
        }

        public void reset(){
            thinFaceLevel = DEFAULT_THIN_FACE;
            cutFaceLevel = DEFAULT_CUT_FACE;
            smallFaceLevel = DEFAULT_SMALL_FACE;
            bigEyeLevel = DEFAULT_BIG_EYE;
            thinNoseLevel = DEFAULT_THIN_NOSE;
            jawLevel = DEFAULT_JAW;
            foreheadLevel = DEFAULT_FOREHEAD;
            longNoseLevel = DEFAULT_LONG_NOSE;
            mouthLevel = DEFAULT_MOUTH;
            mouthCornersLevel = DEFAULT_MOUTH_CORNERS;
            eyeCornersLevel = DEFAULT_EYE_CORNERS;
            thinCheekBoneLevel = DEFAULT_CHEEK_BONE;
            thinMandibleLevel = DEFAULT_MANDIBLE;
            shrunkLevel = DEFAULT_SHRUNK;
        }

        /**
         * Compares all fourteen levels against their DEFAULT_ constants whatever type is passed.
         * It returns true only if none differs.
         */
        public boolean isDefault(int type) {
            if (thinFaceLevel != DEFAULT_THIN_FACE) {
                return false;
            }
            if (cutFaceLevel != DEFAULT_CUT_FACE) {
                return false;
            }
            if (smallFaceLevel != DEFAULT_SMALL_FACE) {
                return false;
            }
            if (bigEyeLevel != DEFAULT_BIG_EYE) {
                return false;
            }
            if (thinNoseLevel != DEFAULT_THIN_NOSE) {
                return false;
            }
            if (jawLevel != DEFAULT_JAW) {
                return false;
            }
            if (foreheadLevel != DEFAULT_FOREHEAD) {
                return false;
            }
            if (longNoseLevel != DEFAULT_LONG_NOSE) {
                return false;
            }
            if (mouthLevel != DEFAULT_MOUTH) {
                return false;
            }
            if (mouthCornersLevel != DEFAULT_MOUTH_CORNERS) {
                return false;
            }
            if (eyeCornersLevel != DEFAULT_EYE_CORNERS) {
                return false;
            }
            if (thinCheekBoneLevel != DEFAULT_CHEEK_BONE) {
                return false;
            }
            if (thinMandibleLevel != DEFAULT_MANDIBLE) {
                return false;
            }
            if (shrunkLevel != DEFAULT_SHRUNK) {
                return false;
            }
            return true;
        }

        /**
         * Returns true when the levels equal the baseline built by getDefaultConfig: 50 for jaw,
         * forehead, long nose and mouth, and 0 for all others.
         */
        public boolean isAllZero() {
            if (thinFaceLevel != 0) {
                return false;
            }
            if (cutFaceLevel != 0) {
                return false;
            }
            if (smallFaceLevel != 0) {
                return false;
            }
            if (bigEyeLevel != 0) {
                return false;
            }
            if (thinNoseLevel != 0) {
                return false;
            }
            if (jawLevel != 50) {
                return false;
            }
            if (foreheadLevel != 50) {
                return false;
            }
            if (longNoseLevel != 50) {
                return false;
            }
            if (mouthLevel != 50) {
                return false;
            }
            if (mouthCornersLevel != 0) {
                return false;
            }
            if (eyeCornersLevel != 0) {
                return false;
            }
            if (thinCheekBoneLevel != 0) {
                return false;
            }
            if (thinMandibleLevel != 0) {
                return false;
            }
            if (shrunkLevel != 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the no-adjustment baseline rather than the DEFAULT_ values. For example, bigEyeLevel
     * becomes 0 here, while reset gives 30 or 40. The cast to int truncates ids beyond int range,
     * but only faceKey is affected.
     */
    public static FaceAdjustLevels getDefaultConfig(long configId) {
        FaceAdjustLevels faceAdjustLevels = new FaceAdjustLevels((int)configId);

        faceAdjustLevels.thinFaceLevel = 0;
        faceAdjustLevels.cutFaceLevel = 0;
        faceAdjustLevels.smallFaceLevel = 0;
        faceAdjustLevels.bigEyeLevel = 0;
        faceAdjustLevels.thinNoseLevel = 0;
        faceAdjustLevels.jawLevel = 50;
        faceAdjustLevels.foreheadLevel = 50;
        faceAdjustLevels.longNoseLevel = 50;
        faceAdjustLevels.mouthLevel = 50;
        faceAdjustLevels.mouthCornersLevel = 0;
        faceAdjustLevels.eyeCornersLevel = 0;
        faceAdjustLevels.thinCheekBoneLevel = 0;
        faceAdjustLevels.thinMandibleLevel = 0;
        faceAdjustLevels.shrunkLevel = 0;

        return faceAdjustLevels;
    }

    /**
     * Missing keys fall back to the DEFAULT_ constants. A config that has never been saved
     * therefore loads the same values that reset gives.
     */
    public static FaceAdjustLevels loadConfig(long configId) {
        FaceAdjustLevels faceAdjustLevels = new FaceAdjustLevels((int)configId);
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The key includes the full long id, e.g. configId 7 reads "7_90001".
        faceAdjustLevels.thinFaceLevel = sharedPreferences.getInt(configId + "_90001", DEFAULT_THIN_FACE);

        // From here on the keys carry no config id, so these values are shared by every config.
        faceAdjustLevels.cutFaceLevel = sharedPreferences.getInt("90002", DEFAULT_CUT_FACE);
        faceAdjustLevels.smallFaceLevel = sharedPreferences.getInt("90003", DEFAULT_SMALL_FACE);
        faceAdjustLevels.bigEyeLevel = sharedPreferences.getInt("90004", DEFAULT_BIG_EYE);
        faceAdjustLevels.thinNoseLevel = sharedPreferences.getInt("90005", DEFAULT_THIN_NOSE);
        faceAdjustLevels.jawLevel = sharedPreferences.getInt("90006", DEFAULT_JAW);
        faceAdjustLevels.foreheadLevel = sharedPreferences.getInt("90007", DEFAULT_FOREHEAD);
        faceAdjustLevels.longNoseLevel = sharedPreferences.getInt("90008", DEFAULT_LONG_NOSE);
        faceAdjustLevels.mouthLevel = sharedPreferences.getInt("90009", DEFAULT_MOUTH);
        faceAdjustLevels.mouthCornersLevel = sharedPreferences.getInt("90010", DEFAULT_MOUTH_CORNERS);
        faceAdjustLevels.eyeCornersLevel = sharedPreferences.getInt("90011", DEFAULT_EYE_CORNERS);
        faceAdjustLevels.thinCheekBoneLevel = sharedPreferences.getInt("90012", DEFAULT_CHEEK_BONE);
        faceAdjustLevels.thinMandibleLevel = sharedPreferences.getInt("90013", DEFAULT_MANDIBLE);
        faceAdjustLevels.shrunkLevel = sharedPreferences.getInt("90014", DEFAULT_SHRUNK);
        return faceAdjustLevels;
    }

    /**
     * Writes the levels to the preferences file, but only for keys that already exist. A level
     * whose key was never written by saveConfigItem or migrateOldConfig is silently not persisted.
     */
    public static void saveConfig(long configId, FaceAdjustLevels item) {
        // -1 is treated as no config, and nothing is written for it.
        if (item == null || configId == -1) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The contains check reads the current file contents before the editor commits. This is
        // what restricts writing to existing keys.
        if (sharedPreferences.contains(configId + "_90001")){
            editor.putInt(configId + "_90001", item.thinFaceLevel);
        }
        if (sharedPreferences.contains("90002")) {
            editor.putInt("90002", item.cutFaceLevel);
        }
        if (sharedPreferences.contains("90003")) {
            editor.putInt("90003", item.smallFaceLevel);
        }
        if (sharedPreferences.contains("90004")) {
            editor.putInt("90004", item.bigEyeLevel);
        }
        if (sharedPreferences.contains("90005")) {
            editor.putInt("90005", item.thinNoseLevel);
        }
        if (sharedPreferences.contains("90006")) {
            editor.putInt("90006", item.jawLevel);
        }
        if (sharedPreferences.contains("90007")) {
            editor.putInt("90007", item.foreheadLevel);
        }
        if (sharedPreferences.contains("90008")) {
            editor.putInt("90008", item.longNoseLevel);
        }
        if (sharedPreferences.contains("90009")) {
            editor.putInt("90009", item.mouthLevel);
        }
        if (sharedPreferences.contains("90010")) {
            editor.putInt("90010", item.mouthCornersLevel);
        }
        if (sharedPreferences.contains("90011")) {
            editor.putInt("90011", item.eyeCornersLevel);
        }
        if (sharedPreferences.contains("90012")) {
            editor.putInt("90012", item.thinCheekBoneLevel);
        }
        if (sharedPreferences.contains("90013")) {
            editor.putInt("90013", item.thinMandibleLevel);
        }
        if (sharedPreferences.contains("90014")) {
            editor.putInt("90014", item.shrunkLevel);
        }

        // apply writes asynchronously. A loadConfig right after this still sees the new values
        // through the same SharedPreferences instance.
        editor.apply();
    }

    /**
     * Writes one level unconditionally, creating its key if absent. This lets saveConfig update
     * that key afterwards.
     */
    public static void saveConfigItem(long configId, int type, FaceAdjustLevels item) {
        if (item == null || configId == -1) {
            return;
        }

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        switch (type) {
            case 90001:
                editor.putInt(configId + "_90001", item.thinFaceLevel);
                break;

            case 90002:
                editor.putInt("90002", item.cutFaceLevel);
                break;
            case 90003:
                editor.putInt("90003", item.smallFaceLevel);
                break;
            case 90004:
                editor.putInt("90004", item.bigEyeLevel);
                break;
            case 90005:
                editor.putInt("90005", item.thinNoseLevel);
                break;
            case 90006:
                editor.putInt("90006", item.jawLevel);
                break;
            case 90007:
                editor.putInt("90007", item.foreheadLevel);
                break;
            case 90008:
                editor.putInt("90008", item.longNoseLevel);
                break;
            case 90009:
                editor.putInt("90009", item.mouthLevel);
                break;
            case 90010:
                editor.putInt("90010", item.mouthCornersLevel);
                break;
            case 90011:
                editor.putInt("90011", item.eyeCornersLevel);
                break;
            case 90012:
                editor.putInt("90012", item.thinCheekBoneLevel);
                break;
            case 90013:
                editor.putInt("90013", item.thinMandibleLevel);
                break;
            case 90014:
                // With no break, this case falls into default, which only breaks, so the write
                // still happens once.
                editor.putInt("90014", item.shrunkLevel);
            default:
                break;
        }

        editor.apply();
    }

    /**
     * The result depends only on decorateType. Big eye returns DEFAULT_BIG_EYE, thin nose returns
     * 25, the listed codes return 0, and anything else, including the centered codes and 90001,
     * returns 50.
     */
    public static int getDefaultValue(int index, int decorateType) {
        switch (decorateType) {
            case 90004:
                return DEFAULT_BIG_EYE;
            case 90005:
                return DEFAULT_THIN_NOSE;
            case 90002:
            case 90003:
            case 90010:
            case 90011:
            case 90012:
            case 90013:
            case 90014:
                return 0;
        }

        return 50;
    }

    /**
     * Compares the language against the exact string "ja", so a null language yields false.
     */
    static boolean isJapaneseLocale(){
        String lang = DeviceInfo.getLanguage();
        if("ja".equals(lang)){
            return true;
        }
        return false;
    }

    /**
     * Returns a copy in which the centered levels become signed offsets from DEFAULT_LEVEL, e.g.
     * jaw 70 gives 20, 50 gives 0 and 0 gives -50. The other levels are copied unchanged. A null
     * source throws.
     */
    public static FaceAdjustLevels copyWithOffset(FaceAdjustLevels source) {
        FaceAdjustLevels newData = new FaceAdjustLevels(source.faceKey);
        newData.thinFaceLevel = source.thinFaceLevel;
        newData.cutFaceLevel = source.cutFaceLevel;
        newData.smallFaceLevel = source.smallFaceLevel;
        newData.bigEyeLevel = source.bigEyeLevel;
        newData.thinNoseLevel = source.thinNoseLevel;
        newData.jawLevel = source.jawLevel - DEFAULT_LEVEL;
        newData.foreheadLevel = source.foreheadLevel - DEFAULT_LEVEL;
        newData.longNoseLevel = source.longNoseLevel - DEFAULT_LEVEL;
        newData.mouthLevel = source.mouthLevel - DEFAULT_LEVEL;
        newData.mouthCornersLevel = source.mouthCornersLevel;
        newData.eyeCornersLevel = source.eyeCornersLevel;
        newData.thinCheekBoneLevel = source.thinCheekBoneLevel;
        newData.thinMandibleLevel = source.thinMandibleLevel;
        newData.shrunkLevel = source.shrunkLevel;
        return newData;
    }

    public static void migrateOldConfig(List<com.lemon.faceu.common.storage.FilterEffect> faceAdjustEffects){
        // A flag value of 1, which is also the default when the flag is absent, means migration
        // has not run. The block below sets it to 0 afterwards, so the copy happens once.
        int transferSpStorage = AppCore.getInstance().getConfigStoreImpl().getInt("sys.face.adjust.config.data.flag", 1);

        //为0说明已经数据迁移成功
        if(transferSpStorage==1) {
            //1.获取旧的美型配置数据
            String allConfigItems = AppCore.getInstance().getConfigStore().getString(32, "");
            //2.判空
            if (StringUtils.isNullOrEmpty(allConfigItems)) {
                // Returning here leaves the flag at 1, so an empty old store is checked again on
                // every later call.
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            //首先迁移特效美型
            if (faceAdjustEffects != null) {
                for (com.lemon.faceu.common.storage.FilterEffect item : faceAdjustEffects) {
                    // Only effects whose type is 4 carry a per-effect thin-face level to migrate.
                    if (item.type != 4) {
                        continue;
                    }
                    try {
                        // The old JSON is parsed again for each effect. A parse failure is logged
                        // and skips only that effect.
                        JSONObject allItems = new JSONObject(allConfigItems);
                        JSONObject jsonItem = allItems.optJSONObject(String.valueOf(item.getEffectId()));

                        if (jsonItem != null) {
                            // Only non-default values are written. A value of exactly 50 leaves
                            // the "<id>_90001" key absent, and loadConfig then returns
                            // DEFAULT_THIN_FACE, which is also 50.
                            int thinFace = jsonItem.optInt("thinFaceLevel", DEFAULT_LEVEL);
                            if (thinFace != DEFAULT_LEVEL) {
                                editor.putInt(item.getEffectId() + "_90001", thinFace);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "transferSpStorage new JSONObject Exception", e);
                    }
                }
            }
            //3.迁移APP美型数据
            FaceAdjustLevels item = parseOldConfig(allConfigItems);
            if (item.cutFaceLevel != DEFAULT_CUT_FACE) {
                editor.putInt("90002", item.cutFaceLevel);
            }
            if (item.smallFaceLevel != DEFAULT_SMALL_FACE) {
                editor.putInt("90003", item.smallFaceLevel);
            }
            if(item.bigEyeLevel != DEFAULT_BIG_EYE) {
                editor.putInt("90004", item.bigEyeLevel);
            }
            // Skips both 30 and DEFAULT_THIN_NOSE (25). An old thin-nose value of either number is
            // left unstored and loads as 25.
            if (item.thinNoseLevel != 30 && item.thinNoseLevel != DEFAULT_THIN_NOSE) {
                editor.putInt("90005", item.thinNoseLevel);
            }
            if (item.jawLevel != DEFAULT_JAW) {
                editor.putInt("90006", item.jawLevel);
            }
            if (item.foreheadLevel != DEFAULT_FOREHEAD) {
                editor.putInt("90007", item.foreheadLevel);
            }
            if (item.longNoseLevel != DEFAULT_LONG_NOSE) {
                editor.putInt("90008", item.longNoseLevel);
            }
            if (item.mouthLevel != DEFAULT_MOUTH) {
                editor.putInt("90009", item.mouthLevel);
            }
            if (item.mouthCornersLevel != DEFAULT_MOUTH_CORNERS) {
                editor.putInt("90010", item.mouthCornersLevel);
            }
            if (item.eyeCornersLevel != DEFAULT_EYE_CORNERS) {
                editor.putInt("90011", item.eyeCornersLevel);
            }
            if (item.thinCheekBoneLevel != DEFAULT_CHEEK_BONE) {
                editor.putInt("90012", item.thinCheekBoneLevel);
            }
            if (item.thinMandibleLevel != DEFAULT_MANDIBLE) {
                editor.putInt("90013", item.thinMandibleLevel);
            }
            if (item.shrunkLevel != DEFAULT_SHRUNK) {
                editor.putInt("90014", item.shrunkLevel);
            }
            // The levels are queued before the flag is cleared. If the process stops before the
            // flag is written, the next call repeats the migration with the same data.
            editor.apply();
            //迁移成功写入已迁移状态
            AppCore.getInstance().getConfigStoreImpl().setInt("sys.face.adjust.config.data.flag", 0);
            // flush makes the cleared flag durable, so the migration is not repeated on the next
            // launch.
            AppCore.getInstance().getConfigStoreImpl().flush();
        }
    }

    /**
     * Starts from reset defaults and overwrites only the fields present in entry "4".
     * thinFaceLevel is never read here and stays DEFAULT_THIN_FACE. On malformed JSON the log is
     * written and the all-default object is returned, so the migration writes no app-level keys.
     */
    private static FaceAdjustLevels parseOldConfig(String allConfigItems) {
        FaceAdjustLevels item = new FaceAdjustLevels(-1);
        try {
            JSONObject allItems = new JSONObject(allConfigItems);
            JSONObject jsonItem = allItems.optJSONObject(String.valueOf(4));
            if (jsonItem != null) {
                item.cutFaceLevel = jsonItem.optInt("cutFaceLevel", 0);
                item.smallFaceLevel = jsonItem.optInt("smallFaceLevel", 0);
                item.bigEyeLevel = jsonItem.optInt("bigEyeLevel", DEFAULT_BIG_EYE);
                item.thinNoseLevel = jsonItem.optInt("thinNoseLevel", DEFAULT_THIN_NOSE);
                item.jawLevel = jsonItem.optInt("jawLevel", DEFAULT_JAW);
                item.foreheadLevel = jsonItem.optInt("foreheadLevel", DEFAULT_FOREHEAD);
                item.longNoseLevel = jsonItem.optInt("longNoseLevel", DEFAULT_LONG_NOSE);
                item.mouthLevel = jsonItem.optInt("mouthLevel", DEFAULT_MOUTH);
                item.mouthCornersLevel = jsonItem.optInt("mouthCornersLevel", DEFAULT_MOUTH_CORNERS);
                item.eyeCornersLevel = jsonItem.optInt("eyeCornersLevel", DEFAULT_EYE_CORNERS);
                item.thinCheekBoneLevel = jsonItem.optInt("thinCheekBoneLevel", DEFAULT_CHEEK_BONE);
                item.thinMandibleLevel = jsonItem.optInt("thinMandibleLevel", DEFAULT_MANDIBLE);
                item.shrunkLevel = jsonItem.optInt("shrunkLevel", DEFAULT_SHRUNK);
            }
        } catch(JSONException ex) {
            Logger.formatLog(TAG, "getOldDecorateItemData error %s", ex.getMessage());
        }
        return item;
    }

    /**
     * Used as the neutral value for a slider: 50 for codes 90006 to 90009 and 0 for every other
     * code.
     */
    public static int getCenterDefault(int type) {
        return isCenteredItem(type) ? DEFAULT_LEVEL : 0;
    }

    public static SharedPreferences getSharedPreferences(){
        // Fetches the preferences on each call through the application context. MODE_MULTI_PROCESS
        // asks the platform to reload the file when it changed in another process.
        return AppCore.getInstance().getContext().getSharedPreferences("face_adjust_config", Context.MODE_MULTI_PROCESS);
    }

    /**
     * These four codes have a neutral point of 50, so values below and above it shape in opposite
     * directions. The other codes start from 0.
     */
    public static boolean isCenteredItem(int type) {
        switch (type){
            case 90006:
            case 90007:
            case 90008:
            case 90009:
                return true;
            default:
                return false;
        }
    }
}
