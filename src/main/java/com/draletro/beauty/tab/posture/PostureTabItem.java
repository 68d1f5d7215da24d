/*
 * Wraps one PostureItem with a display name and key as a TabPagerAdapter.TabItem. The generic
 * accessors delegate to the resource field, so getValue and getResource, and setValue and
 * setResource, read and write the same object.
 */
package com.draletro.beauty.tab.posture;

import com.draletro.beauty.posture.PostureItem;

public class PostureTabItem implements TabPagerAdapter.TabItem<PostureItem> {
    private String name;
    private PostureItem resource;
    private String key;


    @Override
    public PostureItem getValue() {
        return getResource();
    }

    @Override
    public void setValue(PostureItem value) {
        setResource(value);
    }


    public PostureTabItem(String name, String key, PostureItem resource) {
        this.name = name;
        this.resource = resource;
        this.key = key;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public PostureItem getResource() {
        return resource;
    }

    public void setResource(PostureItem resource) {
        this.resource = resource;
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
