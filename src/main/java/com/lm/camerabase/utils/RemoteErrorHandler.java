package com.lm.camerabase.utils;

/**
 * Receives the exceptions that RemoteLog reports.
 */
public interface RemoteErrorHandler {
    /**
     * Receives the throwable itself, so an implementation can report its stack trace.
     */
    void reportException(Throwable e);
}
