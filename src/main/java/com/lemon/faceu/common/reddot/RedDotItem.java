package com.lemon.faceu.common.reddot;

/**
 * One red dot: its key and what it shows (a flag or a count).
 */
public class RedDotItem {
    private final String key;
    private final Object value;

    public RedDotItem(String key, Object value) {
        this.key = key;
        // A Boolean when set through setRedDot. After init, it is whatever type the preferences
        // hold.
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
