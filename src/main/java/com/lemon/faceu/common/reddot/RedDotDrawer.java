package com.lemon.faceu.common.reddot;

import android.graphics.Canvas;

/**
 * Draws a badge for a value.
 */
public interface RedDotDrawer<T> {
    void draw(Canvas canvas, T value);
}
