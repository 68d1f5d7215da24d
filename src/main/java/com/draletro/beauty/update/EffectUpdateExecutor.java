/*
 * Configures the shared update flow for the beauty effect list: it points the request at the
 * beauty filter address, binds the two effect storages and two group storages, and picks the
 * global store keys for version, prefix, resource version, check time and force flag.
 */
package com.draletro.beauty.update;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;

public class EffectUpdateExecutor extends UpdateExecutor {
    public static boolean silentDownloadEnabled;
    public EffectUpdateExecutor() {
        super();
    }

    public static boolean isSilentDownloadEnabled() {
        return silentDownloadEnabled;
    }

    public static void setSilentDownloadEnabled(boolean enabled) {
        silentDownloadEnabled = enabled;
    }

    /**
     * Reads the same store key that initConfig uses as resourceVersionKey, giving 0 when nothing
     * is stored.
     */
    public static int getStoredResourceVersion() {
        return AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(
                20204, 0
        );
    }

    /**
     * With false, each served effect keeps the type the server sent instead of one taken from its
     * meta.
     */
    @Override
    protected boolean usesDetailType() {
        return false;
    }

    /**
     * Runs from the UpdateExecutor constructor after the base field initializers, so these
     * assignments replace the base defaults.
     */
    @Override
    void initConfig() {
        TAG = "EffectUpdateExecutor";
        updateUrl = ApiUrls.beautyFilterUrl;
        effectStorage = AppCore.getInstance().getEffectStorageV2();
        groupStorage = AppCore.getInstance().getEffectGroupStorage();
        specialEffectStorage = AppCore.getInstance().getEffectStorageV1();
        specialGroupStorage = AppCore.getInstance().getInterEffectGroupStorage();
        versionKey = 20209;
        contentSignKey = 20207;
        resourceVersionKey = 20204;
        lastCheckTimeKey = 20214;
        forceUpdateKey = 1011;

        localResourceVersion = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(
                resourceVersionKey, 0);

        effectUpdate = true;
    }

    @Override
    protected void fetchFromServer() {
        super.fetchFromServer();
    }
}
