package com.draletro.beauty.posture;

/**
 * Display and status data for a resource.
 */
public interface ResourceDescriptor {
    boolean isOnline();
    String getTitle();
    String getCoverUrl();
    String getBannerUrl();
    String getThumbnailUrl();
}
