/*
 * Carries one frame's detection output: five preallocated FaceInfo and FaceRegion slots, counts,
 * two bitmasks, frame geometry, buffers and metadata. The has* helpers test flags and detectFlags,
 * and the motion helpers read only the first face. reset() clears counts, masks, buffers, image
 * data and each slot in place so the object can be reused. set() instead swaps in arrays owned by
 * the caller.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * The numbered FLAG constants are named by their hex values, e.g. FLAG_10 is 0x10 = 16, and are
 * tested against flags; the FLAG_HAND ones are gesture bits tested against detectFlags.
 */
public class FrameData {
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_10 = 16;
    public static final int FLAG_20 = 32;

    /**
     * Gesture bits, tested against detectFlags rather than flags.
     */
    public static final int FLAG_HAND_GOOD = 0x800;
    public static final int FLAG_HAND_PALM = 0x1000;
    public static final int FLAG_HAND_LOVE = 0x4000;
    public static final int FLAG_HAND_HOLDUP = 0x8000;
    public static final int FLAG_HAND_CONGRATULATE = 0x20000;
    public static final int FLAG_HAND_FINGERHEART = 0x40000;

    public ByteBuffer buffer;
    public int faceCount = 0;
    public FaceInfo[] faces = null;
    public int flags = 0;
    public int frameHeight;
    public int frameIndex;
    public int frameWidth;
    public Rect frameRect = null;
    public int handCount = 0;
    public boolean hasResult;
    public ImageFrame imageFrame = null;
    public ByteBuffer extraBuffer = null;
    public Object result;
    public int detectFlags = 0;
    public FaceAttributes[] attributes;
    public FaceRegion[] regions = null;
    /**
     * Volatile, so a write on one thread is seen by readers on other threads; nothing in this
     * class sets it.
     */
    public volatile boolean released = false;
    public int sampleCount;
    public int sampleIndex;
    public long timestamp;
    public int rotation;
    public int format;
    public float lightLevel;
    public boolean mirror;
    public int orientation;
    public int regionCount;
    public float confidence;
    /** Set once the face points have been scaled to the surface. */
    public boolean resized;

    /**
     * Five slots each for faces and regions; faceCount and regionCount say how many hold data, and
     * reset() never shrinks the arrays.
     */
    public FrameData() {
        this.detectFlags = 0;
        this.imageFrame = new ImageFrame();
        this.faces = new FaceInfo[5];
        for (int i = 0; i < 5; i++) {
            this.faces[i] = new FaceInfo();
        }
        this.regions = new FaceRegion[5];
        for (int i = 0; i < 5; i++) {
            this.regions[i] = new FaceRegion();
        }
        this.frameRect = new Rect();
    }

    public void set(int faceCount, FaceInfo[] faces, int flags, int handCount, int detectFlags, FaceRegion[] regions) {
        this.faceCount = faceCount;
        // Takes the arrays by reference, so this object and the caller share those FaceInfo and
        // FaceRegion instances. clearRegions then expects the new regions array to have at least
        // five entries.
        this.faces = faces;
        this.flags = flags;
        this.handCount = handCount;
        this.detectFlags = detectFlags;
        this.regions = regions;
    }

    /**
     * Not checked against faceCount: an index past faceCount returns an unused slot, and one past
     * faces.length throws.
     */
    public PointF[] getPoints(int index) {
        return this.faces[index].getPoints();
    }

    public boolean hasFlag20() {
        // The > 0 test works because each flag is a single positive bit; flags 0x30 makes both
        // hasFlag10 and hasFlag20 true.
        return (this.flags & FLAG_20) > 0;
    }

    public boolean hasFlag4() {
        return (this.flags & FLAG_4) > 0;
    }

    public boolean hasPeriodicMotion() {
        // Only face 0 is consulted, and only while faceCount is positive.
        return this.faceCount > 0 && this.faces[0].hasPeriodicMotion();
    }

    public boolean isMotionDetected() {
        return this.faceCount > 0 && this.faces[0].isMotionDetected();
    }

    public boolean hasFlag8() {
        return (this.flags & FLAG_8) > 0;
    }

    public boolean hasFlag10() {
        return (this.flags & FLAG_10) > 0;
    }

    public boolean hasHandGood() {
        // Example: detectFlags 0x1800 reports both good and palm.
        return (this.detectFlags & FLAG_HAND_GOOD) > 0;
    }

    public boolean hasHandPalm() {
        return (this.detectFlags & FLAG_HAND_PALM) > 0;
    }

    public boolean hasHandLove() {
        return (this.detectFlags & FLAG_HAND_LOVE) > 0;
    }

    public boolean hasHandHoldUp() {
        return (this.detectFlags & FLAG_HAND_HOLDUP) > 0;
    }

    public boolean hasHandCongratulate() {
        return (this.detectFlags & FLAG_HAND_CONGRATULATE) > 0;
    }

    public boolean hasHandFingerHeart() {
        return (this.detectFlags & FLAG_HAND_FINGERHEART) > 0;
    }

    public void clearRegions() {
        // Resets exactly five entries, so a regions array from set() with fewer entries makes this
        // throw.
        for (int i = 0; i < 5; i++) {
            this.regions[i].reset();
        }
    }

    /**
     * rotation, format, orientation, mirror, lightLevel, confidence, result, regionCount,
     * hasResult, resized and released are not touched, so they keep their last values when the
     * object is reused.
     */
    public void reset() {
        this.faceCount = 0;
        this.flags = 0;
        this.handCount = 0;
        this.detectFlags = 0;
        if (this.imageFrame != null) {
            this.imageFrame.reset();
        }
        this.frameIndex = 0;
        this.sampleCount = 0;
        this.sampleIndex = 0;
        this.buffer = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.extraBuffer = null;
        if (this.faces != null) {
            for (int i = 0; i < this.faces.length; i++) {
                this.faces[i].reset();
            }
        }
        if (this.regions != null) {
            for (int i = 0; i < this.regions.length; i++) {
                this.regions[i].reset();
            }
        }
        // attributes is dropped rather than cleared in place, unlike faces and regions.
        this.attributes = null;
        this.timestamp = 0;
    }
}
