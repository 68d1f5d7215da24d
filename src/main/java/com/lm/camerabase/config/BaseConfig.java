/*
 * Holds an enabled flag, true by default, and a boolean provider whose default returns true; only
 * subclasses or package code can construct it.
 */
package com.lm.camerabase.config;

import com.lm.camerabase.common.Providers;

public class BaseConfig {
    public boolean enabled = true;
    public Providers.BooleanProvider booleanProvider = new Providers.BooleanProvider() {
        @Override
        public Boolean get() {
            return true;
        }
    };

    protected BaseConfig() {

    }
}
