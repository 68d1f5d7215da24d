/*
 * Marker interface with no methods, implemented by the view holders controllers create.
 */
package com.draletro.beauty.camera.controller.main;

public interface ControllerView {
}
