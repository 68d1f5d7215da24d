/*
 * Receives the experiment version id read from each A/B response.
 */
package com.draletro.beauty.abtest;

/**
 * Vid上报
 */
public interface VidReporter {
    void reportVid(String vid);
}
