package com.draletro.beauty.posture.dao;

import android.support.annotation.af;

import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;

import java.util.List;

public interface PostureStore {

    List<PostureCategory> getPostureTypeList();

    List<PostureItem> getAllPostureItems();

    int getSelectId();

    void setPostureItems(@af List<PostureItem> postureInfos);

    void setPostureTypes(@af List<PostureCategory> postureTypes);

    List<PostureItem> getPostureItemsByType(PostureCategory postureType);

    void addPostureItem(@af PostureItem postureItem);

    void removePostureItem(@af PostureItem postureItem);

    void replacePostureItems(@af List<PostureItem> postureItem, int size);

    void setSelectId(int curEffectId);
}
