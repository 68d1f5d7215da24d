package com.lm.camerabase.common;

/**
 * Value suppliers that configuration holders hand out.
 */
public class Providers {
    /**
     * A provider can give a different value on each get().
     */
    public interface Provider<T> {
        T get();
    }

    public interface BooleanProvider extends Provider<Boolean> {
    }

    public interface StringProvider extends Provider<String> {
    }
}
