/*
 * Turns album edit-page interactions into analytics events sent through StatsReporter, as the
 * EffectReportListener implementation. Each option-tap method sends its event with only the
 * click_way=album entry. Each selection method sends that entry plus the chosen item's name and id
 * as strings. reportChoice sends a single save or cancel value under the click key, and
 * reportEditOption forwards a caller-built map unchanged. Every call builds a fresh map, so no
 * state is kept between calls.
 */
package com.draletro.beauty.albumimport.report;

import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class AlbumEffectReporter implements EffectReportListener{



    public static final String EDIT_PAGE_OPTION_EVENT = "click_album_edit_page_option";
    public static final String CHOICE_OPTION_EVENT = "click_album_choice_option";
    //客户端打点
    public static final String FILTER_OPTION_EVENT = "click_special_effect_filter_option";
    public static final String FILTER_EVENT = "click_special_effect_filter";
    public static final String FINETUNING_OPTION_EVENT = "click_special_effect_finetuning_option";
    public static final String FINETUNING_EVENT = "click_special_effect_finetuning";
    public static final String REPAIR_OPTION_EVENT = "click_special_effect_repair_option";
    public static final String REPAIR_EVENT = "click_special_effect_repair";
    public static final String LOOKS_OPTION_EVENT = "click_special_effect_looks_option";
    public static final String LOOKS_EVENT = "click_special_effect_looks";

    public static final String CLICK_WAY_KEY = "click_way";
    public static final String CLICK_WAY_ALBUM = "album";

    public static final String CLICK_ACTION = "click";
    public static final int CHOICE_SAVE_VALUE = 2;
    public static final String SAVE_VALUE = "save";
    public static final String CANCEL_VALUE = "cancel";
    public static final String ALBUM_EDIT_EVENT = "click_album_edit";


    public static final String SAVE_ACTION = "save";
    public static final String RETURN_ACTION = "return";

    public static final String FILTER_KEY = "filter";
    public static final String FILTER_ID_KEY = "filter_id";
    public static final String FINETUNING_KEY = "fineturning";
    public static final String FINETUNING_ID_KEY = "finetuning_id";

    public static final String REPAIR_KEY = "repair";
    public static final String REPAIR_ID_KEY = "repair_id";

    public static final String LOOKS_KEY = "looks";
    public static final String LOOKS_ID_KEY = "looks_id";

    public static final int CHOICE_CANCEL_VALUE = 1;

    @Override
    public void reportChoice(boolean isSave) {
        String value;
        // true maps to "save" and false to "cancel"; the value goes through reportKeyValue rather
        // than reportMap, so no click_way entry is sent.
        if (isSave) {
            value = SAVE_VALUE;
        } else {
            value = CANCEL_VALUE;
        }
        StatsReporter.reportKeyValue(CHOICE_OPTION_EVENT, CLICK_ACTION, value);
    }

    @Override
    public void reportFilterOption() {
        StatsReporter.reportMap(FILTER_OPTION_EVENT, buildBaseParams());
    }

    @Override
    public void reportFilter(long id, String name) {
        // Capacity 3 matches the three entries put below; the long id is stringified because every
        // map value is a String.
        Map<String, String> paramsMap = new HashMap<>(3);
        paramsMap.put(CLICK_WAY_KEY, CLICK_WAY_ALBUM);
        paramsMap.put(FILTER_KEY, name);
        paramsMap.put(FILTER_ID_KEY, String.valueOf(id));

        StatsReporter.reportMap(FILTER_EVENT, paramsMap);
    }

    @Override
    public void reportFinetuningOption() {
        StatsReporter.reportMap(FINETUNING_OPTION_EVENT, buildBaseParams());
    }

    @Override
    public void reportFinetuning(String finetuningName, String finetuningId, long id) {
        Map<String, String> paramsMap = new HashMap<>(3);
        // finetuningId is put in as given, whereas the filter, repair and looks events stringify a
        // long id.
        paramsMap.put(FINETUNING_KEY, finetuningName);
        paramsMap.put(FINETUNING_ID_KEY, finetuningId);
        paramsMap.put(CLICK_WAY_KEY, CLICK_WAY_ALBUM);

        StatsReporter.reportMap(FINETUNING_EVENT, paramsMap);
    }

    @Override
    public void reportRepairOption() {
        StatsReporter.reportMap(REPAIR_OPTION_EVENT, buildBaseParams());
    }

    @Override
    public void reportRepair(long id, String repairName) {
        // Starting from the base map puts click_way in place before the repair id and name, giving
        // three entries in all.
        Map<String, String> paramsMap = buildBaseParams();
        paramsMap.put(REPAIR_ID_KEY, String.valueOf(id));
        paramsMap.put(REPAIR_KEY, repairName);

        StatsReporter.reportMap(REPAIR_EVENT, paramsMap);
    }

    @Override
    public void reportLooksOption() {
        StatsReporter.reportMap(LOOKS_OPTION_EVENT, buildBaseParams());
    }

    @Override
    public void reportLooks(String name, long id) {
        // buildLooksParams supplies click_way and the id under LOOKS_ID_KEY; adding the name makes
        // three entries.
        Map<String, String> paramsMap = buildLooksParams(LOOKS_ID_KEY, id);
        paramsMap.put(LOOKS_KEY, name);

        StatsReporter.reportMap(LOOKS_EVENT, paramsMap);
    }

    /**
     * Returns a new map holding click_way and the id under the caller's key; its one caller passes
     * LOOKS_ID_KEY.
     */
    private Map<String, String> buildLooksParams(String idKey, long looksId) {
        Map<String, String> paramsMap = new HashMap<>(2);
        paramsMap.put(CLICK_WAY_KEY, CLICK_WAY_ALBUM);
        paramsMap.put(idKey, String.valueOf(looksId));
        return paramsMap;
    }

    /**
     * A new map per call, since callers such as reportRepair add entries to it; a shared map would
     * carry keys from one event into the next.
     */
    private Map<String, String> buildBaseParams() {
        Map<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put(CLICK_WAY_KEY, CLICK_WAY_ALBUM);
        return paramsMap;
    }

    /**
     * The map is used as given, so click_way appears only if the caller put it there.
     */
    @Override
    public void reportEditOption(Map<String, String> paramsMap) {
        StatsReporter.reportMap(EDIT_PAGE_OPTION_EVENT, paramsMap);
    }
}
