/*
 * Shows one bitmap that can be moved around the view, and provides geometry helpers for gestures
 * over it. The placement lives in transMatrix: translate adds a shift to it and copies it into
 * drawMatrix, which onDraw uses to paint the bitmap. The hit test, the bounds checks and the
 * centre and corner getters map bitmap corners through transMatrix, so they need setBitmap to have
 * set the bitmap size first. The two-finger helpers read pointers 0 and 1 of a MotionEvent, and
 * setLimit reserves a bottom margin that the drag bounds check honours.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;

public class TouchImageView extends ImageView {
   public static final String TAG = "TouchImageView";
   float lastX;
   float lastY;
   PointF lastPoint;
   float saveScale;
   float rotation;
   /**
    * Matrix that onDraw paints the bitmap with; translate keeps it equal to transMatrix.
    */
   Matrix drawMatrix;
   /**
    * Accumulated placement of the bitmap in view coordinates; every geometry helper reads the
    * corners from it.
    */
   Matrix transMatrix;
   Matrix prevMatrix;
   /**
    * Gesture modes for mode, which starts at NONE.
    */
   static final int NONE = 0;
   static final int DRAG = 1;
   static final int ZOOM = 2;
   int mode;
   boolean moved;
   boolean touchable;
   int screenWidth;
   int bitmapWidth;
   int bitmapHeight;
   int viewWidth;
   int viewHeight;
   Picture picture;
   Bitmap bitmap;
   /**
    * Fraction of an image edge that exceedsDragBounds lets pass a view edge; at 0.75, a quarter of
    * the height or width must stay inside the view, above the bottom limit on the lower side.
    */
   float edgeRatio;
   TouchImageView.TouchClickListener clickListener;
   /**
    * Pixels reserved at the bottom of the view, subtracted from viewHeight in the downward drag
    * check; setLimit sets it.
    */
   int limit;

   /**
    * All three constructors set the same defaults: the view size starts as the screen size, and
    * the bitmap size is 0 until setBitmap.
    */
   public TouchImageView(Context context) {
      super(context);
      this.lastX = 0.0F;
      this.lastY = 0.0F;
      this.lastPoint = new PointF();
      this.saveScale = 1.0F;
      this.rotation = 0.0F;
      this.drawMatrix = new Matrix();
      this.transMatrix = new Matrix();
      this.prevMatrix = new Matrix();
      this.mode = 0;
      this.moved = false;
      this.touchable = false;
      this.screenWidth = MiscUtil.getScreenWidth();
      this.bitmapWidth = 0;
      this.bitmapHeight = 0;
      this.viewWidth = MiscUtil.getScreenWidth();
      this.viewHeight = MiscUtil.getScreenHeight();
      this.edgeRatio = 0.75F;
   }

   public TouchImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.lastX = 0.0F;
      this.lastY = 0.0F;
      this.lastPoint = new PointF();
      this.saveScale = 1.0F;
      this.rotation = 0.0F;
      this.drawMatrix = new Matrix();
      this.transMatrix = new Matrix();
      this.prevMatrix = new Matrix();
      this.mode = 0;
      this.moved = false;
      this.touchable = false;
      this.screenWidth = MiscUtil.getScreenWidth();
      this.bitmapWidth = 0;
      this.bitmapHeight = 0;
      this.viewWidth = MiscUtil.getScreenWidth();
      this.viewHeight = MiscUtil.getScreenHeight();
      this.edgeRatio = 0.75F;
   }

   public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.lastX = 0.0F;
      this.lastY = 0.0F;
      this.lastPoint = new PointF();
      this.saveScale = 1.0F;
      this.rotation = 0.0F;
      this.drawMatrix = new Matrix();
      this.transMatrix = new Matrix();
      this.prevMatrix = new Matrix();
      this.mode = 0;
      this.moved = false;
      this.touchable = false;
      this.screenWidth = MiscUtil.getScreenWidth();
      this.bitmapWidth = 0;
      this.bitmapHeight = 0;
      this.viewWidth = MiscUtil.getScreenWidth();
      this.viewHeight = MiscUtil.getScreenHeight();
      this.edgeRatio = 0.75F;
   }

   public void setTouchAble(boolean touchable) {
      this.touchable = touchable;
      this.invalidate();
   }

   /**
    * super.onDraw is not called, so only the bitmap from setBitmap is painted, transformed by
    * drawMatrix; with no bitmap the view stays blank.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      canvas.save();
      if (this.bitmap != null) {
         canvas.drawBitmap(this.bitmap, this.drawMatrix, null);
      }

      canvas.restore();
   }

   /**
    * Reads the bitmap directly, so setBitmap must have been called with a bitmap first.
    */
   public int getBitmapHeight() {
      return this.bitmap.getHeight();
   }

   /**
    * The bitmap must be non-null; its size is cached for the corner maths. The matrices are not
    * reset, so a new bitmap keeps the current placement.
    */
   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.bitmapWidth = this.bitmap.getWidth();
      this.bitmapHeight = this.bitmap.getHeight();
      this.invalidate();
   }

   /**
    * Shifts pile up in view coordinates after the existing transform, so translate(10, 0) twice
    * moves the image 20px right. drawMatrix is synced so the next draw matches the hit tests.
    */
   public void translate(float dx, float dy) {
      this.transMatrix.postTranslate(dx, dy);
      this.drawMatrix.set(this.transMatrix);
      this.invalidate();
   }

   // Ray-casting test of the point against the image corners, enlarged by 50dp on each axis
   boolean containsPoint(float x, float y) {
      // Total extra margin per axis; scaling about the centre splits it, about half on each side
      // of an unrotated image.
      float padding = StringUtils.dpToPx(this.getContext(), 50.0F);
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      // Corners are mapped with the affine entries: x' = values[0]*x + values[1]*y + values[2] and
      // y' = values[3]*x + values[4]*y + values[5]; the perspective entries are ignored.
      float leftTopX = values[0] * 0.0F + values[1] * 0.0F + values[2];
      float leftTopY = values[3] * 0.0F + values[4] * 0.0F + values[5];
      float width = this.bitmapWidth;
      float rightTopX = values[0] * width + values[1] * 0.0F + values[2];
      float rightTopY = this.bitmapWidth * values[3] + 0.0F * values[4] + values[5];
      float leftBottomX = 0.0F * values[0] + this.bitmapHeight * values[1] + values[2];
      float leftBottomY = 0.0F * values[3] + this.bitmapHeight * values[4] + values[5];
      // On-screen lengths of the top and left edges, including any scale and rotation.
      float topDx = leftTopX - rightTopX;
      float topDy = leftTopY - rightTopY;
      float topLength = (float)Math.sqrt((double)(topDx * topDx + topDy * topDy));
      float sideDx = leftTopX - leftBottomX;
      float sideDy = leftTopY - leftBottomY;
      float sideLength = (float)Math.sqrt((double)(sideDx * sideDx + sideDy * sideDy));
      Matrix matrix = new Matrix();
      matrix.set(this.drawMatrix);
      // The factors grow each edge by padding. With a 200px top edge and 50px of padding, the
      // factor is 250/200 = 1.25, so the edge becomes 250px. The copy starts from drawMatrix,
      // which translate keeps equal to transMatrix.
      matrix.postScale((padding + topLength) / topLength, (padding + sideLength) / sideLength, this.getCentrePoint().x, this.getCentrePoint().y);
      float[] scaled = new float[9];
      matrix.getValues(scaled);
      float scaledLeftTopX = 0.0F * scaled[0] + scaled[1] * 0.0F + scaled[2];
      float scaledLeftTopY = 0.0F * scaled[3] + scaled[4] * 0.0F + scaled[5];
      float scaledWidth = this.bitmapWidth;
      float scaledRightTopX = scaled[0] * scaledWidth + scaled[1] * 0.0F + scaled[2];
      float scaledRightTopY = this.bitmapWidth * scaled[3] + 0.0F * scaled[4] + scaled[5];
      float scaledLeftBottomX = 0.0F * scaled[0] + this.bitmapHeight * scaled[1] + scaled[2];
      float scaledLeftBottomY = 0.0F * scaled[3] + this.bitmapHeight * scaled[4] + scaled[5];
      float scaledRightBottomX = this.bitmapWidth * scaled[0] + this.bitmapHeight * scaled[1] + scaled[2];
      float scaledRightBottomY = this.bitmapWidth * scaled[3] + this.bitmapHeight * scaled[4] + scaled[5];
      // Coordinates are truncated to int, so the test works on whole pixels.
      Point touch = new Point();
      touch.set((int)x, (int)y);
      ArrayList corners = new ArrayList();
      Point leftTop = new Point();
      leftTop.set((int)scaledLeftTopX, (int)scaledLeftTopY);
      Point rightTop = new Point();
      rightTop.set((int)scaledRightTopX, (int)scaledRightTopY);
      Point leftBottom = new Point();
      leftBottom.set((int)scaledLeftBottomX, (int)scaledLeftBottomY);
      Point rightBottom = new Point();
      rightBottom.set((int)scaledRightBottomX, (int)scaledRightBottomY);
      // Corners go in perimeter order, so consecutive entries, with the last wrapping to the
      // first, form the four edges.
      corners.add(leftTop);
      corners.add(rightTop);
      corners.add(rightBottom);
      corners.add(leftBottom);
      boolean inside = false;
      int index = 0;

      // A ray goes right from the touch point, and each edge it crosses flips inside, so an odd
      // count means the point is inside. Horizontal edges are skipped to avoid dividing by zero,
      // and the half-open y range counts a shared vertex only once.
      while(index < 4) {
         Point start = (Point)corners.get(index);
         ++index;
         Point end = (Point)corners.get(index % 4);
         // Finds the x where the edge crosses the touch's y and counts the edge only when that x
         // lies right of the touch.
         if (start.y != end.y && touch.y >= Math.min(start.y, end.y) && touch.y < Math.max(start.y, end.y) && (double)(touch.y - start.y) * (double)(end.x - start.x) / (double)(end.y - start.y) + (double)start.x > (double)touch.x) {
            boolean toggled = inside ^ true;
            inside = toggled;
         }
      }

      return inside;
   }

   /**
    * Compares the top edge's on-screen length with the bitmap width. With bitmapWidth 400, it is
    * true when the length is 100 or less or 1200 or more, that is, a scale of at most 1/4 or at
    * least 3.
    */
   boolean isOutOfBounds() {
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftTopX = 0.0F * values[0] + values[1] * 0.0F + values[2];
      float leftTopY = 0.0F * values[3] + values[4] * 0.0F + values[5];
      float width = this.bitmapWidth;
      float rightTopX = values[0] * width + values[1] * 0.0F + values[2];
      float rightTopY = this.bitmapWidth * values[3] + 0.0F * values[4] + values[5];
      float dx = leftTopX - rightTopX;
      float dy = leftTopY - rightTopY;
      double length = Math.sqrt((double)(dx * dx + dy * dy));
      return length <= this.bitmapWidth / 4.0D || length >= 3.0D * this.bitmapWidth;
   }

   /**
    * Distance between pointers 0 and 1; the event must carry at least two pointers.
    */
   float getFingerSpacing(MotionEvent event) {
      float dx = event.getX(0) - event.getX(1);
      float dy = event.getY(0) - event.getY(1);
      return (float)Math.sqrt((double)(dx * dx + dy * dy));
   }

   /**
    * Midpoint of the top-left and bottom-right corners, which is the image centre under any affine
    * transform, rotation included.
    */
   public PointF getCentrePoint() {
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftTopX = 0.0F * values[0] + values[1] * 0.0F + values[2];
      float leftTopY = 0.0F * values[3] + values[4] * 0.0F + values[5];
      float rightBottomX = this.bitmapWidth * values[0] + this.bitmapHeight * values[1] + values[2];
      float rightBottomY = this.bitmapWidth * values[3] + this.bitmapHeight * values[4] + values[5];
      return new PointF((leftTopX + rightBottomX) / 2.0F, (leftTopY + rightBottomY) / 2.0F);
   }

   /**
    * Same X as getCentrePoint, without allocating a PointF; getCentrePointY does the same for Y.
    */
   public float getCentrePointX() {
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftTopX = 0.0F * values[0] + values[1] * 0.0F + values[2];
      return (leftTopX + (values[0] * this.bitmapWidth + values[1] * this.bitmapHeight + values[2])) / 2.0F;
   }

   public float getCentrePointY() {
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftTopY = values[3] * 0.0F + values[4] * 0.0F + values[5];
      return (leftTopY + (values[3] * this.bitmapWidth + values[4] * this.bitmapHeight + values[5])) / 2.0F;
   }

   /**
    * Top-left corner in view coordinates, with Y clamped at 0 so it never lies above the view; X
    * is not clamped.
    */
   public PointF getLeftPoint() {
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftX = 0.0F * values[0] + values[1] * 0.0F + values[2];
      float leftY = 0.0F * values[3] + values[4] * 0.0F + values[5];
      if (leftY < 0.0F) {
         leftY = 0.0F;
      }

      return new PointF(leftX, leftY);
   }

   /**
    * Angle of the vector from pointer 1 to pointer 0, in degrees from -180 to 180 as given by
    * atan2. A null event logs an error and yields 0.
    */
   float getAngle(MotionEvent event) {
      if (event == null) {
         Logger.e("TouchImageView", "MotionEvent is null");
         return 0.0F;
      } else {
         double dx = (double)(event.getX(0) - event.getX(1));
         double dy = (double)(event.getY(0) - event.getY(1));
         return (float)Math.toDegrees(Math.atan2(dy, dx));
      }
   }

   public void setTouchOnClk(TouchImageView.TouchClickListener listener) {
      this.clickListener = listener;
   }

   /**
    * limit becomes 90dp only when limited is true and viewHeight equals the screen height.
    * Otherwise it is 0, so the downward check uses the full view height.
    */
   public void setLimit(boolean limited) {
      int value = 0;
      if (limited) {
         if (this.viewHeight == MiscUtil.getScreenHeight()) {
            value = MiscUtil.dpToPxApp(90.0F);
         } else {
            value = 0;
         }
      }

      this.limit = value;
   }

   // True when moving from start to end would push the image too far past a view edge
   boolean exceedsDragBounds(float startX, float startY, float endX, float endY) {
      // Only the current top-left corner is tested; the start and end points just decide the drag
      // direction.
      float[] values = new float[9];
      this.transMatrix.getValues(values);
      float leftTopX = 0.0F * values[0] + values[1] * 0.0F + values[2];
      float leftTopY = 0.0F * values[3] + values[4] * 0.0F + values[5];
      float width = this.bitmapWidth;
      float rightTopX = values[0] * width + values[1] * 0.0F + values[2];
      float rightTopY = this.bitmapWidth * values[3] + 0.0F * values[4] + values[5];
      float leftBottomX = 0.0F * values[0] + this.bitmapHeight * values[1] + values[2];
      float leftBottomY = 0.0F * values[3] + this.bitmapHeight * values[4] + values[5];
      PointF leftTop = new PointF(leftTopX, leftTopY);
      PointF rightTop = new PointF(rightTopX, rightTopY);
      PointF leftBottom = new PointF(leftBottomX, leftBottomY);
      // On-screen edge lengths, so the margins follow the current scale.
      double widthLength = Math.sqrt(Math.pow((double)(leftTop.x - rightTop.x), 2.0D) + Math.pow((double)(leftTop.y - rightTop.y), 2.0D));
      double heightLength = Math.sqrt(Math.pow((double)(leftTop.x - leftBottom.x), 2.0D) + Math.pow((double)(leftTop.y - leftBottom.y), 2.0D));
      // A drag with no change on an axis sets neither direction for that axis, so that axis is not
      // checked.
      boolean movingUp;
      if (startY - endY > 0.0F) {
         movingUp = true;
      } else {
         movingUp = false;
      }

      boolean movingLeft;
      if (startX - endX > 0.0F) {
         movingLeft = true;
      } else {
         movingLeft = false;
      }

      boolean movingDown;
      if (startY - endY < 0.0F) {
         movingDown = true;
      } else {
         movingDown = false;
      }

      boolean movingRight;
      if (endX - startX > 0.0F) {
         movingRight = true;
      } else {
         movingRight = false;
      }

      boolean exceeds;
      // Up and down are checked first and return at once; a diagonal drag can be refused by either
      // axis.
      if (movingUp) {
         if ((double)leftTop.y < -heightLength * (double)this.edgeRatio) {
            exceeds = true;
            return exceeds;
         }
      }

      if (movingDown) {
         // Example: with viewHeight 1920, limit 0 and an 800px left edge, moving down is refused
         // once the top-left Y passes 1920 - 0.25*800 = 1720.
         if ((double)leftTop.y > (double)(this.viewHeight - this.limit) - (double)(1.0F - this.edgeRatio) * heightLength) {
            exceeds = true;
            return exceeds;
         }
      }

      // With a 600px top edge, moving left is refused once the top-left X is below -450, and
      // moving right once it passes viewWidth - 150.
      if (movingLeft && (double)leftTop.x < -widthLength * (double)this.edgeRatio) {
         exceeds = true;
      } else if (movingRight && (double)leftTop.x > (double)this.viewWidth - (double)(1.0F - this.edgeRatio) * widthLength) {
         exceeds = true;
      } else {
         exceeds = false;
      }

      return exceeds;
   }

   /**
    * Callbacks registered through setTouchOnClk and kept in clickListener.
    */
   public interface TouchClickListener {
      void onItemClick(int index);

      void onItemDown();
   }
}
