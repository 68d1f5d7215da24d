/*
 * Declares a single check through which an implementer reports whether it is available.
 */
package com.draletro.beauty.basic.filter;

public interface FilterOptions {

    boolean isAvailable();

}
