/*
 * Turns the stored ids of the user's chosen filter, makeup and style effects into readable entries
 * keyed by a Chinese category label. Selections are ";"-joined id strings held in the config
 * stores. Each id is looked up in effect storage, and in fillSelectedNames also in filter storage,
 * and the effect's numeric type picks the label. The fill methods and getNamesByType build
 * label-to-name maps. getIdByType and getVersionByType return the first match, falling back to an
 * intro-store id list through findItemByType when nothing is selected. getCachedFilterType lazily
 * caches one stored int.
 */
package com.draletro.beauty.effect;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.kv.KeyValueStore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.FilterConstants;

import java.util.HashMap;

public class FilterManager {
    static final String TAG = "FilterManager";
    public static final int INVALID_TYPE = -1;
    /**
     * -1 marks the value as not yet loaded and equals INVALID_TYPE.
     */
    public static int cachedFilterType = -1;
    public static int pendingFilterType;


    public static int getCachedFilterType(){
        // The store is read, with default 3, only while the cache holds -1, so a stored value of
        // -1 would be re-read on every call.
        if(cachedFilterType == -1){
            cachedFilterType = KeyValueStore.getInstance().get(String.valueOf(FilterConstants.FILTER_TYPE_KEY), 3);
        }
        return cachedFilterType;
    }

    /**
     * A null result gets a new map; otherwise the caller's map is filled in place and returned,
     * keeping entries this method does not write.
     */
    public static HashMap<String, String> fillSelectedNames(HashMap<String, String> result){
        if(result == null){
            result = new HashMap<>();
        }
        // Three sources are joined, with a ";" between each of them.
        String selectStr = AppCore.getInstance().getConfigStore().
                getString(28, "") + ";" +
                AppCore.getInstance().getConfigStoreImpl().
                        getString("user_makeups_select_id", "") + ";" +
                AppCore.getInstance().getConfigStoreImpl().
                        getString("user_style_select_id", "");
        // The default branch is taken when every source is empty and only separators remain.
        if(StringUtils.isEmpty(selectStr.replace(";", ""))){
            // The default branch writes eight labels; contour, eyeshadow, eyeliner and hair dye
            // are not among them.
            result.put("滤镜", "默认");
            result.put("美颜", "默认");
            result.put("美型", "默认");
            result.put("口红", "默认");
            result.put("腮红", "默认");
            result.put("眉毛", "默认");
            result.put("风格", "默认");
            result.put("美白", "默认");
        } else {
            // String.split drops trailing empty pieces, so "101;;" yields only "101". Later ids of
            // the same category overwrite earlier ones, and categories with no matching id are
            // left as they were in result.
            String ids[] = selectStr.split(";");
            for(String id : ids){
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                if(currentInfo == null) {
                    // Ids unknown to effect storage are looked up again in filter storage.
                    currentInfo = AppCore.getInstance().getFilterStorageV2()
                            .getEffectById(effectId);
                    // 没有filter effect表；需要手动处理 5000000
                    if("5000000".equals(id)) {
                        // This replaces whatever filter storage returned for "5000000", so that id
                        // always lands under 风格 with its id as the value.
                        currentInfo = new FilterEffect();
                        currentInfo.setEffectId(5000000L);
                        currentInfo.setType(15);
                    }
                    if(currentInfo == null){
                        continue;
                    }
                }
                String type = "";
                // 为 true 时记录 id 而不是名称
                boolean canDefaultName = false;
                switch (currentInfo.getType()){
                    case 5:
                        type = "滤镜";
                        break;
                    case 3:
                        type = "美颜";
                        break;
                    case 4:
                        type = "美型";
                        break;
                    case 6:
                        type = "口红";
                        canDefaultName = true;
                        break;
                    case 7:
                        type = "腮红";
                        canDefaultName = true;
                        break;
                    case 8:
                        type = "眉毛";
                        canDefaultName = true;
                        break;
                    case 9:
                        type = "修容";
                        canDefaultName = true;
                        break;
                    case 10:
                        type = "眼影";
                        canDefaultName = true;
                        break;
                    case 11:
                        type = "眼线";
                        canDefaultName = true;
                        break;
                    case 12:
                        type = "染发";
                        canDefaultName = true;
                        break;
                    case 18:
                        type = "美白";
                        canDefaultName = true;
                        break;
                    case 15:
                        type = "风格";
                        canDefaultName = true;
                        break;
                    default:break;
                }
                // Type codes with no case leave type empty, and that id adds nothing.
                if(!StringUtils.isEmpty(type)){
                    // Makeup, whitening and style categories record the effect id; filter, beauty
                    // and shape record the name, or the id when the name is empty. For example, a
                    // type-6 effect with id 42 stores "42" under 口红.
                    result.put(type, canDefaultName || StringUtils.isEmpty(currentInfo.getName()) ? String.valueOf(currentInfo.getEffectId()) : currentInfo.getName());
                }
            }
        }
        return result;
    }

    // types = id1;id2;id3
    public static HashMap<String, String> fillNamesFromIds(HashMap<String, String> result, String types){
        // Unlike fillSelectedNames, only effect storage is searched, there is no "5000000" or
        // type-15 case, and every category records the name, or the id when the name is empty.
        if(result == null){
            result = new HashMap<>();
        }
        if(StringUtils.isEmpty(types)) {
            // The default set here has ten labels: it adds contour, eyeshadow and eyeliner and
            // omits style, unlike fillSelectedNames.
            result.put("滤镜", "默认");
            result.put("美颜", "默认");
            result.put("美型", "默认");
            result.put("口红", "默认");
            result.put("腮红", "默认");
            result.put("眉毛", "默认");
            result.put("修容","默认");
            result.put("眼影","默认");
            result.put("眼线","默认");
            result.put("美白", "默认");
        } else {
            String ids[] = types.split(";");
            for(String id : ids){
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                if(null != currentInfo) {
                    String type = "";
                    switch (currentInfo.getType()) {
                        case 5:
                            type = "滤镜";
                            break;
                        case 3:
                            type = "美颜";
                            break;
                        case 4:
                            type = "美型";
                            break;
                        case 6:
                            type = "口红";
                            break;
                        case 7:
                            type = "腮红";
                            break;
                        case 8:
                            type = "眉毛";
                            break;
                        case 9:
                            type = "修容";
                            break;
                        case 10:
                            type = "眼影";
                            break;
                        case 11:
                            type = "眼线";
                            break;
                        case 12:
                            type = "染发";
                            break;
                        case 18:
                            type = "美白";
                            break;
                        default:
                            break;
                    }
                    if (!StringUtils.isEmpty(type)) {
                        result.put(type, StringUtils.isEmpty(currentInfo.getName()) ? String.valueOf(currentInfo.getEffectId()) : currentInfo.getName());
                    }
                }
            }
        }

        return result;
    }
    public static HashMap<String, String> getNamesByType(int type){
        HashMap<String, String> result = new HashMap<>();
        String typeStr = "";
        // Type codes with no case, including 15 and 18, leave typeStr as "", so the default branch
        // then stores "默认" under the key "".
        switch (type){
            case 5:
                typeStr = "滤镜";
                break;
            case 3:
                typeStr = "美颜";
                break;
            case 4:
                typeStr = "美型";
                break;
            case 6:
                typeStr = "口红";
                break;
            case 7:
                typeStr = "腮红";
                break;
            case 8:
                typeStr = "眉毛";
                break;
            case 9:
                typeStr = "修容";
                break;
            case 10:
                typeStr = "眼影";
                break;
            case 11:
                typeStr = "眼线";
                break;
            case 12:
                typeStr = "染发";
                break;
            default:break;
        }
        // Only config key 28 is read; the makeup and style ids used by fillSelectedNames are not
        // consulted.
        String selectStr = AppCore.getInstance().getConfigStore().
                getString(28);
        if(StringUtils.isEmpty(selectStr)){
            result.put(typeStr, "默认");
        } else {
            String ids[] = selectStr.split(";");
            for(String id : ids){
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                // Later matches overwrite earlier ones; if ids exist but none has this type, the
                // returned map is empty.
                if(currentInfo != null && type == currentInfo.getType()){
                    if(!StringUtils.isEmpty(typeStr)){
                        result.put(typeStr, StringUtils.isEmpty(currentInfo.getName()) ? String.valueOf(currentInfo.getEffectId()) : currentInfo.getName());
                    }
                }
            }
        }
        return result;
    }


    public static String getNameById(long id){
        FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                .getEffectById(id);
        // Null means effect storage has no record for the id.
        if(currentInfo == null){
            return null;
        }
        return currentInfo.getName();
    }

    public static String getIdByType(int type) {
        // Reads key 28 and the makeup selection, but not the style selection.
        String selectStr = AppCore.getInstance().getConfigStore().
                getString(28, "") + ";" +
                AppCore.getInstance().getConfigStoreImpl().
                        getString("user_makeups_select_id", "");
        // The findItemByType branch is taken when both sources are empty and only the separator
        // remains. The same is true in getVersionByType.
        if(StringUtils.isEmpty(selectStr.replace(";", ""))){
            FilterEffect item = findItemByType(type);
            if(item != null) {
                return String.valueOf(item.getEffectId());
            }
            return "";
        } else {
            // The first id whose effect has the given type is returned exactly as stored, so the
            // first match wins here, whereas in the fill methods the last match wins. When ids
            // exist but none matches, "" is returned without trying findItemByType.
            String ids[] = selectStr.split(";");
            for(String id : ids){
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                if(currentInfo != null && type == currentInfo.getType()){
                    return id;
                }
            }
        }
        return "";
    }

    public static String getVersionByType(int type) {
        // Same sources, fallback and empty results as getIdByType, but it returns the effect's
        // version as a string.
        String selectStr = AppCore.getInstance().getConfigStore().
                getString(28, "") + ";" +
                AppCore.getInstance().getConfigStoreImpl().
                        getString("user_makeups_select_id", "");
        if(StringUtils.isEmpty(selectStr.replace(";", ""))){
            FilterEffect item = findItemByType(type);
            if(item != null) {
                return String.valueOf(item.getVersion());
            } else {
                return "";
            }
        } else {
            String ids[] = selectStr.split(";");
            for(String id : ids){
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                if(currentInfo != null && type == currentInfo.getType()){
                    return String.valueOf(currentInfo.getVersion());
                }
            }
        }
        return "";
    }

    private static FilterEffect findItemByType(int type) {
        // Reads the ";"-separated id list stored under 20158 in the login intro store; empty
        // pieces are skipped, and the first effect of the given type is returned, or null when the
        // list is empty or nothing matches.
        String ids = AppCore.getInstance().getLoginInfo().
                getIntroStore().getString(20158, "");
        String idsArray[] = ids.split(";");
        for(String id: idsArray) {
            if(!StringUtils.isEmpty(id)) {
                long effectId = StringUtils.parseLong(id);
                FilterEffect currentInfo = AppCore.getInstance().getEffectStorageV2()
                        .getEffectById(effectId);
                if(currentInfo!=null) {
                    if(type == currentInfo.getType()){
                        return currentInfo;
                    }
                }
            }
        }
        return null;
    }
}
