/*
 * Read access to a posture config: its categories, items and checked id, with item lookups by
 * category id and child categories by item, plus listener registration.
 */
package com.draletro.beauty.posture;

import java.util.List;

public interface PostureConfig extends ListenerRegistry {

    List<PostureCategory> getCategories();
    int getCheckedId();

    List<PostureItem> getItems();
    List<PostureCategory> getChildrenOf(PostureItem item);

    List<PostureItem> getItemsByCategory(int category);
}
