/*
 * Event subclass with a fixed ID that carries public float points and one integer point, both null
 * until a caller sets them.
 */
package com.lm.fucamera.filter;

import android.graphics.Point;
import android.graphics.PointF;

import com.lm.camerabase.c.Event;

public class PointsFilter extends Event {
    public static final String ID = "b";
    public PointF[] points;
    public Point point;

    public PointsFilter() {
        super(ID);
    }
}
