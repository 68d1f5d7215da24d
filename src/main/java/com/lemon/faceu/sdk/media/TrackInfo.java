package com.lemon.faceu.sdk.media;

/**
 * Describes one track of a media file that a MediaDecoder reads.
 */
public class TrackInfo {
}
