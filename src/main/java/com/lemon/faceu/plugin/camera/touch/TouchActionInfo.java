/*
 * Tracks the touch points of a gesture and turns them into parallel arrays for a consumer. Callers
 * report changes through addPoint, releasePoint and updateFromEvent. Each of these first marks
 * every held point as cancelled and drops the most recently released one, so a point marked up
 * stays in the list until the next change call. collectPoints then copies the list into arrays
 * read through the getters, and logInfo prints the last copy.
 */
package com.lemon.faceu.plugin.camera.touch;

import android.view.MotionEvent;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.LinkedList;

class TouchActionInfo {

    private static final String TAG = "TouchActionInfo";

    /**
     * List order sets each point's index in every snapshot array.
     */
    private LinkedList<TouchPoint> touchPoints = new LinkedList<>();

    private int pointerCount;
    private int[] pointerIds;
    private int[] actionTypes;
    private float[] pointerXs;
    private float[] pointerYs;
    private float[] pressures;
    private float[] sizes;
    private long actionTime;
    /**
     * Set when the object is built; collectPoints measures actionTime from here.
     */
    private long startTime = System.currentTimeMillis();
    static final int ACTION_NONE = 0;
    private static final int ACTION_MOVE = 1;
    private static final int ACTION_UP = 2;
    private static final int ACTION_CANCEL = 3;

    /**
     * Returns false with an empty list and leaves the arrays untouched. Otherwise it copies each
     * point into index i of the six arrays, in list order, and stamps the elapsed time.
     */
    boolean collectPoints(int yOffset) {
        if (getPointerCount() <= 0) {
            return false;
        }

        this.pointerCount = getPointerCount();
        // The arrays are reallocated only when the point count changes. With the same count they
        // are overwritten in place, so arrays taken earlier from the getters also change.
        if ((this.pointerIds == null) || (this.pointerIds.length != this.pointerCount)) {
            this.pointerIds = new int[this.pointerCount];
            this.actionTypes = new int[this.pointerCount];
            this.pointerXs = new float[this.pointerCount];
            this.pointerYs = new float[this.pointerCount];
            this.pressures = new float[this.pointerCount];
            this.sizes = new float[this.pointerCount];
        }
        for (int i = 0; ; i++) {
            if (i >= this.touchPoints.size()) {
                break;
            }

            TouchPoint point = this.touchPoints.get(i);
            this.pointerIds[i] = point.id;
            this.actionTypes[i] = point.actionType;
            this.pointerXs[i] = point.x;
            // The offset is applied only to the copy, never to the stored point. For example, y
            // 100 with yOffset 50 gives 150, and the point itself keeps 100.
            this.pointerYs[i] = (point.y + yOffset);
            this.pressures[i] = point.pressure;
            this.sizes[i] = point.size;

        }
        // Milliseconds since construction; this replaces any value given through setActionTime.
        this.actionTime = (System.currentTimeMillis() - this.startTime);

        return true;
    }

    void addPoint(TouchPoint p) {
        // The clean-up runs before appending, so the new point starts with its own action type
        // while older held points become ACTION_CANCEL.
        removeReleasedPoints();
        touchPoints.add(p);
    }

    void releasePoint(int id) {
        removeReleasedPoints();
        for (TouchPoint p : touchPoints) {
            if (p.id == id) {
                // The point is marked, not removed. It is reported as up in snapshots until the
                // next add, release or update call drops it.
                p.actionType = ACTION_UP;
                return;
            }
        }
    }

    void updateFromEvent(MotionEvent event) {
        // After this call every held point is ACTION_CANCEL. Only points whose position differs in
        // the event become ACTION_MOVE below.
        removeReleasedPoints();
        int pointerCount = event.getPointerCount();

        for (int j = 0; j < pointerCount; ++j) {
            int pointerId = event.getPointerId(j);
            for (TouchPoint p : touchPoints) {
                if (pointerId != p.id) {
                    continue;
                }
                // Points with an unchanged position keep ACTION_CANCEL and their old coordinates.
                // Event pointers with no matching id are ignored.
                if (event.getX(j) != p.x || event.getY(j) != p.y) {
                    p.actionType = ACTION_MOVE;
                    p.x = event.getX(j);
                    p.y = event.getY(j);
                }
            }
        }
    }

    // Removes the last released point and resets the action type of all others.
    private void removeReleasedPoints() {
        TouchPoint lastUp = null;
        for (TouchPoint p : touchPoints) {
            if (p.actionType == ACTION_UP) {
                lastUp = p;
                continue;
            }
            p.actionType = ACTION_CANCEL;
        }
        // Only the last up point is removed. If two points are up, the earlier one keeps ACTION_UP
        // and is removed on the next call. With no up point this removes null, which does not
        // match any point in the list.
        touchPoints.remove(lastUp);
    }

    int getPointerCount() {
        if (touchPoints != null) {
            return touchPoints.size();
        }
        return 0;
    }

    int[] getPointerIds() {
        return pointerIds;
    }

    int[] getActionTypes() {
        return actionTypes;
    }

    float[] getPointerXs() {
        return pointerXs;
    }

    float[] getPointerYs() {
        return pointerYs;
    }

    float[] getPressures() {
        return pressures;
    }

    float[] getSizes() {
        return sizes;
    }

    long getActionTime() {
        return actionTime;
    }

    /**
     * The value holds only until the next successful collectPoints, which recomputes it.
     */
    void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }


    /**
     * The loops use pointerCount from the last collectPoints, not the live list size. Before any
     * collection that count is 0 and no array is read.
     */
    void logInfo() {
        Logger.i("TouchActionInfo", "----------------------------");
        Logger.i("TouchActionInfo", "mPointerCount:" + pointerCount);

        StringBuffer getPointerIdArr = new StringBuffer();
        getPointerIdArr.append("getPointerIdArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getPointerIdArr.append(getPointerIds()[i] + "___");
        }
        Logger.i("TouchActionInfo", getPointerIdArr.toString());

        StringBuffer getActionTypeArr = new StringBuffer();
        getActionTypeArr.append("getActionTypeArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getActionTypeArr.append(getActionTypes()[i] + "___");
        }
        Logger.i("TouchActionInfo", getActionTypeArr.toString());

        StringBuffer getPointerXArr = new StringBuffer();
        getPointerXArr.append("getPointerXArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getPointerXArr.append(getPointerXs()[i] + "___");
        }
        Logger.i("TouchActionInfo", getPointerXArr.toString());

        StringBuffer getPointerYArr = new StringBuffer();
        getPointerYArr.append("getPointerYArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getPointerYArr.append(getPointerYs()[i] + "___");
        }
        Logger.i("TouchActionInfo", getPointerYArr.toString());

        StringBuffer getPointerPressureArr = new StringBuffer();
        getPointerPressureArr.append("getPointerPressureArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getPointerPressureArr.append(getPressures()[i] + "___");
        }
        Logger.i("TouchActionInfo", getPointerPressureArr.toString());

        StringBuffer getPointerSizeArr = new StringBuffer();
        getPointerSizeArr.append("getPointerSizeArr:");
        for (int i = 0; i < pointerCount; ++i) {
            getPointerSizeArr.append(getSizes()[i] + "___");
        }
        Logger.i("TouchActionInfo", getPointerSizeArr.toString());

        Logger.i("TouchActionInfo", "mActionTime：" + actionTime);
    }
}
