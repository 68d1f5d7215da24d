package com.lemon.faceu.plugin.camera.misc;

/**
 * Preview sizes the camera screen asks for (portrait width x height) and the rotation passed with
 * them to the camera parameters.
 */
public enum CameraScreenSize {
    FullScreen(720, 1280, 0),
    HD_FullScreen(1080, 1920, 0),
    WideScreen(720, 960, 0),
    HD_WideScreen(1080, 1440, 0);

    private final int width;
    private final int height;
    private final int rotation;

    CameraScreenSize(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
