/*
 * Describes a crop made by Builder. It holds a four-float matrix (rotation, scale, x, y), a crop
 * rect and an output rect in 0 to 1 coordinates, a centerCrop flag and a listener. build()
 * re-expresses the output rect relative to the crop rect and snaps near-edge values with
 * clampRect. With centerCrop set, it instead fits the output aspect ratio inside the full frame.
 * The only constructor is private, so regions come only from Builder.build().
 */
package com.lm.fucamera.crop;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

public class CropRegion {

  protected float[] matrix;
  protected RectF cropRect;
  protected RectF outputRect;
  protected boolean centerCrop;
  /**
   * Weak, so getListener returns null when no listener was set or after the callback has been
   * collected.
   */
  protected WeakReference<CropCallback> listener;
  static final float EPSILON = 0.0001F;

  private CropRegion() {
  }

  public float[] getMatrix() {
    return matrix;
  }

  public RectF getCropRect() {
    return cropRect;
  }

  public RectF getOutputRect() {
    return outputRect;
  }

  /**
   * True only when both rects are exactly (0,0,1,1), as build produces when the crop and output
   * rects were equal.
   */
  public boolean isFullRect() {
    RectF rect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    return this.cropRect.equals(rect) && this.outputRect.equals(rect);
  }

  public boolean isCenterCrop() {
    return centerCrop;
  }

  public CropCallback getListener() {
    return this.listener.get();
  }

  public static class Builder {
    protected float[] matrix;
    protected RectF cropRect;
    protected RectF outputRect;
    protected boolean centerCrop;
    protected CropCallback listener;

    public Builder() {
      // build() passes this same array to the region, so a later setMatrix call on the builder
      // also changes regions that were already built.
      this.matrix = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
      this.cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
      this.outputRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
      this.centerCrop = false;
      this.listener = null;
    }

    public CropRegion.Builder setMatrix(float rotation, float scale, float x, float y) {
      this.matrix[0] = rotation;
      this.matrix[1] = scale;
      this.matrix[2] = x;
      this.matrix[3] = y;
      return this;
    }

    /**
     * The call is ignored, keeping the previous rects (full frame by default), when either rect is
     * null, any left or top is negative, or cropRect does not contain outputRect. Right and bottom
     * are not checked against 1.
     */
    public CropRegion.Builder setRects(RectF cropRect, RectF outputRect) {
      if(cropRect == null || outputRect == null) {
        return this;
      }

      if(!((double)cropRect.left < 0.0D | (double)cropRect.top < 0.0D | (double)outputRect.left < 0.0D | (double)outputRect.top < 0.0D) ){
        if(cropRect.contains(outputRect)) {
          this.cropRect = cropRect;
          this.outputRect = outputRect;
        }
      }

      return this;
    }

    public CropRegion.Builder setCenterCrop(boolean centerCrop) {
      this.centerCrop = centerCrop;
      return this;
    }

    public CropRegion.Builder setListener(CropCallback listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Mutates rect in place. A left or top below EPSILON, including negative values, becomes 0,
     * and a right or bottom within EPSILON of 1 becomes 1. It returns whether the rect is now
     * exactly full.
     */
    private boolean clampRect(RectF rect) {
      if(rect.left < EPSILON) {
        rect.left = 0.0F;
      }

      if(rect.top < EPSILON) {
        rect.top = 0.0F;
      }

      if(Math.abs(1.0F - rect.right) < EPSILON) {
        rect.right = 1.0F;
      }

      if(Math.abs(1.0F - rect.bottom) < EPSILON) {
        rect.bottom = 1.0F;
      }

      return (double)rect.left == 0.0D && (double)rect.top == 0.0D && (double)rect.right == 1.0D && (double)rect.bottom == 1.0D;
    }

    public CropRegion build() {
      CropRegion region = new CropRegion();
      region.matrix = this.matrix;
      region.centerCrop = this.centerCrop;
      if(this.cropRect.equals(this.outputRect)) {
        region.cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        region.outputRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
      } else {
        float cropWidth = this.cropRect.width();
        float cropHeight = this.cropRect.height();
        // Subtracts the crop origin and divides by crop size. For example, crop (0.5,0,1,1) with
        // output (0.6,0.2,0.9,0.8) gives (0.2,0.2,0.8,0.8).
        RectF outputRectNormalized = new RectF((this.outputRect.left - this.cropRect.left) / cropWidth, (this.outputRect.top - this.cropRect.top) / cropHeight, (this.outputRect.right - this.cropRect.left) / cropWidth, (this.outputRect.bottom - this.cropRect.top) / cropHeight);
        region.cropRect = outputRectNormalized;
        // outputRectNormalized is also region.cropRect, so the snapping done here changes the crop
        // rect as well.
        if(this.clampRect(outputRectNormalized)) {
          region.outputRect = new RectF(outputRectNormalized);
        } else if(region.centerCrop) {
          float outputRatio = this.outputRect.width() / this.outputRect.height();
          float space = cropWidth / cropHeight;
          if(Math.abs(outputRatio - space) < EPSILON) {
            region.outputRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
          } else if((double)outputRatio > (double)space) {
            region.outputRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            float fitHeight = (cropHeight - cropWidth / outputRatio) / 2.0F / cropHeight;
            region.outputRect.top += fitHeight;
            region.outputRect.bottom -= fitHeight;
          } else {
            region.outputRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            float fitWidth = (cropWidth - cropHeight * outputRatio) / 2.0F / cropWidth;
            region.outputRect.left += fitWidth;
            region.outputRect.right -= fitWidth;
          }
        } else {
          region.outputRect = new RectF(outputRectNormalized);
        }
      }

      region.listener = new WeakReference<>(this.listener);
      return region;
    }
  }
}
