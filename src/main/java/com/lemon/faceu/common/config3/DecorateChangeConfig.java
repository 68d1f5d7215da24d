/*
 * Keeps eleven level values per decoration id and persists them as JSON in the app config store.
 * DecorateLevels holds the values, starting at the DEFAULT_ constants, and lets a caller read or
 * write one value by integer type code. getDecorateLevels reads the stored string, a JSON object
 * keyed by decoration id, and fills a DecorateLevels for one id. saveDecorateLevels writes that
 * id's entry back and keeps the entries of other ids. setEyeLevel and setFaceLevel chain the two
 * as read, change one field, write.
 */
package com.lemon.faceu.common.config3;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DecorateChangeConfig {
    static final String TAG = "DecorateChangeConfigData";

    /**
     * Face, eye, jaw and forehead start at 50 and the other seven start at 0; defaultLevelForType
     * gives the same split per type code.
     */
    public static final int DEFAULT_FACE_LEVEL = 50;
    public static final int DEFAULT_CUT_FACE_LEVEL = 0;
    public static final int DEFAULT_SMALL_FACE_LEVEL = 0;
    public static final int DEFAULT_EYE_LEVEL = 50;
    public static final int DEFAULT_JAW_LEVEL = 50;
    public static final int DEFAULT_NOSE_LEVEL = 0;
    public static final int DEFAULT_FOREHEAD_LEVEL = 50;
    public static final int DEFAULT_LONG_NOSE_LEVEL = 0;
    public static final int DEFAULT_MOUTH_LEVEL = 0;
    public static final int DEFAULT_MOUTH_CORNER_LEVEL = 0;
    public static final int DEFAULT_EYE_CORNER_LEVEL = 0;

    /**
     * A mutable holder that equals the defaults until it is changed. isDefault compares against
     * the same DEFAULT_ constants that reset restores.
     */
    public static class DecorateLevels {
        public int faceLevel = DEFAULT_FACE_LEVEL;
        public int cutfaceLevel = DEFAULT_CUT_FACE_LEVEL;
        public int smallFaceLevel = DEFAULT_SMALL_FACE_LEVEL;
        public int eyeLevel = DEFAULT_EYE_LEVEL;
        public int jawLevel = DEFAULT_JAW_LEVEL;
        public int noseLevel = DEFAULT_NOSE_LEVEL;
        public int foreHeadLevel = DEFAULT_FOREHEAD_LEVEL;
        public int longNoseLevel = DEFAULT_LONG_NOSE_LEVEL;
        public int mouthLevel = DEFAULT_MOUTH_LEVEL;
        public int mouthCornerLevel = DEFAULT_MOUTH_CORNER_LEVEL;
        public int eyeCornerLevel = DEFAULT_EYE_CORNER_LEVEL;

        /**
         * Codes 90001 to 90011 each map to one field, and any other code is ignored without error.
         * 90005 sets noseLevel and 90006 sets jawLevel, which is not the order the fields are
         * declared in.
         */
        public void setLevel(int type, int v) {
            switch (type) {
                case 90001:
                    faceLevel = v;
                    break;
                case 90002:
                    cutfaceLevel = v;
                    break;
                case 90003:
                    smallFaceLevel = v;
                    break;
                case 90004:
                    eyeLevel = v;
                    break;
                case 90005:
                    noseLevel = v;
                    break;
                case 90006:
                    jawLevel = v;
                    break;
                case 90007:
                    foreHeadLevel = v;
                    break;
                case 90008:
                    longNoseLevel = v;
                    break;
                case 90009:
                    mouthLevel = v;
                    break;
                case 90010:
                    mouthCornerLevel = v;
                    break;
                case 90011:
                    eyeCornerLevel = v;
                    break;
            }
        }

        /**
         * Uses the same code-to-field mapping as setLevel. An unknown code returns 50 rather than
         * 0, the same fallback defaultLevelForType uses.
         */
        public int getLevel(int type) {
            int v = 0;
            switch (type) {
                case 90001:
                    v = faceLevel;
                    break;
                case 90002:
                    v = cutfaceLevel;
                    break;
                case 90003:
                    v = smallFaceLevel;
                    break;
                case 90004:
                    v = eyeLevel;
                    break;
                case 90005:
                    v = noseLevel;
                    break;
                case 90006:
                    v = jawLevel;
                    break;
                case 90007:
                    v = foreHeadLevel;
                    break;
                case 90008:
                    v = longNoseLevel;
                    break;
                case 90009:
                    v = mouthLevel;
                    break;
                case 90010:
                    v = mouthCornerLevel;
                    break;
                case 90011:
                    v = eyeCornerLevel;
                    break;
                default:
                    v = 50;
                    break;
            }
            return v;
        }

        /**
         * True only if all eleven fields equal their defaults; a single change, for example
         * noseLevel set to 10, makes it false.
         */
        public boolean isDefault() {
            return faceLevel == DEFAULT_FACE_LEVEL
            && cutfaceLevel == DEFAULT_CUT_FACE_LEVEL
            && smallFaceLevel == DEFAULT_SMALL_FACE_LEVEL
            && eyeLevel == DEFAULT_EYE_LEVEL
            && jawLevel == DEFAULT_JAW_LEVEL
            && noseLevel == DEFAULT_NOSE_LEVEL
            && foreHeadLevel == DEFAULT_FOREHEAD_LEVEL
            && longNoseLevel == DEFAULT_LONG_NOSE_LEVEL
            && mouthLevel == DEFAULT_MOUTH_LEVEL
            && mouthCornerLevel == DEFAULT_MOUTH_CORNER_LEVEL
            && eyeCornerLevel == DEFAULT_EYE_CORNER_LEVEL;
        }

        public void reset() {
            faceLevel = DEFAULT_FACE_LEVEL;
            cutfaceLevel = DEFAULT_CUT_FACE_LEVEL;
            smallFaceLevel = DEFAULT_SMALL_FACE_LEVEL;
            eyeLevel = DEFAULT_EYE_LEVEL;
            jawLevel = DEFAULT_JAW_LEVEL;
            noseLevel = DEFAULT_NOSE_LEVEL;
            foreHeadLevel = DEFAULT_FOREHEAD_LEVEL;
            longNoseLevel = DEFAULT_LONG_NOSE_LEVEL;
            mouthLevel = DEFAULT_MOUTH_LEVEL;
            mouthCornerLevel = DEFAULT_MOUTH_CORNER_LEVEL;
            eyeCornerLevel = DEFAULT_EYE_CORNER_LEVEL;
        }
    }

    /**
     * The string under config key 32 has the shape {"<id>": {"faceLevel": 50, ...}}. An empty or
     * malformed string makes the JSONObject constructor throw; that is logged and the untouched
     * defaults are returned. A missing id yields all defaults, and a missing or non-numeric field
     * falls back field by field through optInt.
     */
    public static DecorateLevels getDecorateLevels(long decorateId) {
        String decLevel = AppCore.getInstance().getConfigStore().getString(32, "");
        DecorateLevels decorateLevel = new DecorateLevels();

        try {
            JSONObject jsonObject = new JSONObject(decLevel);
            // Ids are looked up as decimal strings, so decorateId 7 is read from key "7".
            JSONObject itemObj = jsonObject.optJSONObject(String.valueOf(decorateId));
            if (itemObj != null) {
                decorateLevel.faceLevel = itemObj.optInt("faceLevel", DEFAULT_FACE_LEVEL);
                decorateLevel.cutfaceLevel = itemObj.optInt("cutfaceLevel", DEFAULT_CUT_FACE_LEVEL);
                decorateLevel.smallFaceLevel = itemObj.optInt("smallFaceLevel", DEFAULT_SMALL_FACE_LEVEL);
                decorateLevel.eyeLevel = itemObj.optInt("eyeLevel", DEFAULT_EYE_LEVEL);
                decorateLevel.jawLevel = itemObj.optInt("jawLevel", DEFAULT_JAW_LEVEL);
                decorateLevel.noseLevel = itemObj.optInt("noseLevel", DEFAULT_NOSE_LEVEL);
                decorateLevel.foreHeadLevel = itemObj.optInt("foreHeadLevel", DEFAULT_FOREHEAD_LEVEL);
                decorateLevel.longNoseLevel = itemObj.optInt("longNoseLevel", DEFAULT_LONG_NOSE_LEVEL);
                decorateLevel.mouthLevel = itemObj.optInt("mouthLevel", DEFAULT_MOUTH_LEVEL);
                decorateLevel.mouthCornerLevel = itemObj.optInt("mouthCornerLevel", DEFAULT_MOUTH_CORNER_LEVEL);
                decorateLevel.eyeCornerLevel = itemObj.optInt("eyeCornerLevel", DEFAULT_EYE_CORNER_LEVEL);
            }
        } catch (JSONException ex) {
            Logger.logFormat(TAG, "get decorate level error %s", ex.getMessage());
        }
        return decorateLevel;
    }


    /**
     * Loads the full entry, changes one field and saves every field back. The other ten values of
     * this id and the entries of other ids keep their stored values.
     */
    public static void  setEyeLevel(long decorateId, int eyeLevel) {
        DecorateLevels decorateLevel = getDecorateLevels(decorateId);
        decorateLevel.eyeLevel = eyeLevel;
        saveDecorateLevels(decorateId, decorateLevel);
    }

    /**
     * The same read-modify-write as setEyeLevel, applied to faceLevel.
     */
    public static void  setFaceLevel(long decorateId, int faceLevel) {
        DecorateLevels decorateLevel = getDecorateLevels(decorateId);
        decorateLevel.faceLevel = faceLevel;
        saveDecorateLevels(decorateId, decorateLevel);
    }

    /**
     * Null levels write nothing. Otherwise the store is read again so that entries for other ids
     * survive, and this id's object is replaced as a whole, with all eleven fields.
     */
    public static void saveDecorateLevels(long decorateId, DecorateLevels decorateLevels) {
        if (decorateLevels == null) {
            return;
        }
        String decLevel = AppCore.getInstance().getConfigStore().getString(32, "");
        String res = "";

        try {
            JSONObject jsonObject;
             // An empty store starts a fresh object rather than going through the JSONObject
             // constructor, which would throw on empty text.
             if (StringUtils.isEmpty(decLevel)) {
                 jsonObject = new JSONObject();
             } else {
                 jsonObject = new JSONObject(decLevel);
             }

            // JSONObject.put replaces an existing key, so a name written twice keeps the value of
            // its last put.
            JSONObject itemObj = new JSONObject();
            itemObj.put("eyeLevel", decorateLevels.eyeLevel);
            itemObj.put("faceLevel", decorateLevels.faceLevel);
            itemObj.put("jawLevel", decorateLevels.jawLevel);
            itemObj.put("noseLevel", decorateLevels.noseLevel);
            itemObj.put("foreHeadLevel", decorateLevels.foreHeadLevel);
            itemObj.put("cutfaceLevel", decorateLevels.cutfaceLevel);
            itemObj.put("faceLevel", decorateLevels.faceLevel);
            itemObj.put("cutfaceLevel", decorateLevels.cutfaceLevel);
            itemObj.put("smallFaceLevel", decorateLevels.smallFaceLevel);
            itemObj.put("eyeLevel", decorateLevels.eyeLevel);
            itemObj.put("jawLevel", decorateLevels.jawLevel);
            itemObj.put("noseLevel", decorateLevels.noseLevel);
            itemObj.put("foreHeadLevel", decorateLevels.foreHeadLevel);
            itemObj.put("longNoseLevel", decorateLevels.longNoseLevel);
            itemObj.put("mouthLevel", decorateLevels.mouthLevel);
            itemObj.put("mouthCornerLevel", decorateLevels.mouthCornerLevel);
            itemObj.put("eyeCornerLevel", decorateLevels.eyeCornerLevel);
            // Keyed by the decimal id string, matching the lookup in getDecorateLevels.
            jsonObject.put(String.valueOf(decorateId), itemObj);
            res = jsonObject.toString();
        } catch (JSONException ex) {
            Logger.logFormat(TAG, "save decorate level error %s", ex.getMessage());
        }

        // The whole serialized object replaces the stored string in a single setString call.
        AppCore.getInstance().getConfigStore().setString(32, res);
    }

    /**
     * The seven listed codes return 0, and every other code, unknown ones included, returns 50.
     * For example, 90006 gives 50 and 90009 gives 0. These results match the DEFAULT_ constants
     * behind the fields that setLevel writes for those codes.
     */
    public static int defaultLevelForType(int type) {
        switch (type) {
            case 90002:
            case 90003:
            case 90005:
            case 90008:
            case 90009:
            case 90010:
            case 90011:
                return 0;
        }
        return 50;
    }
}
