/*
 * Mutable holder for one frame's face id, timestamp, path and orientation, exposed through paired
 * getters and setters; fields start at 0 and an empty path, and setters store whatever value they
 * are given.
 */
package com.draletro.beauty.face;

public class FrameInfo {
    int faceId = 0;
    long timestamp = 0;
    String path = "";
    int orientation = 0;
    public void setId(int id) {
        faceId = id;
    }

    public int getId() {
        return faceId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
