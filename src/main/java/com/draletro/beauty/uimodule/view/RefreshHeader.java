/*
 * Contract for a refresh header set up with a threshold height.
 */
package com.draletro.beauty.uimodule.view;

public interface RefreshHeader {
    void init(int thresHoldHeight);
    int getStatus();
    int getPullHeight();
}
