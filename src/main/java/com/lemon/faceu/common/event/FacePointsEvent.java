/*
 * Event tagged with ID that carries an array of face points, a center point and a frame size, all
 * assigned after construction.
 */
package com.lemon.faceu.common.event;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.sdk.event.EventData;

public class FacePointsEvent extends EventData {

    public PointF[] facePoints;
    public Point centerPoint;
    public Point frameSize;
    public static final String ID = "ah";

    public FacePointsEvent() {
        id = ID;
    }
}
