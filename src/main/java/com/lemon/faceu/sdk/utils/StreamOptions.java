package com.lemon.faceu.sdk.utils;

/**
 * Holders for values that a stream call hands back besides its stream.
 */
public final class StreamOptions {
    private StreamOptions() {
    }

    /** Receives a length (bytes). */
    public static class ValueRef {
        /**
         * Set by the callee; stays 0 if the callee never writes it.
         */
        public long value;
    }
}
