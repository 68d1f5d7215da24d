/*
 * Copies a filter zip that ships in the app assets into the common cache. It finds the asset path
 * by filter id in a static map whose entries also record a version. hasVersion lets a caller check
 * whether the registered entry matches an expected version before calling extractHardcodeZip to
 * copy it.
 */
package com.draletro.beauty.effect;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FilterHardcodeLoader {
    static final String TAG = "FilterHardcodeData";

    /**
     * Keyed by filter id, this is static state shared by both methods.
     */
    static Map<Long, HardcodeEntry> hardcodeCache = new HashMap<>();

    public static Set<String> createEmptySet() {
        return new HashSet<>();
    }

    /**
     * Returns false when no entry is registered for filterId, so an unknown id never matches any
     * version.
     */
    public static boolean hasVersion(long filterId, int version) {
        HardcodeEntry entry = hardcodeCache.get(filterId);
        return entry != null && entry.version == version;
    }


    /**
     * Expects an entry for filterId to be present, because entry.assetPath is read directly.
     * Returns true only when the asset opened and its bytes were copied into the common cache
     * under cacheKey.
     */
    public static boolean extractHardcodeZip(long filterId, String cacheKey) {
        HardcodeEntry entry = hardcodeCache.get(filterId);

        boolean isOk = false;
        InputStream is = null;
        try {
            is = AppCore.getInstance().getContext().getResources().getAssets().open(entry.assetPath);
            AppContextProvider.copyStreamToCache(is, AppContextProvider.getCommonCache(), cacheKey, false);
            isOk = true;
        }catch (IOException err) {
            Logger.e(TAG, "copy zip from assert failed, errMsg: " + err.getMessage());
        } finally {
            StringUtils.closeQuietly(is);
        }

        return isOk;
    }

    static class HardcodeEntry {

        long filterId;
        int version;
        String assetPath;

        public HardcodeEntry(long filterId, int version, String path) {
            this.filterId = filterId;
            this.version = version;
            this.assetPath = path;
        }
    }
}
