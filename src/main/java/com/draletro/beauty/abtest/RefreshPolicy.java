/*
 * Decides when A/B data should be fetched again, by elapsed time and device id.
 */
package com.draletro.beauty.abtest;

import com.lemon.faceu.common.core.AppCore;

/**
 * 刷新策略
 */
class RefreshPolicy {
    public static final int ONE_HOUR = 60 * 60 * 1000;

    boolean isRefreshDue() {
        // Strictly greater: 3,600,001 ms since the last request is due, 3,600,000 is not.
        return Math.abs(System.currentTimeMillis() - AbStore.getRequestTime()) > ONE_HOUR;
    }

    boolean hasDeviceId() {
        String id = AppCore.getInstance().getDeviceId();
        return id != null && !id.equals("");
    }
}
