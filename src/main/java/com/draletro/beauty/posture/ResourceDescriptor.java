/*
 * Validity check plus getters for the thumbnail path, posture paths and thumbnail url of a
 * resource.
 */
package com.draletro.beauty.posture;

public interface ResourceDescriptor {
    boolean isValid();
    String getThumbPath();
    String getPosturePathWith34();
    String getPosturePathWith916();
    String getThumbnailUrl();
}
