/*
 * Base for controllers that build their view from a root view; the constructor calls createView
 * first, then setUp with its result and the offset.
 */
package com.draletro.beauty.camera.controller;

import android.view.View;

import com.draletro.beauty.camera.controller.main.ControllableView;
import com.draletro.beauty.camera.controller.main.ControllerView;

public abstract class AbstractController implements ControllableView {

  protected ControllerView view;

  public AbstractController(View root, int offset) {
    view = createView(root);
    setUp(view,offset);
  }

  protected abstract void setUp(ControllerView view, int offset);

  protected abstract ControllerView createView(View root);
}
