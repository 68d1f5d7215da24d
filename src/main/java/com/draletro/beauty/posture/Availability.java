/*
 * Declares a single boolean query for whether an implementer is available.
 */
package com.draletro.beauty.posture;

public interface Availability {
    boolean isAvailable();
}
