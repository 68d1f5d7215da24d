package com.draletro.beauty.posture;

/**
 * Adds and removes PostureObserver instances for change notices.
 */
public interface ListenerRegistry {
    void addListener(PostureObserver listener);

    void removeListener(PostureObserver listener);
}
