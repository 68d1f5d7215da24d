/*
 * Supplies empty defaults for the six GestureBgLayout.GestureListener callbacks overridden here,
 * so a subclass overrides only the gestures it needs.
 */
package com.draletro.beauty.albumimport;

import android.view.MotionEvent;

import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;

public abstract class AbstractGestureListener implements GestureBgLayout.GestureListener {
    @Override
    public void onFlingLeft() {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returning false leaves every touch event unconsumed.
        return false;
    }

    @Override
    public void onFlingRight() {

    }

    @Override
    public void onClick() {

    }

    @Override
    public void onScroll(float zoneX) {

    }

    @Override
    public void onLongPress() {

    }
}
