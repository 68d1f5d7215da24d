package com.draletro.beauty.posture;

/**
 * Read-only view of a posture's URLs, name, version and category.
 */
public interface PostureInfo {

    String getIconUrl();
    String getDetailUrl();
    String getPackUrl();

    String getName();
    int getVersion();

    int getCategory();
}
