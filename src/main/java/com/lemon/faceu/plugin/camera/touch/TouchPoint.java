package com.lemon.faceu.plugin.camera.touch;

/**
 * One tracked finger of a touch action: its pointer id, last action type, position and contact.
 */
public class TouchPoint {
    public int id;
    public int actionType;
    public float x;
    public float y;
    public float pressure;
    public float size;

    public TouchPoint(int id, int actionType, float x, float y, float pressure, float size) {
        this.id = id;
        this.actionType = actionType;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
    }
}
