/*
 * Holds one tab's title, key, item list and posture category exactly as given to the constructor,
 * and exposes them to TabPagerAdapter through the Tab interface. The list is stored by reference,
 * so changes the caller makes to it show through getItems.
 */
package com.draletro.beauty.tab.posture;

import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;

import java.util.List;

public class PostureTab implements TabPagerAdapter.Tab<PostureItem> {
    private String key;
    private String name;
    private List<TabPagerAdapter.TabItem<PostureItem>> items;
    private PostureCategory postureType;

    public PostureTab(String name, String key, List<TabPagerAdapter.TabItem<PostureItem>> items, PostureCategory postureType) {
        this.name = name;
        this.items = items;
        this.postureType = postureType;
        this.key = key;
    }


    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<TabPagerAdapter.TabItem<PostureItem>> getItems() {
        return items;
    }

    @Override
    public PostureCategory getPostureType() {
        return this.postureType;
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
