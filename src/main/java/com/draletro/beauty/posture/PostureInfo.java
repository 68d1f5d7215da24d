/*
 * Read-only descriptor of a posture resource: storage paths, url, name, version and resource id.
 */
package com.draletro.beauty.posture;

public interface PostureInfo {

    String getStoragePath();
    String getPosturePathWith11();
    String getUrl();

    String getName();
    int getVersion();

    int getResourceId();
}
