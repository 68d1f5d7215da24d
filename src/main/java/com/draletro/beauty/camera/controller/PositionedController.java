/*
 * Holds a controller view together with an integer offset, so subclasses such as the exposure
 * logic can read both.
 */
package com.draletro.beauty.camera.controller;

import com.draletro.beauty.camera.controller.main.ControllableView;
import com.draletro.beauty.camera.controller.main.ControllerView;

public class PositionedController implements ControllableView {
  protected int offset;
  protected ControllerView view;

  public PositionedController(ControllerView view, int offset) {
    this.offset = offset;
    this.view  = view;
  }
}
