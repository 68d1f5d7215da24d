package com.draletro.beauty.basic.filter.posture;

/**
 * One message of the posture panel: a key of PostureWidgetKeys and its value.
 */
public class PostureEvent {
    private final String key;
    private final Object value;

    /**
     * value may be null, and its type depends on the key, so readers cast it.
     */
    public PostureEvent(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
