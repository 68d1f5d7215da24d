/*
 * Generic contract for returning a copy typed as T, used by PostureCategory and PostureItem.
 */
package com.draletro.beauty.posture;

public interface Copyable<T> {
    T copy();
}
