/*
 * Starts and stops an endless blink on a view by fading alpha from opaque to transparent and back;
 * both methods do nothing for a null view.
 */
package com.lemon.faceu.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationUtils2 {

  public static void startBlinking(View view, int durationMillis) {
    if (view == null) {
      return;
    }
    Animation blinkAnim = new AlphaAnimation(1.0f, 0.0f);
    blinkAnim.setDuration(durationMillis);
    blinkAnim.setInterpolator(new LinearInterpolator());
    blinkAnim.setRepeatCount(Animation.INFINITE);
    // With REVERSE and INFINITE, each cycle fades back in, so one full off-and-on blink takes
    // twice durationMillis.
    blinkAnim.setRepeatMode(Animation.REVERSE);
    view.startAnimation(blinkAnim);
  }

  public static void stopAnimation(View view) {
    if (view == null) return;
    view.clearAnimation();
  }
}
