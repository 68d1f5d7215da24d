/*
 * Plain mutable holder of camera properties; CameraController stores one on each configure and
 * returns it from getSettings.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;

public class CameraSettings
{

    public boolean frontFacing;
    public boolean hasPictureSize;
    public boolean zslEnabled;
    public boolean zoomSupported;
    public Point previewSize;
    public int orientation;
    public Point pictureSize;
    public boolean meteringSupported;
    public boolean torchSupported;
}
