package com.draletro.beauty.posture;

/**
 * Starts fetching the implementer's resource.
 */
public interface Resettable {
    void requestResource();
}
