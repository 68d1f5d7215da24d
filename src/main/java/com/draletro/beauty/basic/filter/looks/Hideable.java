/*
 * Declares a single hide operation for any type that can be hidden on request.
 */
package com.draletro.beauty.basic.filter.looks;

public interface Hideable {
    void hide();
}
