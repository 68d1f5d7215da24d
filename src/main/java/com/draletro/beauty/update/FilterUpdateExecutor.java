/*
 * Configures the filter update executor and persists selected filter and makeup id lists as
 * semicolon-joined strings. initConfig fills the inherited update URL, storage handles and numeric
 * store keys, and reads the local resource version once. The id helpers write lists to the global
 * or config store and read them back. When nothing is stored, the readers fall back to local
 * effect data or FilterConfig defaults. A static enabled flag is exposed through setEnabled and
 * isEnabled.
 */
package com.draletro.beauty.update;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;

import java.util.ArrayList;
import java.util.List;

public class FilterUpdateExecutor extends UpdateExecutor {
    /**
     * Process-wide switch shared by every instance, which defaults to true.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled)
    {
        FilterUpdateExecutor.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    @Override
    void initConfig() {
        // Assigns the inherited fields: the filter endpoint, the filter and effect storages, and
        // the numeric keys used for contentSignKey, lastCheckTimeKey, versionKey,
        // resourceVersionKey and forceUpdateKey.
        TAG = "FilterUpdateExecutor";
        updateUrl = ApiUrls.beautyFilterUrl;
        effectStorage = AppCore.getInstance().getFilterStorageV2();
        groupStorage = AppCore.getInstance().getFilterGroupStorage();
        specialEffectStorage = AppCore.getInstance().getEffectStorageV1();
        specialGroupStorage = AppCore.getInstance().getInterEffectGroupStorage();
        contentSignKey = 20208;
        lastCheckTimeKey = 20206;
        versionKey = 20205;
        resourceVersionKey = 20215;
        forceUpdateKey = 1012;
        // The local version is read once, when the config is initialised. It defaults to 0 when
        // nothing is stored under resourceVersionKey.
        localResourceVersion = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(resourceVersionKey, 0);
    }

    public void saveFilterIds(List<Long> list) {
        // Joins the ids with ';' and no trailing separator, so [3, 5] becomes "3;5" and an empty
        // list stores an empty string under global-store key 20158.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i));
            if (i != list.size() - 1) {
                stringBuilder.append(";");
            }
        }
        AppCore.getInstance().getLoginInfo().getGlobalStore().setString(20158, stringBuilder.toString());
    }

    public List<Long> loadFilterIds() {
        // Reads the joined ids from config-store key 28, the same key that saveDefaultMakeupIds
        // writes.
        String joinedIds = AppCore.getInstance().getConfigStore().getString(28);
        List<Long> ids = new ArrayList();
        if (StringUtils.isEmpty(joinedIds)) {
            // With nothing stored, the ids come from the first-level entries of the local effect
            // list, followed by the fixed id 201. A missing list or a missing firsts list yields
            // an empty result.
            EffectListInfo effectList = loadLocalEffects();
            if (!(effectList == null || effectList.getFirsts() == null)) {
                for (int i = 0; i < effectList.getFirsts().size(); i++) {
                    ids.add(Long.valueOf(effectList.getFirsts().get(i).getId()));
                }
                ids.add(Long.valueOf(201));
            }
        } else {
            // split drops trailing empty strings, so "3;5;" gives two parts, and -1 is the
            // fallback passed to parseLong for each part.
            String[] parts = joinedIds.split(";");
            for (int i = 0; i < parts.length; i++) {
                ids.add(Long.valueOf(StringUtils.parseLong(parts[i], -1)));
            }
        }
        return ids;
    }

    public List<Long> loadMakeupIds() {
        String joinedIds = AppCore.getInstance().getConfigStoreImpl().getString("user_makeups_select_id");
        List<Long> ids = new ArrayList();
        // Lookup order is the user selection under user_makeups_select_id, then
        // FilterConfig.getMakeupSelectIds(), and finally an empty list when both are empty.
        if (StringUtils.isEmpty(joinedIds)) {
            joinedIds = FilterConfig.getMakeupSelectIds();
        }
        if (StringUtils.isEmpty(joinedIds)) {
            return ids;
        }
        String[] parts = joinedIds.split(";");
        for (int i = 0; i < parts.length; i++) {
            ids.add(Long.valueOf(StringUtils.parseLong(parts[i], -1)));
        }
        return ids;
    }

    public void saveDefaultMakeupIds(List<Long> ids) {
        // The string key is empty here because configKey 28 is positive, which selects the
        // numbered config store.
        persistIds(ids, "", 28);
    }

    public void saveUserMakeupIds(List<Long> ids) {
        // configKey -1 is not positive, so the string key and getConfigStoreImpl are used instead.
        persistIds(ids, "user_makeups_select_id", -1);
    }

    private void persistIds(List<Long> ids, String key, int configKey) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            // Every id is followed by ';', so [3, 5] is stored as "3;5;" and an empty list as an
            // empty string.
            builder.append(ids.get(i));
            builder.append(";");
        }
        if (configKey > 0) {
            AppCore.getInstance().getConfigStore().setString(configKey, builder.toString());
        } else {
            AppCore.getInstance().getConfigStoreImpl().setString(key, builder.toString());
        }
        // getConfigStore is flushed after either branch.
        AppCore.getInstance().getConfigStore().flush();
    }
}
