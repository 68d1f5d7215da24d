// Stand-in for the analytics SDK (not served): the server's experiment values. No experiment config
// is served here, so each key answers the caller's default.
package com.ss.android.tea.common.applog;

public class AbtestConfig {
    private static String externalVersions;

    public static <T> T getConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static void setExternalVersions(String versions) {
        externalVersions = versions;
    }
}
