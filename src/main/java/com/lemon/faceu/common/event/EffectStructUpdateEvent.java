/*
 * Event reporting a success flag and an error code, both fixed at construction and read through
 * getters; each constructor tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 效果结构体更新事件
 */
public class EffectStructUpdateEvent extends EventData {

    public static final String ID = "EffectStructUpdateEvent";

    private boolean success;
    private int errorCode;

    /**
     * With this constructor errorCode keeps Java's default of 0.
     */
    public EffectStructUpdateEvent(boolean success) {
        this.success = success;
        id = ID;
    }

    public EffectStructUpdateEvent(boolean success, int errorCode) {
        this.success = success;
        this.errorCode = errorCode;
        id = ID;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
