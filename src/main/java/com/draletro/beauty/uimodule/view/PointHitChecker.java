/*
 * Tests whether a point at float coordinates x, y is a hit.
 */
package com.draletro.beauty.uimodule.view;

public interface PointHitChecker {
    boolean hits(float x, float y);
}
