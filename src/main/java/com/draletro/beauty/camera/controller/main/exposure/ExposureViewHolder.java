/*
 * Finds the exposure bar under the root view and forwards translation and listener calls to it;
 * ExposureLogic also reads exposureBar directly.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.camera.controller.main.ControllerView;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;

public class ExposureViewHolder implements ControllerView {
  protected DecorateExposureBar exposureBar;

  public ExposureViewHolder(View root) {
    // A view with this id that is not a DecorateExposureBar makes the cast throw.
    exposureBar = (DecorateExposureBar) root.findViewById(R.id.exposure_adjust_bar);
  }

  protected void setTranslationY(float y) {
    exposureBar.setTranslationY(y);
  }

  protected void setOnLevelChangeListener(DecorateExposureBar.OnLevelChangeListener listener) {
    exposureBar.setOnLevelChangeListener(listener);
  }

}
