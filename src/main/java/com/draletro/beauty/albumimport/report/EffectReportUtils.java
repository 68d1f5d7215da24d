/*
 * Decides whether an album edit carries any non-neutral effect, and flattens the applied effects
 * into a string map for reporting. Both public checks read the same inputs: a sparse array of used
 * effects, face-adjust levels, an EffectParamStore read by effect id string or by a prefix plus
 * the looks id, and the selected looks id resolved through AppCore's effect storage. For detail
 * types 6 to 9, the id FilterConfig maps to that type is passed over; for type 5, DEFAULT_LOOKS_ID
 * is. hasChangedEffects answers with a boolean, while buildReportParams fills a ReportParamBuilder
 * started with the album-edit save entry.
 */
package com.draletro.beauty.albumimport.report;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.draletro.beauty.albumimport.EffectParamStore;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;

import java.util.Map;

public class EffectReportUtils {

    public static final int NO_EFFECT_ID = 5000000;//无滤镜

    public static final String LOOKS_FILTER_RATE_KEY = "looks_filter_rate";
    public static final String LOOKS_REPAIR_RATE_KEY = "looks_repair_rate";
    public static final String REPAIR_FEATURES_KEY = "repair_features";
    public static final String REPAIR_FEATURES_ID_KEY = "repair_features_id";
    public static final String REPAIR_FEATURES_RATE_KEY = "repair_features_rate";
    public static final String BLUSHER_KEY = "blusher";
    public static final String BLUSHER_ID_KEY = "blusher_id";
    public static final String BLUSHER_RATE_KEY = "blusher_rate";
    public static final String EYEBROW_KEY = "eyebrow";
    public static final String EYEBROW_ID_KEY = "eyebrow_id";
    public static final String EYEBROW_RATE_KEY = "eyebrow_rate";
    public static final String LIPSTICK_KEY = "lipstick";
    public static final String LIPSTICK_ID_KEY = "lipstick_id";
    public static final String LIPSTICK_RATE_KEY = "lipstick_rate";
    public static final String FILTER_KEY = "filter";
    public static final String FILTER_ID_KEY = "filter_id";
    public static final String FILTER_RATE_KEY = "filter_rate";
    public static final String RESHAPE_LEG_RATE_KEY = "reshape_leg_rate";
    public static final String RESHAPE_SMALLFACE_RATE_KEY = "reshape_smallface_rate";
    public static final String RESHAPE_NARROWFACE_RATE_KEY = "reshape_narrowface_rate";
    public static final String RESHAPE_CHEEKBONE_RATE_KEY = "reshape_cheekbone_rate";
    public static final String RESHAPE_MANDIBLE_RATE_KEY = "reshape_mandible_rate";
    public static final String RESHAPE_CANTHUS_RATE_KEY = "reshape_canthus_rate";
    public static final String RESHAPE_MOUTH_RATE_KEY = "reshape_mouth_rate";
    public static final String RESHAPE_LONGNOSE_RATE_KEY = "reshape_longnose_rate";
    public static final String RESHAPE_FOREHEAD_RATE_KEY = "reshape_forehead_rate";
    public static final String RESHAPE_JAW_RATE_KEY = "reshape_jaw_rate";
    public static final String RESHAPE_THINNOSE_RATE_KEY = "reshape_thinnose_rate";
    public static final String RESHAPE_PHILTRUM_RATE_KEY = "reshape_philtrum_rate";
    public static final String RESHAPE_BIGEYE_RATE_KEY = "reshape_bigeye_rate";
    public static final String RESHAPE_BUFFING_RATE_KEY = "reshape_buffing_rate";
    public static final String RESHAPE_SMILE_RATE_KEY = "reshape_smile_rate";
    public static final String RESHAPE_WHITENING_RATE_KEY = "reshape_whitening_rate";
    //瘦脸大小
    public static final String THINFACE_KEY = "thinface";
    public static final String THINFACE_ID_KEY = "thinface_id";
    public static final String THINFACE_RATE_KEY = "thinface_rate";
    //风格
    public static final String LOOKS_KEY = "looks";
    public static final String LOOKS_ID_KEY = "looks_id";
    /**
     * Marks that no looks is selected; both public methods compare selectedFilterId against it
     * before any lookup.
     */
    public static final int INVALID_ID = -1;

    /**
     * Returned by getNoneEffectId; a type-5 effect with this id is skipped by both the change
     * check and the report.
     */
    public static final int DEFAULT_LOOKS_ID = 70001;

    /**
     * Returns true as soon as any applied setting has a non-zero value, checked in order: the
     * selected looks, then each used effect, then the face-adjust levels.
     */
    public static boolean hasChangedEffects(
            @NonNull SparseArray<FilterEffect> usedDetailTypeMap,
            FaceAdjustConfigData.FaceAdjustLevels faceAdjustLevels,
            EffectParamStore effectParamStore,
            long selectedFilterId) {
        int effectsSize = usedDetailTypeMap.size();
        // INVALID_ID and NO_EFFECT_ID both skip the storage lookup; a looks id that storage cannot
        // resolve also falls through to the loop.
        if (selectedFilterId != INVALID_ID && selectedFilterId != NO_EFFECT_ID) {
            FilterEffect looksEffect = findLooksById(selectedFilterId);
            if (looksEffect != null) {
                // Both looks rates are read with a prefix plus the looks effect id and 15 as the
                // second argument; either being non-zero counts as a change.
                int filterRate = effectParamStore.get("Sytle_Filter" + looksEffect.getEffectId(), 15);
                int repairRate = effectParamStore.get("Sytle_Makeup" + looksEffect.getEffectId(), 15);
                if (filterRate != 0 || repairRate != 0) {
                    return true;
                }
            }
        }

        // Walks values by index in SparseArray's ascending key order; null values are skipped.
        for (int i = 0; i < effectsSize; i ++) {
            FilterEffect effect = usedDetailTypeMap.valueAt(i);
            if (effect == null) {
                continue;
            }
            // For types 6 to 9, an effect whose id equals the one FilterConfig maps to its detail
            // type is passed over, whatever its stored rate.
            if (effect.getDetailType() == 6 && getSelectedFilterId(6) == effect.getEffectId()) {
                    continue;
            }

            if (effect.getDetailType() == 7 && getSelectedFilterId(7) == effect.getEffectId()) {
                continue;
            }

            if (effect.getDetailType() == 8 && getSelectedFilterId(8) == effect.getEffectId()) {
                continue;
            }

            if (effect.getDetailType() == 9 && getSelectedFilterId(9) == effect.getEffectId()) {
                continue;
            }

            // A type-5 filter is ignored when it is the DEFAULT_LOOKS_ID entry, or when a looks
            // other than INVALID_ID or NO_EFFECT_ID is selected, since that looks was already
            // checked above.
            if (effect.getDetailType() == 5
                    && (getNoneEffectId() == effect.getEffectId()
                        || (selectedFilterId != INVALID_ID && selectedFilterId != NO_EFFECT_ID))) {
                continue;
            }

            // Any other effect, including detail types not named above, counts as changed when its
            // stored rate is non-zero; e.g. effect id 123 reads key "123" with effect.type as the
            // second argument.
            int rate = effectParamStore.get(longToString(effect.getEffectId()), effect.type);
            if (rate != 0) {
                return true;
            }
        }

        // Reached only when nothing above returned true; null levels count as unchanged.
        return faceAdjustLevels != null && !faceAdjustLevels.isAllZero();
    }

    /**
     * The builder starts with one entry, ALBUM_EDIT_EVENT mapped to strValue; callers add the
     * rest.
     */
    public static ReportParamBuilder createEditParams(String strValue) {
        ReportParamBuilder reportParamBuilder = new ReportParamBuilder();
        reportParamBuilder.put(AlbumEffectReporter.ALBUM_EDIT_EVENT, strValue);
        return reportParamBuilder;
    }

    /**
     * Builds the save report: looks fields first, then per-effect fields in the array's key order.
     * The returned map is never null here, because createEditParams has already put an entry.
     */
    public static Map<String, String> buildReportParams(
            @NonNull SparseArray<FilterEffect> usedDetailTypeMap,
            FaceAdjustConfigData.FaceAdjustLevels faceAdjustLevels,
            EffectParamStore effectParamStore,
            long selectedFilterId) {
        ReportParamBuilder reportMapBuilder = createEditParams(AlbumEffectReporter.SAVE_ACTION);
        // Unlike hasChangedEffects, NO_EFFECT_ID is not excluded here, so it is looked up as well;
        // when storage returns null, no looks keys are written.
        if (selectedFilterId != INVALID_ID) { //有风格
            FilterEffect looksEffect = findLooksById(selectedFilterId);
            if (looksEffect != null) {
                reportMapBuilder.put(LOOKS_KEY, looksEffect.getDisplayName());
                reportMapBuilder.put(LOOKS_ID_KEY, String.valueOf(looksEffect.getEffectId()));
                int filterRate = effectParamStore.get("Sytle_Filter" + looksEffect.getEffectId(), 15);
                int repairRate = effectParamStore.get("Sytle_Makeup" + looksEffect.getEffectId(), 15);
                // Looks rates are written even when zero, unlike the items written through
                // putItem.
                reportMapBuilder.put(LOOKS_FILTER_RATE_KEY, intToString(filterRate));
                reportMapBuilder.put(LOOKS_REPAIR_RATE_KEY, intToString(repairRate));
            }
        }
        int effectsSize = usedDetailTypeMap.size();
        for (int i = 0; i < effectsSize; i ++) {
            FilterEffect effect = usedDetailTypeMap.valueAt(i);
            if (effect == null) {
                continue;
            }
            // Types 6, 9, 7 and 8 reach putItem only when the effect differs from FilterConfig's
            // id for that type, and putItem then drops zero rates.
            if (effect.getDetailType() == 6 && getSelectedFilterId(6) != effect.getEffectId()) {
                putItem(effectParamStore, reportMapBuilder, effect, LIPSTICK_KEY, LIPSTICK_ID_KEY, LIPSTICK_RATE_KEY);
            }

            if (effect.getDetailType() == 9 && getSelectedFilterId(9) != effect.getEffectId()) {
                putItem(effectParamStore, reportMapBuilder, effect, REPAIR_FEATURES_KEY, REPAIR_FEATURES_ID_KEY, REPAIR_FEATURES_RATE_KEY);
            }

            if (effect.getDetailType() == 7 && getSelectedFilterId(7) != effect.getEffectId()) {
                putItem(effectParamStore, reportMapBuilder, effect, BLUSHER_KEY, BLUSHER_ID_KEY, BLUSHER_RATE_KEY);
            }

            if (effect.getDetailType() == 8 && getSelectedFilterId(8) != effect.getEffectId()) {
                putItem(effectParamStore, reportMapBuilder, effect, EYEBROW_KEY, EYEBROW_ID_KEY, EYEBROW_RATE_KEY);
            }

            // Types 14 and 13 both write RESHAPE_LEG_RATE_KEY, so when both are present, the one
            // later in key order overwrites the other.
            if (effect.getDetailType() == 14 && effect != null) {
                putRate(RESHAPE_LEG_RATE_KEY, effectParamStore, reportMapBuilder, effect);
            }

            //滤镜
            if (effect.getDetailType() == 5 && effect.getEffectId() != getNoneEffectId()) {
                // Unlike hasChangedEffects, a type-5 filter is reported even while a looks is
                // selected; only the DEFAULT_LOOKS_ID entry is left out.
                putItem(effectParamStore, reportMapBuilder, effect, FILTER_KEY, FILTER_ID_KEY, FILTER_RATE_KEY);
            }

            //磨皮
            if (effect.getDetailType() == 3 && effect != null) {
                putRate(RESHAPE_BUFFING_RATE_KEY, effectParamStore, reportMapBuilder, effect);
            }

            if (effect.getDetailType() == 13 && effect != null) {
                putRate(RESHAPE_LEG_RATE_KEY, effectParamStore, reportMapBuilder, effect);
            }

            if (effect.getDetailType() == 18 && effect != null) {
                putRate(RESHAPE_WHITENING_RATE_KEY, effectParamStore, reportMapBuilder, effect);
            }

            // The thin-face rate comes from faceAdjustLevels.thinFaceLevel rather than the store,
            // so with null levels all three thin-face keys are left out.
            if (effect.getDetailType() == 4 && effect != null && faceAdjustLevels != null) {
                reportMapBuilder.put(THINFACE_KEY, effect.getDisplayName());
                reportMapBuilder.put(THINFACE_ID_KEY, longToString(effect.getEffectId()));
                reportMapBuilder.put(THINFACE_RATE_KEY, intToString(faceAdjustLevels.thinFaceLevel));
            }
        }

        return reportMapBuilder.getMap();
    }

    /**
     * Writes the stored rate whatever its value, so a zero rate still appears as "0", unlike
     * putItem.
     */
    private static void putRate(String key, EffectParamStore effectParamStore, ReportParamBuilder<String, String> reportParamBuilder, FilterEffect effect) {
        int rate = effectParamStore.get(longToString(effect.getEffectId()), effect.type);
        reportParamBuilder.put(key, intToString(rate));
    }

    /**
     * Reads FilterConfig's detail-type map for this type and returns the id as a long; both public
     * methods compare effect ids against it.
     */
    private static long getSelectedFilterId(int detailType) {
        return FilterConfig.getDetailTypeMap().get(detailType);
    }

    /**
     * Writes name, id and rate under the three given keys only when the stored rate is non-zero,
     * so a zero-rate item leaves no keys in the report.
     */
    private static void putItem(EffectParamStore effectParamStore, ReportParamBuilder<String, String> reportParamBuilder,
                                FilterEffect effect, String nameKey, String idKey, String rateKey) {
        if (effect != null) {
            int rate = effectParamStore.get(longToString(effect.getEffectId()), effect.type);
            if (rate != 0) {
                reportParamBuilder.put(nameKey, effect.getDisplayName());
                reportParamBuilder.put(idKey, longToString(effect.getEffectId()));
                reportParamBuilder.put(rateKey, intToString(rate));
            }
        }
    }

    private static String intToString(int value) {
        return String.valueOf(value);
    }

    private static String longToString(long value) {
        return String.valueOf(value);
    }

    /**
     * Resolves a looks id through AppCore's V1 effect storage; callers skip the looks fields when
     * this returns null.
     */
    private static FilterEffect findLooksById(long looksId) {
        FilterEffect effect = AppCore.getInstance().getEffectStorageV1().getEffectById(looksId);  //风格
        return effect;
    }

    private static FilterEffect findEffectInOtherList(long effectId) {
        return AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
    }

    /**
     * The type-5 id to ignore, equal to DEFAULT_LOOKS_ID.
     */
    private static long getNoneEffectId() {
        return DEFAULT_LOOKS_ID;
    }

}
