package com.lm.fucamera.camera;

import android.graphics.Point;

/**
 * Plain mutable snapshot of camera state, handed to OpenCallback.onOpened after open.
 */
public class CameraSettings
{

    public boolean mirror;
    public boolean autoFocus;
    public boolean flashOn;
    public boolean torchOn;
    public Point focusPoint;
    public int orientation;
    public Point exposurePoint;
    public boolean recording;
    public boolean stabilized;
}
