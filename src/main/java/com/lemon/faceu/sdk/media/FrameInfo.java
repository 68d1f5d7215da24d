package com.lemon.faceu.sdk.media;

/**
 * Describes one frame that a MediaDecoder has read.
 */
public class FrameInfo {
}
