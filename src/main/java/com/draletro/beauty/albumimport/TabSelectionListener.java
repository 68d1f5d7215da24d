/*
 * Receives a call when either the filter tab or the beauty tab is chosen.
 */
package com.draletro.beauty.albumimport;

public interface TabSelectionListener {
    void onFilterTabSelected();
    void onBeautyTabSelected();
}
