/*
 * Global mutable defaults: tracking on, debug and mock off, a boolean provider returning true and
 * a string provider returning null, so readers of the string must handle null.
 */
package com.lm.camerabase.config;

import com.lm.camerabase.common.Providers;

public class DefaultConfig {
    public static boolean trackingEnabled = true;
    public static boolean debugEnabled = false;
    public static boolean mockEnabled = false;

    public static Providers.BooleanProvider booleanProvider = new Providers.BooleanProvider() {
        @Override
        public Boolean get() {
            return true;
        }
    };
    public static Providers.StringProvider stringProvider = new Providers.StringProvider() {
        @Override
        public String get() {
            return null;
        }
    };

}
