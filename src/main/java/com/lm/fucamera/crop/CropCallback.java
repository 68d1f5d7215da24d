/*
 * Listener with a single method, onCropChanged, which CropRegion holds only through a weak
 * reference.
 */
package com.lm.fucamera.crop;

public interface CropCallback {
  public void onCropChanged();

}
