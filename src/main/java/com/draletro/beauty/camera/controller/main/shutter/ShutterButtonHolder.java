/*
 * Finds the shutter button in the content view by R.id.btn_shutter once, at construction, and
 * keeps it in a package-visible field for the delegate.
 */
package com.draletro.beauty.camera.controller.main.shutter;

import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.camera.ShutterButton;
import com.draletro.beauty.camera.controller.main.ControllerView;

class ShutterButtonHolder implements ControllerView {
    ShutterButton shutterButton;

    ShutterButtonHolder(View contentView) {
        shutterButton = contentView.findViewById(R.id.btn_shutter);
    }
}
