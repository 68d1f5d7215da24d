/*
 * Suppresses repeated actions that arrive within an interval of the last accepted one. A single
 * static timestamp is shared by every caller, so the throttling is global rather than per action.
 */
package com.lemon.faceu.common.io;

import android.os.SystemClock;

/**
 * 节流技术
 */

public class ActionThrottle {
    // 两次间隔时间，我们设定为800ms
    private static long throttleIntervalMs = 800;
    // 上次时间
    private static long lastTriggerTime = 0;
    /**
     * 判断是否被节流,true,表示被节流
     *
     * @param throttleIntervalMs 节流间隔
     */
    public static boolean isThrottled(long throttleIntervalMs) {
        // 获取开机时间,包含休眠时间
        long currentTime = SystemClock.elapsedRealtime();
        // 超过节流间隔
        if (currentTime - lastTriggerTime > throttleIntervalMs) {
            // Only an accepted call moves the timestamp. For example, with an interval of 800 and
            // the last accepted call at 1000, a call at 1800 is throttled and a call at 1801
            // passes.
            lastTriggerTime = currentTime;
            return false;
        } else {
            // 时间差为负数时重置上次时间
            if (currentTime - lastTriggerTime < 0) {
                lastTriggerTime = 0;
            }
        }
        return true;
    }


    public static boolean isThrottledByDefault() {
        return isThrottled(throttleIntervalMs);
    }
}
