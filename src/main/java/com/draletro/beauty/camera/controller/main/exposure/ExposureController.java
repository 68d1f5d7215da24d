/*
 * Wires the exposure bar: the base constructor builds an ExposureViewHolder and setUp wraps it in
 * ExposureLogic; the listener is then attached and fades are forwarded.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;

import com.draletro.beauty.camera.controller.AbstractController;
import com.draletro.beauty.camera.controller.main.ControllerView;

public class ExposureController extends AbstractController {

  /**
   * Assigned in setUp during the super constructor; a field initializer here would run afterwards
   * and reset it.
   */
  private ExposureLogic logic;

  public ExposureController(View root, int offset, OnExposureChangeListener listener) {
    super(root, offset);
    logic.setListener(listener);
  }

  @Override
  protected ControllerView createView(View root) {
    return new ExposureViewHolder(root);
  }

  @Override
  protected void setUp(ControllerView view, int offset) {
    logic = new ExposureLogic(view, offset);
  }

  public void fadeIn() {
    logic.fadeIn();
  }

  public void fadeOut() {
    logic.fadeOut();
  }

  public interface OnExposureChangeListener {
    void onExposureChanged(float exposure, int offset);
  }
}
