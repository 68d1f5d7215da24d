/*
 * Process-wide singleton holding a long style value, with a validity check against two sentinel
 * states and a static helper that pushes a fixed strength into FilterStrengthManager.
 */
package com.draletro.beauty.update;

import com.lemon.faceu.common.filterstrength.FilterStrengthManager;

import java.util.HashMap;

public class StyleUpdateExecutor {
    public static final long STATE_NONE = 0L;
    public static final long STATE_LOCKED = 5000000L;

    private static final String TAG = "StyleUpdateExecutor";
    public static final long CONFIG_KEY_STYLE_LEVEL = 500001L;

    private static final int RETRY_LIMIT = 3;
    /**
     * Starts at 0, which is STATE_NONE, so isValid stays false until setStyleValue stores another
     * value.
     */
    private long styleValue;

    public void setStyleValue(long styleValue) {
        this.styleValue = styleValue;
    }

    public long getStyleValue() {
        return styleValue;
    }

    private StyleUpdateExecutor() {
    }

    private static volatile StyleUpdateExecutor instance;

    /**
     * Uses double-checked locking, and the volatile field makes the constructed instance visible
     * to other threads.
     */
    public static StyleUpdateExecutor getInstance() {
        if (null == instance) {
            synchronized (StyleUpdateExecutor.class) {
                if (null == instance) {
                    instance = new StyleUpdateExecutor();
                }
            }
        }
        return instance;
    }

    public static void onStyleChanged(String styleId) {
    }

    public boolean isValid() {
        long value = getStyleValue();
        // For example, 0 or 5000000 give false, while 10 gives true.
        return STATE_LOCKED != value && STATE_NONE != value;
    }

    public long getDefaultStyleValue() {
        return 10L;
    }

    public static void applyConfig() {
        HashMap<Integer, Integer> dataMap = new HashMap<>();
        // The long key 500001 fits in an int, so the cast keeps its value, and it is mapped to
        // strength 15.
        dataMap.put((int) CONFIG_KEY_STYLE_LEVEL, 15);
        FilterStrengthManager.getInstance().setCustomStrengths(dataMap);
    }
}
