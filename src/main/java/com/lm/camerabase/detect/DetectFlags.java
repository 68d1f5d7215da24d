/*
 * Holds the switches that choose which detections run: a maximum face count, a master enabled
 * switch that starts true, one boolean per face, segmentation, hand-gesture and ability feature,
 * and a raw gesture bitmask. Callers set the public fields directly and use copy() to take a
 * separate snapshot, so later changes to one object do not show in the other.
 */
package com.lm.camerabase.detect;

public class DetectFlags {
    /**
     * Defaults to 0, like every field except enabled; nothing in this class clamps it.
     */
    public int maxFaceCount;
    public boolean enabled = true;
    public boolean detectFace240;
    public boolean detectSegment;
    public boolean detectSegBackground;
    public boolean detectHandFingerHeart;
    public boolean detectFaceAttribute;
    public boolean detectHandCongratulate;
    public boolean detectHandHoldUp;
    public boolean detectHandGood;
    public boolean detectHandPalm;
    public boolean detectFace;
    public boolean detectSegHair;
    public boolean detectCorners;
    public boolean detectHandLove;
    public boolean detectCatFace;
    public boolean detectGender;
    public boolean faceIrisDetect;
    public boolean abilitySkeleton;
    public boolean abilityHandpoint;
    public boolean abilitySky;
    public boolean abilityMug;
    public boolean abilitySlam;
    public boolean gestureEnabled;
    /**
     * A bitmask kept apart from the per-gesture booleans; nothing in this class keeps the two in
     * step.
     */
    public int gestureFlags;
    public boolean cacheDirection;


    /**
     * Copies each field into a new instance. Every field is a primitive, so the copy shares no
     * state with the original. A field added to the class but not copied here falls back to its
     * default in the copy.
     */
    public DetectFlags copy() {
        DetectFlags flags = new DetectFlags();
        flags.maxFaceCount = this.maxFaceCount;
        flags.enabled = this.enabled;
        flags.detectFace240 = this.detectFace240;
        flags.detectSegment = this.detectSegment;
        flags.detectSegBackground = this.detectSegBackground;
        flags.detectHandFingerHeart = this.detectHandFingerHeart;
        flags.detectFaceAttribute = this.detectFaceAttribute;
        flags.detectHandCongratulate = this.detectHandCongratulate;
        flags.detectHandHoldUp = this.detectHandHoldUp;
        flags.detectHandGood = this.detectHandGood;
        flags.detectHandPalm = this.detectHandPalm;
        flags.detectFace = this.detectFace;
        flags.detectSegHair = this.detectSegHair;
        flags.detectCorners = this.detectCorners;
        flags.detectHandLove = this.detectHandLove;
        flags.detectCatFace = this.detectCatFace;
        flags.detectGender = this.detectGender;
        flags.faceIrisDetect = this.faceIrisDetect;
        flags.abilitySkeleton = this.abilitySkeleton;
        flags.abilityHandpoint = this.abilityHandpoint;
        flags.abilitySky = this.abilitySky;
        flags.abilityMug = this.abilityMug;
        flags.abilitySlam = this.abilitySlam;
        flags.gestureEnabled = this.gestureEnabled;
        flags.gestureFlags = this.gestureFlags;
        flags.cacheDirection = this.cacheDirection;
        return flags;
    }
}
