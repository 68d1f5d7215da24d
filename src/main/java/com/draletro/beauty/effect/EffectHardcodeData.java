/*
 * Supplies effect zip packages bundled in the app's assets for a fixed set of effect ids, so those
 * effects can be installed without a download. The static table maps each id to an expected
 * version and an asset file name; callers check a version with isVersionValid and then copy the
 * package to a destination with copyZipFromAssets.
 */
package com.draletro.beauty.effect;

import android.content.res.AssetManager;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EffectHardcodeData {

    static final String TAG = "EffectHardcodeData";

    static class HardcodeEntry {
        long id;
        int version;
        String zipName;

        public HardcodeEntry(long id, int version, String zipName) {
            this.id = id;
            this.version = version;
            this.zipName = zipName;
        }
    }

    /**
     * Filled once by the static initializer below and only read afterwards, keyed by the same id
     * stored in each entry.
     */
    static Map<Long, HardcodeEntry> entries = new HashMap<>();

    static {
        entries.put(900224L, new HardcodeEntry(900224L, 1, "900224.zip"));
        entries.put(900639L, new HardcodeEntry(900639L, 2, "900639.zip"));
        entries.put(900483L, new HardcodeEntry(900483L, 4, "900483.zip"));
    }

    public static boolean isVersionValid(long effectId, int version) {
        HardcodeEntry entry = entries.get(effectId);
        // An unknown id and a version mismatch both give false, so a caller can't tell the two
        // apart.
        return entry != null && entry.version == version;
    }

    /**
     * The lookup assumes the id is in the table, so isVersionValid should pass first.
     */
    public static boolean copyZipFromAssets(long effectId, String dstPath) {
        boolean result = false;
        HardcodeEntry entry = entries.get(effectId);
        InputStream is = null;
        RequestOptions resultholder = null;

        try {
            AssetManager am = AppCore.getInstance().getContext().getResources().getAssets();
            is = am.open(entry.zipName);
            resultholder = AppContextProvider.getResCache();
            AppContextProvider.copyStreamToCache(is, resultholder, dstPath, false);
            // Only reached when opening and copying threw no IOException, so false means the copy
            // failed and was logged.
            result = true;
        } catch (IOException e) {
            Logger.e(TAG, "copy zip from assert failed, errMsg: " + e.getMessage());
        } finally {
            StringUtils.closeQuietly(is);
        }

        return result;
    }
}
