/*
 * Declares one check through which an implementer reports whether it is valid.
 */
package com.draletro.beauty.basic.filter;

public interface FilterValidity {
    boolean isValid();
}
