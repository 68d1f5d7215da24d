/*
 * Listener for posture config events: items added or removed, count changes, the category list
 * being loaded and the selected index.
 */
package com.draletro.beauty.posture;

import java.util.List;

public interface PostureObserver {
    void onItemAdded(PostureItem item);

    void onItemRemoved(PostureItem item);

    void onCountChanged(int count);

    void onItemsLoaded(List<PostureCategory> categoryList);

    void onIndexSelected(int checkedIndex);
}
