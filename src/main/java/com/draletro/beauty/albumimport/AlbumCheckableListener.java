/*
 * Callback that receives a new toggled state as a single boolean.
 */
package com.draletro.beauty.albumimport;

public interface AlbumCheckableListener {
    void setToggled(boolean checked);
}
