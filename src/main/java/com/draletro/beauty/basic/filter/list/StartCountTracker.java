/*
 * Counts app launches in the config store under one key, but only up to three, and exposes a
 * one-shot flag for the second launch. The stored count reads as 1 when absent. recordStart moves
 * it from 1 to 2, then from 2 to 3 while raising the flag; after that it stays at 3.
 * consumeSecondStart returns true once per raised flag and false afterwards, so only the first
 * caller sees the second launch.
 */
package com.draletro.beauty.basic.filter.list;

import com.lemon.faceu.common.core.AppCore;

/**
 * 打开App的次数计数
 */
public class StartCountTracker {
    private static final String START_COUNT_KEY = "key_start_count";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile StartCountTracker sInstance;

    private static final int FIRST_START = 1;
    private static final int SECOND_START = 2;
    private static final int THIRD_START = 3;

    private boolean secondStartPending;

    public static StartCountTracker getInstance() {
        if (sInstance == null) {
            synchronized (StartCountTracker.class) {
                if (sInstance == null) {
                    sInstance = new StartCountTracker();
                }
            }
        }
        return sInstance;
    }

    private StartCountTracker() {
        int startCount = AppCore.getInstance()
                .getConfigStoreImpl()
                .getInt(START_COUNT_KEY, FIRST_START);

        // The flag is also raised at construction time if the stored count is already 2.
        secondStartPending = startCount == SECOND_START;

    }

    public boolean consumeSecondStart() {
        if (secondStartPending) {
            secondStartPending = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the count afresh on each call, and a count of 3 or more changes nothing. For example,
     * the first run reads 1 and stores 2; the next run reads 2, raises the flag and stores 3.
     */
    public void recordStart() {
        int startCount = AppCore.getInstance()
                .getConfigStoreImpl()
                .getInt(START_COUNT_KEY, FIRST_START);

        if (startCount == FIRST_START) {
            // 首次启动
            AppCore.getInstance().getConfigStoreImpl().setInt(START_COUNT_KEY, SECOND_START);
        } else if (startCount == SECOND_START) {
            // 第二次启动
            secondStartPending = true;
            AppCore.getInstance().getConfigStoreImpl().setInt(START_COUNT_KEY, THIRD_START);
        }
    }
}
