/*
 * A single check of whether a share target can be used; ShareBase consults it before every share.
 */
package com.lemon.share;

public interface ShareAvailability {
    boolean isAvailable();
}
