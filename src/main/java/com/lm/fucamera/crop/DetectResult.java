/*
 * Holds a focus rectangle and, once setFocusArea accepts one, a matching Rect. The valid flag
 * starts true and becomes false on acceptance.
 */
package com.lm.fucamera.crop;

import android.graphics.Rect;
import android.graphics.RectF;

public class DetectResult {
  private static final Object LOCK = new Object();
  public RectF focusRect = null;
  private Rect rect = null;
  private volatile boolean valid;

  public DetectResult(RectF focusArea) {
    this.focusRect = new RectF(focusArea);
    this.valid = true;
  }

  /**
   * Accepts only when focusArea equals the stored focusRect and rect is non-null with non-negative
   * left, right, width and height. It stores a copy of rect.
   */
  public boolean setFocusArea(Rect rect, RectF focusArea) {
    if(!this.focusRect.equals(focusArea)) {
      return false;
    }

    if(rect == null || rect.left < 0 || rect.right < 0 || rect.width() < 0 || rect.height() < 0) {
      return false;
    }

    this.rect = new Rect(rect);
    this.valid = false;

    return true;
  }

  public boolean isValid() {
    return valid;
  }

  public Rect getRect() {
    return rect;
  }
}
