/*
 * Fixed report reasons, supplied as pairs of parallel arrays: labels and their matching numeric
 * ids, in seven-item, six-item and reversed six-item variants. Each getter builds a new array on
 * every call.
 */
package com.draletro.beauty.uimodule.view.common;

public class TipOffReasons {

    /**
     * Ids are numbered 1 to 7, but the lists below present them in a different order, so a caller
     * must map a selection back through its id, not its position.
     */
    public interface ReasonIds {
        int REASON_ID_1 = 1; //色情
        int REASON_ID_2 = 2; // 垃圾广告
        int REASON_ID_3 = 3; // 血腥暴力
        int REASON_ID_4 = 4; // 政治
        int REASON_ID_5 = 5;// 侮辱诋毁
        int REASON_ID_6 = 6; // 其他
        int REASON_ID_7 = 7; // 侵权
    }

    public interface TipOffCode {
        int TIP_OFF_CODE = 12001;
    }

    public static String[] getSevenReasonTexts() {
        // This pairs index for index with getSevenReasonIds. For example, index 1 "侵权" goes with
        // REASON_ID_7 and index 2 "色情" with REASON_ID_1.
        String[] reasonTexts = {"其他", "侵权", "色情", "垃圾广告", "血腥暴力", "政治", "侮辱诋毁"};
        return reasonTexts;
    }

    public static int[] getSevenReasonIds() {
        int[] reasonIds = {ReasonIds.REASON_ID_6, ReasonIds.REASON_ID_7, ReasonIds.REASON_ID_1, ReasonIds.REASON_ID_2, ReasonIds.REASON_ID_3, ReasonIds.REASON_ID_4, ReasonIds.REASON_ID_5};
        return reasonIds;
    }

    /**
     * The same as the seven-item list without "侵权" and REASON_ID_7.
     */
    public static String[] getSixReasonTexts() {
        String[] reasonTexts = {"其他", "色情", "垃圾广告", "血腥暴力", "政治", "侮辱诋毁"};
        return reasonTexts;
    }

    public static int[] getSixReasonIds() {
        int[] reasonIds = {ReasonIds.REASON_ID_6, ReasonIds.REASON_ID_1, ReasonIds.REASON_ID_2, ReasonIds.REASON_ID_3, ReasonIds.REASON_ID_4, ReasonIds.REASON_ID_5};
        return reasonIds;
    }

    public static String[] getReversedSixReasonTexts() {
        // REASON_ID_6 stays first, and the remaining ids run from 5 down to 1. The labels are
        // reversed to match.
        String[] reasonTexts = {"其他", "侮辱诋毁", "政治", "血腥暴力", "垃圾广告", "色情"};
        return reasonTexts;
    }

    public static int[] getReversedSixReasonIds() {
        int[] reasonIds = {ReasonIds.REASON_ID_6, ReasonIds.REASON_ID_5, ReasonIds.REASON_ID_4, ReasonIds.REASON_ID_3, ReasonIds.REASON_ID_2, ReasonIds.REASON_ID_1};
        return reasonIds;
    }
}
