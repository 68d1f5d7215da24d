/*
 * Static helpers for beauty filter entries: a drawable lookup and a type check for the four makeup
 * ids 201 to 204, and list and lookup methods over FilterEffect entries. Every list is built fresh
 * on each call, so no state is shared between calls. findFilterById searches whatever
 * getFilterList returns, which is currently a new empty list from createEmptyList.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.content.Context;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.storage.FilterEffect;

import java.util.ArrayList;
import java.util.List;

public class BeautyFilterHelper {

    /**
     * Builds eight face-shape entries in display order, each with a fixed effect id and a
     * localized display name.
     */
    private static List<FilterEffect> createEmptyFilterList(Context context) {
        List<FilterEffect> filterEffectList = new ArrayList<>();

        FilterEffect bigFace = new FilterEffect();
        bigFace.setEffectId(90004L);
        bigFace.setDisplayName(context.getString(R.string.str_local_filter_big_face));
        filterEffectList.add(bigFace);

        FilterEffect thinNose = new FilterEffect();
        thinNose.setEffectId(90005L);
        thinNose.setDisplayName(context.getString(R.string.str_local_filter_thin_nose));
        filterEffectList.add(thinNose);

        FilterEffect thinCheekbone = new FilterEffect();
        thinCheekbone.setEffectId(90012L);
        thinCheekbone.setDisplayName(context.getString(R.string.str_local_filter_thin_cheekbone));
        filterEffectList.add(thinCheekbone);

        FilterEffect thinMandible = new FilterEffect();
        thinMandible.setEffectId(90013L);
        thinMandible.setDisplayName(context.getString(R.string.str_local_filter_thin_mandible));
        filterEffectList.add(thinMandible);

        FilterEffect smallFace = new FilterEffect();
        smallFace.setEffectId(90003L);
        smallFace.setDisplayName(context.getString(R.string.str_local_filter_samll_face));
        filterEffectList.add(smallFace);


        FilterEffect longNose = new FilterEffect();
        longNose.setEffectId(90008L);
        longNose.setDisplayName(context.getString(R.string.str_local_filter_long_nose));
        filterEffectList.add(longNose);

        FilterEffect mouth = new FilterEffect();
        mouth.setEffectId(90009L);
        mouth.setDisplayName(context.getString(R.string.str_local_filter_mouth));
        filterEffectList.add(mouth);

        FilterEffect shrunk = new FilterEffect();
        shrunk.setEffectId(90014L);
        shrunk.setDisplayName(context.getString(R.string.str_local_filter_shrunk));
        filterEffectList.add(shrunk);

        // Applied after all entries are added so that every entry ends up selected and with
        // download status 3.
        for (FilterEffect filterEffect : filterEffectList) {
            filterEffect.isSelected = true;
            filterEffect.setDownloadStatus(3);
        }
        return filterEffectList;
    }

    /**
     * Returns a new empty list on each call; the context is not read.
     */
    private static List<FilterEffect> createEmptyList(Context context) {
        return new ArrayList<>();
    }

    /**
     * Maps a makeup id to a drawable. isOff picks the plain "_disable" drawable, otherwise the
     * "_w_disable" variant, for example 203 with isOff false gives ic_blusher_w_disable. The cast
     * keeps only the low 32 bits of the id for matching. Any other id throws
     * IllegalArgumentException, so callers can check isMakeupType first.
     */
    public static int getFilterIcon(long id, boolean isOff) {
        int resId;
        switch ((int) id) {
            case 201:
                resId = isOff ? R.drawable.ic_lipstick_disable : R.drawable.ic_lipstick_w_disable;
                break;
            case 202:
                resId = isOff ? R.drawable.ic_conture_disable : R.drawable.ic_conture_w_disable;
                break;
            case 203:
                resId = isOff ? R.drawable.ic_blusher_disable : R.drawable.ic_blusher_w_disable;
                break;
            case 204:
                resId = isOff ? R.drawable.ic_eyebrows_disable : R.drawable.ic_eyebrows_w_disable;
                break;
            default:
                throw new IllegalArgumentException("type not support!");
        }
        return resId;
    }

    /**
     * Ignores both arguments and returns -1.
     */
    public static int getDefaultIcon(long id, boolean isOff) {
        return -1;
    }

    /**
     * Delegates to createEmptyList, so callers get a new list they may modify without affecting
     * later calls.
     */
    public static List<FilterEffect> getFilterList(Context context) {
        return createEmptyList(context);
    }

    /**
     * Linear search by effect id over a freshly fetched list; the first match is returned, and
     * null when nothing matches, including when the list is empty.
     */
    public static FilterEffect findFilterById(Context context, long id) {
        for (FilterEffect filter : getFilterList(context)) {
            if (filter.getEffectId() == id) {
                return filter;
            }
        }
        return null;
    }

    /**
     * A new empty list per call; the context is unused.
     */
    public static List<FilterEffect> getEmptyList(Context context) {
        return new ArrayList<>();
    }

    /**
     * Accepts exactly the ids that getFilterIcon handles, so true here means getFilterIcon will
     * not throw for that id.
     */
    public static boolean isMakeupType(long id) {
        switch ((int) id) {
            case 201:
            case 202:
            case 203:
            case 204:
                return true;
            default:
                return false;

        }
    }

}
