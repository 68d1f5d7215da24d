/*
 * A process-wide singleton holding the panel mode and the chosen filter group. The mode lives only
 * in memory and starts as normal. The group id is read from the config store when the instance is
 * built, defaulting to 3, and every group change writes it back, so the choice survives restarts.
 * The looks group counts as available only when the group id is 10 and the style update data
 * reports itself valid.
 */
package com.draletro.beauty.basic.filter.looks;

import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.update.StyleUpdateExecutor;

public class LooksFilterManager implements LooksFilterControl {

    public static final int MODE_NORMAL = 0;

    public static final int MODE_LOOKS = 1;

    // 默认的分组ID
    private static final int DEFAULT_GROUP = 3;

    // 没有分组ID的标记
    private static final int NO_GROUP = -1;

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile LooksFilterManager sInstance;

    private int mode = MODE_NORMAL;

    private int groupId;

    public static LooksFilterManager getInstance() {
        if (sInstance == null) {
            synchronized (LooksFilterManager.class) {
                if (sInstance == null) {
                    sInstance = new LooksFilterManager();
                }
            }
        }
        return sInstance;
    }

    private LooksFilterManager() {
        // Read once per process. Later changes made in this class update the field directly and
        // then persist it.
        groupId = AppCore.getInstance().getConfigStoreImpl()
                .getInt("user_filter_group_id", DEFAULT_GROUP);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean isLooksMode() {
        return mode == MODE_LOOKS;
    }

    /**
     * 获取当前的分组ID
     */
    private int getGroupId() {
        return groupId;
    }

    /**
     * 使用默认的分组
     */
    @Override
    public void useDefaultGroup() {
        groupId = DEFAULT_GROUP;
        saveGroupId();
    }

    /**
     * 使用Looks分组（分组ID 10）
     */
    @Override
    public void useLooksGroup() {
        groupId = 10;
        saveGroupId();
    }

    private void saveGroupId() {
        AppCore.getInstance().getConfigStoreImpl().setInt("user_filter_group_id", groupId);
    }

    /**
     * 当前为Looks分组且数据有效
     */
    @Override
    public boolean isLooksGroupAvailable() {
        // Both conditions must hold; a stored group of 10 with invalid data still returns false.
        boolean isGroupAvailable = getGroupId() == 10;
        boolean isDataReady = StyleUpdateExecutor.getInstance().isValid();
        return isGroupAvailable && isDataReady;
    }
}
