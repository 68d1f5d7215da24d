/*
 * Positions the exposure bar and turns its level changes into exposure values for the listener.
 * The constructor places the bar and registers levelChangeListener, so setListener can come later,
 * and level changes before then are dropped. Finishing a drag fades the bar out. fadeIn brings it
 * back only from INVISIBLE, also resetting its white style and level.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.camera.CameraFilterBase;
import com.draletro.beauty.camera.controller.PositionedController;
import com.draletro.beauty.camera.controller.main.ControllerView;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;

public class ExposureLogic extends PositionedController {
  private ExposureController.OnExposureChangeListener listener;
  private ExposureViewHolder viewHolder;

  public ExposureLogic(ControllerView view, int offset) {
    super(view, offset);
    viewHolder = (ExposureViewHolder) view;
    init();
  }

  public void setListener(ExposureController.OnExposureChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Shifts the bar down by the top bar margin, plus half of what remains after 170dp is taken from
   * the screen width, plus offset. For example, a width of 1080 px with 170dp as 510 px gives
   * margin + 285 + offset.
   */
  private void init() {
    viewHolder.setTranslationY(CameraFilterBase.topBarMarginPx +
        (MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(170)) / 2 + offset);
    // Needs levelChangeListener to be set, which the field initializers guarantee before the
    // constructor body calls init.
    viewHolder.setOnLevelChangeListener(levelChangeListener);
  }

  DecorateExposureBar.OnLevelChangeListener levelChangeListener = new DecorateExposureBar.OnLevelChangeListener() {
    final float minExposure = -1.325f;
    final float maxExposure = 0.85f;

    @Override
    public void onLevelChangeStarted(int offset) {

    }

    @Override
    public void onLevelChanged(int offset) {
      if (listener != null){
        // Scaled by 100, so the listener receives values from -132.5 to 85.
        listener.onExposureChanged(100 * toExposureValue(offset), offset);
      }
    }

    @Override
    public void onLevelChangeFinished() {
      fadeOut();
    }
    // Inverts the level. Levels above 50 then map linearly to 0..0.85, and levels of 50 or below
    // to 0..-1.325. Input 0 gives 0.85, 30 gives 0.34, 50 gives 0 and 100 gives -1.325.
    private float toExposureValue(int level) {
      level = 100 - level;
      if (level > 50){
        return (level - 50) * (maxExposure / 50);
      } else {
        return (50 - level) * (minExposure / 50);
      }
    }
  };

  protected void fadeOut() {
    if (viewHolder.exposureBar == null) {
      return;
    }

    // The bar is already hidden, so no fade is started.
    if (viewHolder.exposureBar.getVisibility() == View.INVISIBLE) {
      return;
    }

    Animation alphaAnimation = new AlphaAnimation(1f, 0f);
    alphaAnimation.setDuration(250);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The bar ends up INVISIBLE rather than GONE, which is the state fadeIn checks for.
        if (viewHolder.exposureBar != null) {
          viewHolder.exposureBar.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    viewHolder.exposureBar.startAnimation(alphaAnimation);
  }

  protected void fadeIn() {
    if (viewHolder.exposureBar.getVisibility() == View.INVISIBLE) {
      Animation alphaAnimation = new AlphaAnimation(0f, 1f);
      alphaAnimation.setDuration(250);
      alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (viewHolder.exposureBar != null) {
            viewHolder.exposureBar.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });

      viewHolder.exposureBar.startAnimation(alphaAnimation);
      viewHolder.exposureBar.setIsWhite(true);
      viewHolder.exposureBar.refreshLevel();
    }
  }
}
