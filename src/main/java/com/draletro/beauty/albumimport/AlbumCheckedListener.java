/*
 * Callback that receives a new checked state as a single boolean.
 */
package com.draletro.beauty.albumimport;

public interface AlbumCheckedListener {
    void setChecked(boolean checked);
}
