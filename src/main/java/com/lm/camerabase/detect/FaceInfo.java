/*
 * Holds one face's landmarks, pose, score, size and rectangle, and derives expression cues from
 * fixed landmark indexes in points. updateEyeRatio, updateMouthState and update() each read the
 * current points and set a flag that the matching is/has getter returns. update() runs the two eye
 * RatioTrackers and then the five-frame periodic-motion check. reset() clears the pose, score,
 * flags and histories and replaces faceRect, but keeps the point arrays and the trackers' samples.
 * The default count is 106 points and the highest index read is 102, so a smaller pointCount can
 * make these methods throw.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import com.lm.camerabase.utils.GlUtils;

import java.util.LinkedList;
import java.util.Queue;

public class FaceInfo {
    public static final int EYE_POINT_COUNT = 22;
    public static final int BROW_POINT_COUNT = 13;
    public static final int CONTOUR_POINT_COUNT = 64;

    public PointF[] points = null;
    public PointF[] leftBrowPoints = null;
    public PointF[] rightBrowPoints = null;
    public PointF[] leftEyePoints = null;
    public PointF[] rightEyePoints = null;
    public PointF[] contourPoints = null;
    boolean eyeStateChanged;
    boolean mouthOpen;
    double lastEyeRatio;
    boolean periodicMotion;
    /**
     * Every history array holds this many frames and is used as a ring indexed by historyIndex.
     */
    private final int windowSize = 5;
    int historyIndex;
    double[] ratioHistory1;
    double[] ratioHistory2;
    double[] ratioHistory3;
    double[] distanceHistory1;
    double[] distanceHistory2;
    float pitch;
    float roll;
    float yaw;
    float score;
    float size;
    Rect faceRect;
    int faceState;
    RatioTracker leftEyeTracker;
    RatioTracker rightEyeTracker;
    boolean motionDetected;

    public FaceInfo() {
        this(106);
    }

    public FaceInfo(int pointCount) {
        this.leftEyeTracker = new RatioTracker();
        this.rightEyeTracker = new RatioTracker();
        // Each slot starts as its own zero PointF, so getPoints never returns null entries. The
        // brow, eye and contour arrays are sized by the constants above, whatever pointCount is.
        this.points = new PointF[pointCount];
        for (int i = 0; i < pointCount; i++) {
            this.points[i] = new PointF(0.0f, 0.0f);
        }
        this.leftBrowPoints = new PointF[BROW_POINT_COUNT];
        this.rightBrowPoints = new PointF[BROW_POINT_COUNT];
        for (int i = 0; i < BROW_POINT_COUNT; i++) {
            this.leftBrowPoints[i] = new PointF(0.0f, 0.0f);
            this.rightBrowPoints[i] = new PointF(0.0f, 0.0f);
        }
        this.leftEyePoints = new PointF[EYE_POINT_COUNT];
        this.rightEyePoints = new PointF[EYE_POINT_COUNT];
        for (int i = 0; i < EYE_POINT_COUNT; i++) {
            this.leftEyePoints[i] = new PointF(0.0f, 0.0f);
            this.rightEyePoints[i] = new PointF(0.0f, 0.0f);
        }
        this.contourPoints = new PointF[CONTOUR_POINT_COUNT];
        for (int i = 0; i < CONTOUR_POINT_COUNT; i++) {
            this.contourPoints[i] = new PointF(0.0f, 0.0f);
        }
        // reset() also creates faceRect, so setFaceRect can be used right after construction.
        reset();
    }

    public PointF[] getPoints() {
        return this.points;
    }

    public void update() {
        updateTrackers();
        updatePeriodicMotion();
    }

    public void setPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return this.score;
    }

    public float getSize() {
        return this.size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setFaceRect(int left, int top, int right, int bottom) {
        // Writes into the existing Rect, so a Rect obtained earlier from getFaceRect sees the
        // change until reset() replaces it.
        this.faceRect.set(left, top, right, bottom);
    }

    public Rect getFaceRect() {
        return this.faceRect;
    }

    public PointF getCenter() {
        // The center is the midpoint of landmarks 49 and 87.
        float cx = (this.points[49].x + this.points[87].x) / 2.0f;
        return new PointF(cx, (this.points[49].y + this.points[87].y) / 2.0f);
    }

    public void setFaceState(int faceState) {
        this.faceState = faceState;
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getRoll() {
        return this.roll;
    }

    public int getFaceState() {
        return this.faceState;
    }

    public void reset() {
        this.eyeStateChanged = false;
        this.lastEyeRatio = 0.0d;
        this.mouthOpen = false;
        this.periodicMotion = false;
        this.motionDetected = false;
        this.ratioHistory1 = new double[this.windowSize];
        this.ratioHistory2 = new double[this.windowSize];
        this.ratioHistory3 = new double[this.windowSize];
        this.distanceHistory1 = new double[this.windowSize];
        this.distanceHistory2 = new double[this.windowSize];
        this.historyIndex = 0;
        this.pitch = 0.0f;
        this.roll = 0.0f;
        this.yaw = 0.0f;
        this.score = 0.0f;
        this.faceRect = new Rect(0, 0, 0, 0);
    }

    public void updateEyeRatio() {
        this.eyeStateChanged = false;
        // Takes the midpoint of points 36 and 39 and divides its distance to point 43 by the
        // distance from 43 to 46.
        double cx = 0.5d * (this.points[39].x + this.points[36].x);
        double cy = 0.5d * (this.points[39].y + this.points[36].y);
        double d = Math.sqrt(Math.pow(cx - this.points[43].x, 2.0d) + Math.pow(cy - this.points[43].y, 2.0d))
            / Math.sqrt(Math.pow(this.points[46].x - this.points[43].x, 2.0d)
            + Math.pow(this.points[46].y - this.points[43].y, 2.0d));
        // The flag goes up only when the ratio grows by more than 15% over the previous call, and
        // a first call (lastEyeRatio 0) never sets it. Example: 0.40 then 0.47 is +17.5% and sets
        // it; a drop never does.
        if (this.lastEyeRatio != 0.0d && (d - this.lastEyeRatio) / this.lastEyeRatio > 0.15d) {
            this.eyeStateChanged = true;
        }
        this.lastEyeRatio = d;
    }

    public void updateMouthState() {
        double d1 = distance(93, 87);
        double d2 = distance(90, 84);
        // The mouth counts as open when the 93–87 distance exceeds 80% of the 90–84 distance.
        // Against 10, a distance of 9 counts as open and 8 does not.
        this.mouthOpen = d1 > 0.8d * d2;
    }

    public void updatePeriodicMotion() {
        // Writes this frame's five distances into the current ring slot, then moves historyIndex
        // on with wrap-around, so it now points at the oldest sample.
        this.distanceHistory1[this.historyIndex] = distance(84, 8);
        this.distanceHistory2[this.historyIndex] = distance(90, 24);
        this.ratioHistory1[this.historyIndex] = distance(84, 90);
        this.ratioHistory2[this.historyIndex] = distance(98, 102);
        this.ratioHistory3[this.historyIndex] = distance(102, 93);
        this.historyIndex++;
        if (this.historyIndex >= this.windowSize) {
            this.historyIndex = 0;
        }
        int cnt = 0;
        int start = this.historyIndex;
        double previousY2 = 0.0d;
        double previousY = 0.0d;
        double minDistance = 0.0d;
        // Walks the window from oldest to newest. A zero 84–90 distance marks a slot not filled
        // since reset() and ends the walk early.
        while (true) {
            if (start >= this.historyIndex + this.windowSize) {
                break;
            }
            int i = start % this.windowSize;
            double currentY1 = this.ratioHistory1[i];
            double currentY2 = this.ratioHistory2[i];
            double distance = Math.min(this.distanceHistory1[i], this.distanceHistory2[i]);
            double currentY3 = this.ratioHistory3[i];
            if (currentY1 == 0.0d) {
                break;
            }
            // A frame counts when, against the previous slot, the 84–90 distance fell, the 98–102
            // distance rose and the smaller of the 84–8 and 90–24 distances rose. The 98–102 to
            // 102–93 ratio must also lie strictly between 0.15 and 1.2. The first slot is compared
            // against zeros, so it never counts.
            if (currentY1 < previousY && currentY2 > previousY2 && distance > minDistance) {
                double d1 = currentY2 / currentY3;
                if (d1 > 0.15f && d1 < 1.2f) {
                    cnt++;
                }
            }
            start++;
            previousY = currentY1;
            previousY2 = currentY2;
            minDistance = distance;
        }
        // At least two counted frames among the five are needed: one gives false, two give true.
        this.periodicMotion = cnt > 1;
    }

    double distance(int p1, int p2) {
        return Math.sqrt(Math.pow(this.points[p1].x - this.points[p2].x, 2.0d) + Math.pow(this.points[p1].y - this.points[p2].y, 2.0d));
    }

    public static class RatioSample {
        public double ratio;
        public long time;
    }

    /**
     * Keeps the ratios from the last second and reports a spike when the peak divided by the
     * lowest ratio after it exceeds 1.5.
     */
    static class RatioTracker {
        Queue<RatioSample> samples;
        boolean spiking;

        public RatioTracker() {
            this.samples = new LinkedList();
            reset();
        }

        public void reset() {
            this.samples.clear();
            this.spiking = false;
        }

        public void update(PointF p1, PointF p2, PointF p3, PointF p4) {
            double d1 = GlUtils.distance(p1.x, p1.y, p2.x, p2.y);
            double d2 = GlUtils.distance(p3.x, p3.y, p4.x, p4.y);
            RatioSample current = new RatioSample();
            current.ratio = d1 / d2;
            current.time = SystemClock.uptimeMillis();
            // Before the new sample is added, samples more than 1000 ms older than it on the
            // uptime clock are dropped.
            while (samples.size() > 0 && current.time - samples.peek().time > 1000) {
                samples.poll();
            }
            samples.add(current);
            double maxRatio = 0.0d;
            long maxRatioTime = 0;
            for (RatioSample sample : samples) {
                if (maxRatio < sample.ratio) {
                    maxRatio = sample.ratio;
                    maxRatioTime = sample.time;
                }
            }
            // Only samples after the peak are searched for the minimum, starting from 10. If the
            // newest sample is the peak, the minimum stays 10, so a spike needs a peak above 15.
            // Example: 0.6 then 0.35 gives 1.71, a spike; 0.6 then 0.45 gives 1.33, none.
            double minRatio = 10.0d;
            for (RatioSample sample2 : samples) {
                if (sample2.time > maxRatioTime && minRatio > sample2.ratio) {
                    minRatio = sample2.ratio;
                }
            }

            this.spiking = maxRatio / minRatio > 1.5d;
        }

        public boolean isSpiking() {
            return this.spiking;
        }
    }

    void updateTrackers() {
        // The left tracker compares 72–73 with 52–55 and the right compares 75–76 with 58–61;
        // either one spiking sets motionDetected.
        this.leftEyeTracker.update(this.points[72], this.points[73], this.points[52], this.points[55]);
        this.rightEyeTracker.update(this.points[75], this.points[76], this.points[58], this.points[61]);
        this.motionDetected = this.leftEyeTracker.isSpiking() || this.rightEyeTracker.isSpiking();
    }

    public boolean isEyeStateChanged() {
        return this.eyeStateChanged;
    }

    public boolean isMouthOpen() {
        return this.mouthOpen;
    }

    public boolean hasPeriodicMotion() {
        return this.periodicMotion;
    }

    public boolean isMotionDetected() {
        return this.motionDetected;
    }
}
