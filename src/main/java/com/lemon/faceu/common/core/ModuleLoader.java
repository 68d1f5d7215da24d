package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records the optional feature modules the app switched on at start ("camera", "externalshare",
 * "scanner"), each once.
 */
public final class ModuleLoader {
    private static final String TAG = "ModuleLoader";
    /**
     * LinkedHashSet keeps the order in which modules were loaded.
     */
    private static final Set<String> loaded = new LinkedHashSet<>();

    private ModuleLoader() {
    }

    public static synchronized void load(String name) {
        // add returns false for a name already present, so each module is logged only once.
        if (loaded.add(name)) {
            Logger.i(TAG, "module loaded: %s", name);
        }
    }
}
