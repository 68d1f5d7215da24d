/*
 * Contract for adding and removing PostureObserver listeners, which PostureConfig extends.
 */
package com.draletro.beauty.posture;

public interface ListenerRegistry {
    void addUpdateListener(PostureObserver listener);

    void removeUpdateListener(PostureObserver listener);
}
