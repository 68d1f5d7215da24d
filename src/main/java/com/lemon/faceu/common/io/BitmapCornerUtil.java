/*
 * Produces a copy of a bitmap with rounded corners, where a bit mask chooses which of the four
 * corners are rounded. It first paints an opaque rounded-rectangle mask, then fills square patches
 * over the corners that must stay sharp. Finally it draws the source with SRC_IN, so only pixels
 * under the mask survive and everything outside it stays transparent.
 */
package com.lemon.faceu.common.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapCornerUtil {
   /**
    * Corner flags are single bits so they combine with OR; the group constants below are such
    * combinations.
    */
   public static final int CORNER_NONE         = 0;
   public static final int CORNER_TOP_LEFT     = 1;
   public static final int CORNER_TOP_RIGHT   = 2;
   public static final int CORNER_BOTTOM_LEFT = 4;
   public static final int CORNER_BOTTOM_RIGHT = 8;
   public static final int CORNER_ALL         = CORNER_TOP_LEFT | CORNER_TOP_RIGHT |
                                                CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
   public static final int CORNER_TOP         = CORNER_TOP_LEFT | CORNER_TOP_RIGHT;
   public static final int CORNER_BOTTOM      = CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
   public static final int CORNER_LEFT        = CORNER_TOP_LEFT | CORNER_BOTTOM_LEFT;
   public static final int CORNER_RIGHT       = CORNER_TOP_RIGHT | CORNER_BOTTOM_RIGHT;

   public static Bitmap roundCorners(Bitmap bitmap, int radius, int cornerFlags) {
       try {
           int width = bitmap.getWidth();
           int height = bitmap.getHeight();

           Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
           Canvas canvas = new Canvas(roundedBitmap);

           canvas.drawARGB(0, 0, 0, 0);
           final Paint paint = new Paint();
           paint.setAntiAlias(true);
           paint.setColor(0xFF000000);


           RectF rectF = new RectF(0, 0, width, height);
           canvas.drawRoundRect(rectF, radius, radius, paint);

           // Inverts the requested flags within the four corner bits to find the corners that stay
           // square. For example, CORNER_TOP is 3, and ~3 & 15 gives 12, so both bottom corners
           // are filled back in.
           int cornersFlagsNeedProcess = ~cornerFlags & CORNER_ALL;
           if ((cornersFlagsNeedProcess & CORNER_TOP_LEFT) != 0) {
               // Each patch is a radius-by-radius square at its corner, which covers the
               // quarter-circle that the rounded rectangle cut away there.
               drawTopLeftMask(canvas, paint, radius, width, height);
           }
           if ((cornersFlagsNeedProcess & CORNER_TOP_RIGHT) != 0) {
               drawTopRightMask(canvas, paint, radius, width, height);
           }
           if ((cornersFlagsNeedProcess & CORNER_BOTTOM_LEFT) != 0) {
               drawBottomLeftMask(canvas, paint, radius, width, height);
           }
           if ((cornersFlagsNeedProcess & CORNER_BOTTOM_RIGHT) != 0) {
               drawBottomRightMask(canvas, paint, radius, width, height);
           }
           // Set only after the mask is drawn. SRC_IN keeps source pixels only where the mask
           // already has alpha, so drawing the mask with this mode would erase it instead.
           paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

           Rect src = new Rect(0, 0, width, height);
           canvas.drawBitmap(bitmap, src, src, paint);
           return roundedBitmap;
       }  catch (Exception e) {
           // Any exception while drawing, including a null input, returns the input unchanged.
           // Callers therefore cannot tell whether rounding actually happened.
           return bitmap;
       }
   }

   private static void drawTopLeftMask(Canvas canvas, Paint paint, int radius, int width, int height) {
       canvas.drawRect(new Rect(0, 0, radius, radius), paint);
   }

   private static void drawTopRightMask(Canvas canvas, Paint paint, int radius, int width, int height) {
       canvas.drawRect(new Rect(width - radius, 0, width, radius), paint);
   }

   private static void drawBottomLeftMask(Canvas canvas, Paint paint, int radius, int width, int height) {
       canvas.drawRect(new Rect(0, height - radius, radius, height), paint);
   }

   private static void drawBottomRightMask(Canvas canvas, Paint paint, int radius, int width, int height) {
       canvas.drawRect(new Rect(width - radius, height - radius, width, height), paint);
   }
}
