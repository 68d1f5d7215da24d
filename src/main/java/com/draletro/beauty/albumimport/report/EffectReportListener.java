/*
 * Callback contract for album-edit analytics: option methods mark a category tap, their paired
 * methods report a chosen item by name and id, plus edit-page and save/cancel reports.
 */
package com.draletro.beauty.albumimport.report;

import java.util.Map;

public interface EffectReportListener {

    void reportFilterOption();

    void reportFilter(long id, String name);

    void reportFinetuningOption();

    void reportFinetuning(String finetuningName, String finetuningId, long id);

    void reportRepairOption();

    void reportRepair(long id, String repairName);

    void reportLooksOption();

    void reportLooks(String looksName, long looksId);

    void reportEditOption(Map<String, String> paramsMap);

    void reportChoice(boolean isSave);
}
