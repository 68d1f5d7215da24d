/*
 * Turns device orientation angles into one of four direction codes and can also cycle a "stable"
 * direction through all four codes. An inner OrientationEventListener is enabled by start() and
 * disabled by stop(). It passes each raw angle to the AngleListener, applies the offset and
 * rotation sense from OrientationConfig, and stores the result in currentDirection.
 * getStableDirection and updateDirection share angleCounter, baseDirection, stableDirection,
 * lastDirection and isTurning. updateDirection(false) moves the cycle on, and
 * updateDirection(true) can restart it from the live direction.
 */
package com.lm.camerabase.detect;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lm.camerabase.utils.OrientationConfig;

public class DirectionDetector {
    static final String TAG = "DirectionDetector";
    /**
     * Static, so all instances write and read the same last angle.
     */
    private static int lastAngle = 0;
    static final int FRAMES_PER_STEP = 3;
    AngleListener listener;
    private boolean isFixed = false;
    private boolean running = false;
    OrientationListener orientationListener;
    private int lastDirection = -1;
    /**
     * After adjustment, 1 covers angles in [0,45] and [315,360), 2 covers (45,135], 3 covers
     * (135,225] and 0 the rest. It is also 1 when the angle is unknown or the detector is fixed.
     */
    private int currentDirection = 1;
    private int angleCounter;
    private int baseDirection;
    private int stableDirection;
    private boolean isTurning;

    public interface AngleListener {
        void onAngleChanged(int angle);
    }

    public DirectionDetector(boolean isFixed, Context context) {
        this.orientationListener = new OrientationListener(context);
        this.isFixed = isFixed;
    }

    public void start() {
        // 如果 running = true，就终止执行
        if (this.running) {
            return;
        }
        // 如果 running = flase
        else {
            this.running = true;
            this.currentDirection = 1;
            this.orientationListener.enable();
            return;
        }
    }

    public void stop() {
        // 如果 running = true
        if (this.running) {
            this.running = false;
            this.orientationListener.disable();
            return;
        }
        // 如果 running = flase，就终止执行
        else {
            return;
        }
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * When fixed, the stored direction is forced back to 1 on every read, so sensor updates never
     * reach the caller.
     */
    public int getDirection() {
        if (isFixed) {
            this.currentDirection = 1;
        }
        return this.currentDirection;
    }

    public int getStableDirection() {
        // A zero counter means no cycle is in progress, so the stable and base directions snap to
        // the live one.
        if (this.angleCounter == 0) {
            this.stableDirection = baseDirection = this.currentDirection;
        }
        return this.stableDirection;
    }

    public void updateDirection(boolean stable) {
        if (!stable) {
            // 未稳定时，每 FRAMES_PER_STEP 次调用把方向轮换一格
            this.angleCounter++;
            this.angleCounter %= 12;
            // Example: with base 1, counter values 0–2 give 1, 3–5 give 2, 6–8 give 3 and 9–11
            // give 0. The counter then wraps at 12 and the sequence repeats.
            this.stableDirection = (baseDirection + (angleCounter / FRAMES_PER_STEP)) % 4;
            if (!isTurning) {
                lastDirection = -1;
            }
        } else {
            // 稳定且轮换后的方向与当前方向相对时，以当前方向作为新的基准
            if (stableDirection == (currentDirection + 2) % 4) {
                // lastDirection blocks a second restart on the same live direction; another stable
                // call with nothing changed clears isTurning instead.
                if (lastDirection != currentDirection) {
                    lastDirection = currentDirection;
                    isTurning = true;
                    stableDirection = baseDirection = currentDirection;
                    angleCounter = 0;
                } else {
                    isTurning = false;
                }
            } else {
                isTurning = false;
            }
        }

    }

    public int getLastAngle() {
        return lastAngle;
    }

    /**
     * Subtracts the offset (taken mod 360) from the angle, takes 360 minus that result when the
     * sense is counter-clockwise, then folds into [0,360). Example: angle 10 with offset 30 gives
     * 340 clockwise; counter-clockwise, 360-(-20)=380 folds to 20.
     */
    int computeAngle(int originAngle, int deltaAngle, boolean isClockwise) {
        int angle = (originAngle - (deltaAngle % 360));
        if (!isClockwise) {
            angle = 360 - angle;
        }
        angle = (angle + 360) % 360;
        return angle;
    }

    class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // The listener receives the raw angle, before the offset is applied.
            if (listener != null) {
                listener.onAngleChanged(angle);
            }

            // OrientationEventListener reports a negative angle when the device lies near flat;
            // direction 1 is used then, and lastAngle keeps that negative value.
            if (angle < 0) {
                currentDirection = 1;
            } else {
                angle = computeAngle(angle, OrientationConfig.getTwelveDegree(), OrientationConfig.isDirectionCW());
                if ((0 <= angle && angle <= 45) || (315 <= angle && angle < 360)) {
                    // 0-45度和315-360度
                    currentDirection = 1;
                } else if (45 <= angle && angle <= 135) {
                    currentDirection = 2;
                } else if (135 <= angle && angle <= 225) {
                    currentDirection = 3;
                } else {
                    currentDirection = 0;
                }
            }
            lastAngle = angle;
        }
    }

}
