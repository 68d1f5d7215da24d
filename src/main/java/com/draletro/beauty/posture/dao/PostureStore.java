/*
 * Declares the operations for reading and writing posture categories, items (all, by category,
 * single add or remove, bulk replace) and the selected id; NonNull marks the arguments callers
 * must supply.
 */
package com.draletro.beauty.posture.dao;

import android.support.annotation.NonNull;

import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;

import java.util.List;

public interface PostureStore {

    List<PostureCategory> getPostureTypeList();

    List<PostureItem> getAllPostureItems();

    int getSelectId();

    void setPostureItems(@NonNull List<PostureItem> postureInfos);

    void setPostureTypes(@NonNull List<PostureCategory> postureTypes);

    List<PostureItem> getPostureItemsByType(PostureCategory postureType);

    void addPostureItem(@NonNull PostureItem postureItem);

    void removePostureItem(@NonNull PostureItem postureItem);

    void replacePostureItems(@NonNull List<PostureItem> postureItem, int size);

    void setSelectId(int curEffectId);
}
