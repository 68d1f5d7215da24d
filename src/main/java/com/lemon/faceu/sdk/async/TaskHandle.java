package com.lemon.faceu.sdk.async;

/**
 * A handle to a started background task.
 */
public class TaskHandle {
}
