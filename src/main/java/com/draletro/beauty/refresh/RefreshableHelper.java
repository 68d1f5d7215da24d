/*
 * Callbacks through which RefreshableListView reports refresh state changes and, while the list
 * scrolls, where the bottom edge of its refresh header sits.
 */
package com.draletro.beauty.refresh;

import android.view.View;

public interface RefreshableHelper {

    /** 处理touch事件 */
    boolean onRefreshTouch(int rawX, int rawY, int action);

    /** header状态变更 */
    void onRefreshStateChanged(View view, int newState);

    /** header View */
    View getHeaderView();

    /** Header高度变更 */
    void onRefreshHeightChanged(View view, int height);

    /** Header top 变更 */
    void onHeaderOffsetChanged(int offsetY);
}
