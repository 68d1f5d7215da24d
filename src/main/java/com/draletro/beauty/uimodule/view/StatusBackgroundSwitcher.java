/*
 * Cycles a view's background through a list of drawable resource ids, moving one step per
 * getPullHeight call and wrapping to the first id after the last. init jumps to a given index,
 * getStatus reports the current one, and any index outside the list throws.
 */
package com.draletro.beauty.uimodule.view;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.List;

public class StatusBackgroundSwitcher implements RefreshHeader {
    /**
     * 基本参数
     */
    private View view;
    private List<Integer> resIds;
    private int size;

    /**
     * 状态变量
     */
    private int status = 0;

    public StatusBackgroundSwitcher(@NonNull View view, @NonNull List<Integer> resIds) {
        this.view = view;
        this.resIds = resIds;
        size = resIds.size();
    }

    @Override
    public int getPullHeight() {
        // Example with three ids: index 2 becomes 3, which wraps to 0, so the returned index stays
        // within 0..size-1.
        status++;
        if(status >= size) {
            status = 0;
        }
        applyBackground(status);
        return status;
    }

    @Override
    public void init(int status) {
        this.status = status;
        applyBackground(status);
    }

    @Override
    public int getStatus() {
        return status;
    }

    private void applyBackground(int status) {
        if(size > status) {
            int resId = resIds.get(status);
            view.setBackgroundResource(resId);
        } else {
            throw new IllegalArgumentException("status value is "+ status+" but size is "+size);
        }
    }
}
