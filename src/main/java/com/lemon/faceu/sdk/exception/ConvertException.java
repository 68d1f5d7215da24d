package com.lemon.faceu.sdk.exception;

/**
 * Thrown when a stored record (a cursor row, a JSON string) cannot be converted to its object.
 */
public class ConvertException extends Exception {
    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
