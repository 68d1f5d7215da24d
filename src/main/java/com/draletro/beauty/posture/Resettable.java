package com.draletro.beauty.posture;

/**
 * Returns the implementer to its initial state.
 */
public interface Resettable {
    void reset();
}
