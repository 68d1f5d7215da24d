/*
 * One cell of a grid layout: an outline as a list of points in the 0–1 range, a shape code and a
 * circular flag. GridFactory fills the initially empty list through getPoints.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GridCell {
    static final int SHAPE_NONE = -1;
    static final int SHAPE_DEFAULT = 0;
    static final int SHAPE_SECOND = 1;
    static final int SHAPE_THIRD = 2;

    List<PointF> points;
    boolean circular;
    int shape;

    public GridCell(int shape, boolean circular) {
        points = new ArrayList<>();
        this.shape = shape;
        this.circular = circular;
    }

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public void setPoints(@NonNull List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public boolean isCircular() {
        return circular;
    }

    public int getShape() {
        return shape;
    }
}
