/*
 * Carries attribute results for one face: a count and an array of category, label and score
 * entries, each printable through toString.
 */
package com.lm.camerabase.detect;

import java.util.Arrays;

public class FaceAttributes {
    /**
     * Set apart from attributes.length; nothing here ties the two together.
     */
    public int attributeCount;
    public Attribute[] attributes;

    public static class Attribute {
        public String category;
        public String label;
        public float score;

        @Override
        public String toString() {
            return "Attribute{category='" + this.category + '\'' + ", label='" + this.label + '\'' + ", score=" + this.score + '}';
        }
    }

    @Override
    public String toString() {
        return "CvFaceAttribute{attribute_count=" + this.attributeCount + ", arrayAttribute=" + Arrays.toString(this.attributes) + '}';
    }
}
