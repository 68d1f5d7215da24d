/*
 * Translates effect type numbers between the engine's numbering and the app's numbering, and holds
 * string names for effects. TypeMapping keeps two lookup tables that are filled once when the
 * class loads. Both conversion methods return their input unchanged when it has no entry, so any
 * number can be passed safely through them. EffectEngineController converts app types to engine
 * types before native calls, and converts the types in native status reports back to app types.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.util.SparseArray;

public class EffectConstants {
    /**
     * Each lookup is one SparseArray read. Because of the pass-through fallback, a number missing
     * from a table is never an error; it simply comes back unchanged.
     */
    public static class TypeMapping {

        /**
         * Engine-side type numbers. Each constant's value equals its suffix, so every pair in the
         * tables below reads as plain integers, such as engine 16 and app 18.
         */
        interface EffectTypeIds {
            int EFFECT_TYPE_1 = 1;
            int EFFECT_TYPE_2 = 2;
            int EFFECT_TYPE_3 = 3;
            int EFFECT_TYPE_4 = 4;
            int EFFECT_TYPE_5 = 5;
            int EFFECT_TYPE_6 = 6;
            int EFFECT_TYPE_7 = 7;
            int EFFECT_TYPE_8 = 8;
            int EFFECT_TYPE_9 = 9;
            int EFFECT_TYPE_10 = 10;
            int EFFECT_TYPE_11 = 11;
            int EFFECT_TYPE_12 = 12;
            int EFFECT_TYPE_13 = 13;
            int EFFECT_TYPE_14 = 14;
            int EFFECT_TYPE_15 = 15;
            int EFFECT_TYPE_16 = 16;
            int EFFECT_TYPE_17 = 17;
        }

        /**
         * Keys are engine types and values are app types. The field is public, static and
         * non-final, so a put from any caller changes the conversion for the whole process.
         */
        public static SparseArray<Integer> ENGINE_TO_APP_TYPES = new SparseArray<>();
        /**
         * Keys are app types and values are engine types. It holds the reverse of every
         * engine-to-app pair except engine 13 to app 2.
         */
        public static SparseArray<Integer> APP_TO_ENGINE_TYPES = new SparseArray<>();

        static {
            // Engine 1 pairs with app 15. The controller stores app type 15 through the filter
            // storage instead of the effect storage.
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_1, 15);
            // Types 3 through 11 keep the same number on both sides. They are still listed, so
            // their entries exist in both tables.
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_3, 3);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_4, 4);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_5, 5);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_6, 6);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_7, 7);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_8, 8);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_9, 9);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_10, 10);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_11, 11);
            // Engine 13 becomes app 2. No reverse entry exists, so toEngineType(2) falls through
            // and returns 2.
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_13, 2);
            // Engine 14 pairs with app 0. The controller's applyExposure calls toEngineType(0), so
            // exposure is applied as engine type 14.
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_14, 0);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_16, 18);
            ENGINE_TO_APP_TYPES.put(EffectTypeIds.EFFECT_TYPE_17, 14);

            APP_TO_ENGINE_TYPES.put(15, EffectTypeIds.EFFECT_TYPE_1);
            APP_TO_ENGINE_TYPES.put(3, EffectTypeIds.EFFECT_TYPE_3);
            APP_TO_ENGINE_TYPES.put(4, EffectTypeIds.EFFECT_TYPE_4);
            APP_TO_ENGINE_TYPES.put(5, EffectTypeIds.EFFECT_TYPE_5);
            APP_TO_ENGINE_TYPES.put(6, EffectTypeIds.EFFECT_TYPE_6);
            APP_TO_ENGINE_TYPES.put(7, EffectTypeIds.EFFECT_TYPE_7);
            APP_TO_ENGINE_TYPES.put(8, EffectTypeIds.EFFECT_TYPE_8);
            APP_TO_ENGINE_TYPES.put(9, EffectTypeIds.EFFECT_TYPE_9);
            APP_TO_ENGINE_TYPES.put(10, EffectTypeIds.EFFECT_TYPE_10);
            APP_TO_ENGINE_TYPES.put(11, EffectTypeIds.EFFECT_TYPE_11);
            APP_TO_ENGINE_TYPES.put(0, EffectTypeIds.EFFECT_TYPE_14);
            APP_TO_ENGINE_TYPES.put(18, EffectTypeIds.EFFECT_TYPE_16);
            APP_TO_ENGINE_TYPES.put(14, EffectTypeIds.EFFECT_TYPE_17);
        }

        /**
         * Example: toEngineType(18) finds 16 in APP_TO_ENGINE_TYPES. toEngineType(20) finds
         * nothing, so get returns null and 20 is returned.
         */
        public static int toEngineType(int appEffectType) {
            Integer integer = APP_TO_ENGINE_TYPES.get(appEffectType);
            return integer != null ? integer : appEffectType;
        }

        /**
         * Example: toAppType(17) returns 14, and toAppType(1) returns 15. toAppType(2) has no
         * entry, so it returns 2.
         */
        public static int toAppType(int engineType) {
            Integer integer = ENGINE_TO_APP_TYPES.get(engineType);
            return integer != null ? integer : engineType;
        }
    }


    /**
     * The names are grouped into makeup and colour layers, face and body deformation, and style
     * slots. Code that matches these names uses the string values, not the constant names.
     */
    public static class EffectNames {
        public static final String INTERNAL_LIPS = "Internal_Lips";
        public static final String INTERNAL_BROW = "Internal_Brow";
        public static final String INTERNAL_BLUSHER = "Internal_Blusher";
        public static final String INTERNAL_EYE_SHADOW = "Internal_EyeShadow";
        public static final String INTERNAL_EYE_LINER = "Internal_EyeLiner";
        public static final String INTERNAL_FEATURES = "Internal_Features";
        public static final String COLOR_HAIR = "ColorHair";
        public static final String INTERNAL_FILTER = "Internal_Filter";
        public static final String INTERNAL_BEAUTY = "Internal_Beauty";
        public static final String INTERNAL_COMPLEXION = "Internal_Complexion";
        public static final String INTERNAL_EXPOSURE = "Internal_Exposure";

        public static final String INTERNAL_LEG_DISTORTION = "Internal_LegDistortion";
        public static final String INTERNAL_DEFORM_CHIN = "Internal_Deform_Chin";
        public static final String INTERNAL_DEFORM_EYE = "Internal_Deform_Eye";
        public static final String INTERNAL_DEFORM_NOSE = "Internal_Deform_Nose";
        public static final String INTERNAL_DEFORM_FOREHEAD = "Internal_Deform_Forehead";
        public static final String INTERNAL_DEFORM_FACE = "Internal_Deform_Face";
        public static final String INTERNAL_DEFORM_SMALL_FACE = "Internal_Deform_SmallFace";
        public static final String INTERNAL_DEFORM_CUT_FACE = "Internal_Deform_CutFace";
        public static final String INTERNAL_DEFORM_MOV_NOSE = "Internal_Deform_MovNose";
        public static final String INTERNAL_DEFORM_ZOOM_MOUTH = "Internal_Deform_ZoomMouth";
        public static final String INTERNAL_DEFORM_CORNER_EYE = "Internal_Deform_CornerEye";
        public static final String INTERNAL_DEFORM_MOUTH_CORNER = "Internal_Deform_MouthCorner";

        /**
         * Style slots for sticker, filter and makeup. Their values are kept exactly as written,
         * because matching uses the text.
         */
        public static final String STICKER_STYLE = "Sticker_Style";
        public static final String STYLE_FILTER = "Sytle_Filter";
        public static final String STYLE_MAKEUP = "Sytle_Makeup";


        public static final String INTERNAL_WHITENING_FILTER = "Internal_WhiteningFilter";
        public static final String INTERNAL_DEFORM_ZOOM_CHEEKBONE = "Internal_Deform_Zoom_Cheekbone";
        public static final String INTERNAL_DEFORM_ZOOM_JAWBONE = "Internal_Deform_Zoom_Jawbone";
        public static final String INTERNAL_DEFORM_MOV_MOUTH = "Internal_Deform_MovMouth";

    }

}
