package com.lemon.faceu.sdk.utils;

/**
 * Text helpers for request fields.
 */
public final class FileRemover {
    private FileRemover() {
    }

    /** URL-encodes in UTF-8; null gives "". */
    public static String encode(String s) {
        return StringUtils.encode(s);
    }
}
