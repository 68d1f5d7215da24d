/*
 * Generic one-method callback that receives a view of type VIEW to bind.
 */
package com.draletro.beauty.callback;

public interface ViewBinder<VIEW> {
    void bind(VIEW view);
}
