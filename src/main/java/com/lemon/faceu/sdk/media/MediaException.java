/*
 * Unchecked exception for audio and video errors that keeps a caller-supplied error code next to
 * an optional message or cause, and returns the code unchanged through getErrorCode.
 */
package com.lemon.faceu.sdk.media;

/**
 * 音视频 Exception
 */
public class MediaException extends RuntimeException {
    private String errorCode;

    public MediaException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public MediaException(String errorCode, Exception e) {
        super(e);
        this.errorCode = errorCode;
    }

    public MediaException(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
