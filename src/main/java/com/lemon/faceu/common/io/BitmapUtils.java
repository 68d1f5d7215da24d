/*
 * Static helpers that build new ARGB_8888 bitmaps with Canvas drawing and PorterDuff blending: a
 * circular crop with optional rings laid over a background, a square assembled from four
 * triangular crops, round and path-shaped crops over a surround colour, inverted masks, ringed
 * discs, solid rectangles and dot grids. PlacementParams turns gravity flags plus offsets into the
 * top-left corner of a crop or overlay. Shapes are cut by drawing opaque white over the content
 * with MULTIPLY, which keeps what lies under the shape and clears the rest. Each helper recycles
 * the temporaries it makes and leaves its input bitmaps alone.
 */
package com.lemon.faceu.common.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BitmapUtils {

    /**
     * Gravity bits for PlacementParams, combined with |; e.g. FLAG_RIGHT | FLAG_BOTTOM anchors to
     * the bottom-right. createCornerPiece also reads LEFT, RIGHT, TOP and BOTTOM as the side a
     * piece goes on.
     */
    public static final int FLAG_LEFT = 0x1 << 0;
    public static final int FLAG_RIGHT = 0x1 << 1;
    public static final int FLAG_TOP = 0x1 << 2;
    public static final int FLAG_BOTTOM = 0x1 << 3;
    public static final int FLAG_CENTER = 0x1 << 4;
    public static final int FLAG_CENTER_HORIZONTAL = 0x1 << 5;
    public static final int FLAG_CENTER_VERTICAL = 0x1 << 6;


    /**
     * Source-retained IntDef so lint accepts only ORs of the FLAG_ constants where GravityFlag is
     * applied.
     */
    @IntDef(flag = true, value = {FLAG_LEFT, FLAG_RIGHT, FLAG_TOP, FLAG_BOTTOM, FLAG_CENTER_HORIZONTAL, FLAG_CENTER_VERTICAL, FLAG_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GravityFlag {

    }

    /**
     * Draws bottom at full size, then a disc cut from circleImage with radius avatarBorder at the
     * spot topParams picks, scaled to radius avatarRadius and placed by bottomParams, then
     * optional inner and outer ring strokes; the output has bottom's size.
     */
    public static Bitmap composeCircleAvatar(Bitmap bottom, PlacementParams bottomParams,
                                             Bitmap circleImage, int avatarRadius, int avatarBorder,
                                             PlacementParams topParams,
                                             int outBorderSize, int outerBorderColor,
                                             int innerBorderSize, int innerBorderColor) {
        int width = bottom.getWidth();
        int height = bottom.getHeight();
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A transparent surround with isTransparent false yields a 2*avatarBorder square holding
        // the disc with clear corners, so only the disc shows over bottom.
        Bitmap circleMaskBitmap = createRoundMask(circleImage, topParams,
                avatarBorder, Color.TRANSPARENT, false);

        Canvas canvas = new Canvas(canvasBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(bottom, 0, 0, paint);

        // Full badge width including both rings, so bottomParams positions the outer ring's edge;
        // e.g. radius 40, outer 4, inner 2 gives 92.
        int allBorderSize = (avatarRadius + outBorderSize + innerBorderSize) * 2;

        int x = bottomParams.computeX(width, allBorderSize);
        int y = bottomParams.computeY(height, allBorderSize);

        // The disc sits inset by both border widths inside that badge; center and middle are its
        // centre coordinates.
        int left = x + outBorderSize + innerBorderSize;
        int top = y + outBorderSize + innerBorderSize;
        int center = left + avatarRadius;
        int middle = top + avatarRadius;

        int diam = avatarRadius * 2;
        // The destination rect scales the mask from 2*avatarBorder to 2*avatarRadius pixels
        // across.
        canvas.drawBitmap(circleMaskBitmap, new Rect(0, 0, circleMaskBitmap.getWidth(),
                circleMaskBitmap.getHeight()), new Rect(left, top, left + diam, top + diam), paint);


        if (innerBorderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(innerBorderColor);
            paint.setStrokeWidth(innerBorderSize);
            // Strokes straddle their path, so a radius of avatarRadius + innerBorderSize/2 makes
            // the ring span avatarRadius to avatarRadius + innerBorderSize; with 40 and 2 it is
            // stroked at 41, covering 40 to 42.
            canvas.drawCircle(center, middle, avatarRadius + innerBorderSize / 2, paint);
        }

        if (outBorderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(outerBorderColor);
            paint.setStrokeWidth(outBorderSize);
            // The outer ring starts where the inner one ends: with 40, 2 and 4 it is stroked at
            // 44, covering 42 to 46, half the 92 badge.
            canvas.drawCircle(center, middle, avatarRadius + innerBorderSize + outBorderSize / 2, paint);
        }

        circleMaskBitmap.recycle();
        return canvasBitmap;
    }

    /********************
     * 将四张图各裁成一个三角形，分别拼在上、右、下、左四个方向上，组成一张 size x size 的图
     ********************/
    public static Bitmap composeFourCorners(Bitmap src1, PlacementParams params1,
                                            Bitmap src2, PlacementParams params2,
                                            Bitmap src3, PlacementParams params3,
                                            Bitmap src4, PlacementParams params4, int size) {
        // Every piece is a triangle with its base on one edge of the size×size square and its apex
        // at the centre, so together the four cover the square.
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // count is the save depth before any layer, so the single restoreToCount at the end pops
        // and composites all four layers pushed below.
        int count = targetCanvas.getSaveCount();
        targetCanvas.saveLayer(0, 0, size, size, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                Canvas.ALL_SAVE_FLAG);
        // Half-size offsets: the right piece is drawn at x = size/2 and the bottom piece at y =
        // size/2, while top and left start at the origin.
        int w = size / 2;
        int h = size / 2;
        // Pieces map as src1 top, src4 right, src2 bottom, src3 left, drawn in that order; each is
        // recycled right after drawing.
        Bitmap bitmap = createCornerPiece(src1, FLAG_TOP, params1, size);
        targetCanvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();

        targetCanvas.saveLayer(0, 0, size, size, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                Canvas.ALL_SAVE_FLAG);
        bitmap = createCornerPiece(src4, FLAG_RIGHT, params4, size);
        targetCanvas.drawBitmap(bitmap, w, 0, paint);
        bitmap.recycle();


        targetCanvas.saveLayer(0, 0, size, size, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                Canvas.ALL_SAVE_FLAG);
        bitmap = createCornerPiece(src2, FLAG_BOTTOM, params2, size);
        targetCanvas.drawBitmap(bitmap, 0, h, paint);
        bitmap.recycle();


        targetCanvas.saveLayer(0, 0, size, size, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                Canvas.ALL_SAVE_FLAG);
        bitmap = createCornerPiece(src3, FLAG_LEFT, params3, size);
        targetCanvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();


        targetCanvas.restoreToCount(count);

        paint.setXfermode(null);

        return target;
    }

    /**
     * radius is added to centerX and centerY, so they give the top-left of the circle's bounding
     * square, not its centre; createRoundMask passes its crop corner here.
     */
    private static Bitmap createCircle(int w, int h, int radius, int centerX, int centerY, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        canvas.drawCircle(centerX + radius, centerY + radius, radius, paint);

        return bitmap;
    }

    /**
     * Returns a w × w/2 bitmap, transparent except for an opaque triangle whose base is the top
     * edge and whose apex touches the bottom centre; e.g. w 200 gives 200×100 with the apex at
     * (100, 100).
     */
    private static Bitmap createTriangle(int w, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w / 2, w / 2);
        path.close();

        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Produces one piece for composeFourCorners: picks the piece size and a rotation that turns
     * createTriangle's downward triangle to face the square's centre from the given side, copies a
     * same-size window of src located by params, and clears everything outside the triangle.
     */
    private static Bitmap createCornerPiece(Bitmap src, int target, PlacementParams params, int size) {
        int w, h;
        int rotate, transX, transY;
        // Sides are tested as left, right, top, bottom, so a combined flag uses the first match,
        // and a value with none of them throws IllegalStateException.
        if ((target & FLAG_LEFT) == FLAG_LEFT) {
            w = size / 2;
            h = size;
            rotate = 270;
            transX = 0;
            transY = 0;
        } else if ((target & FLAG_RIGHT) == FLAG_RIGHT) {
            w = size / 2;
            h = size;
            rotate = 90;
            // Rotating about the centre of a full size×size square puts the right and bottom
            // triangles in its far half; the -size/2 shift brings them into this half-size bitmap.
            transX = -size / 2;
            transY = 0;
        } else if ((target & FLAG_TOP) == FLAG_TOP) {
            w = size;
            h = size / 2;
            rotate = 0;
            transX = 0;
            transY = 0;
        } else if ((target & FLAG_BOTTOM) == FLAG_BOTTOM) {
            w = size;
            h = size / 2;
            rotate = 180;
            transX = 0;
            transY = -size / 2;
        } else {
            throw new IllegalStateException("没有提供方位信息!");
        }

        Bitmap corner = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(corner);
        // Green shows through wherever the copied window runs past src's edges or src is
        // translucent.
        canvas.drawColor(Color.GREEN);
        // E.g. size 200, left piece (100×200) from a 300×300 src with FLAG_CENTER: x = 150 - 50 =
        // 100, y = 150 - 100 = 50, so the window is (100,50)-(200,250).
        int x = params.computeX(src.getWidth(), w);
        int y = params.computeY(src.getHeight(), h);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Equal source and destination sizes mean a 1:1 copy with no scaling.
        canvas.drawBitmap(src,
                new Rect(x, y, x + w, y + h),
                new Rect(0, 0, w, h), paint);

        // 用旋转到对应方位的白色三角形做遮罩
        Bitmap triangle = createTriangle(size, Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate, size / 2, size / 2);
        matrix.postTranslate(transX, transY);

        // MULTIPLY by opaque white leaves the window unchanged inside the triangle, and the
        // triangle bitmap's zero alpha elsewhere zeroes the piece's alpha there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(triangle, matrix, paint);

        paint.setXfermode(null);
        triangle.recycle();

        return corner;
    }


    /********************
     * @param src             -绘制区域的来源
     * @param bounderProtect  圆形以外区域的颜色
     * @param isTransparent   为 true 时保持原图尺寸，否则输出直径大小的图
     ********************/
    public static Bitmap createRoundMask(Bitmap src, PlacementParams params,
                                         int radius, int bounderProtect, boolean isTransparent) {
        // The crop square's corner comes from params; e.g. radius 50 with FLAG_CENTER on a 300×200
        // src gives x = 150 - 50 = 100, y = 100 - 50 = 50.
        int diam = radius * 2;

        int x = params.computeX(src.getWidth(), diam);
        int y = params.computeY(src.getHeight(), diam);

        Bitmap bitmap = Bitmap.createBitmap(isTransparent ? src.getWidth() : diam, isTransparent ? src.getHeight() : diam,
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);

        Rect toRect = new Rect(x, y, x + diam, y + diam);

        if (isTransparent) {
            canvas.drawBitmap(src, 0, 0, paint);
        } else {
            canvas.drawBitmap(src, toRect, new Rect(0, 0, diam, diam), paint);
        }

        // The disc sits at (x, y) in full-size mode so it covers the square params chose, and at
        // the origin otherwise, filling the diam square.
        Bitmap whiteBackground = createCircle(isTransparent ? src.getWidth() : diam, isTransparent ? src.getHeight() : diam, radius,
                isTransparent ? x : 0, isTransparent ? y : 0, Color.WHITE);

        PorterDuffXfermode pdfmXferModeMuti = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        paint.setXfermode(pdfmXferModeMuti);
        // After this MULTIPLY only pixels inside the disc keep any alpha.
        canvas.drawBitmap(whiteBackground, 0, 0, paint);

        paint.setXfermode(null);

        Bitmap resultMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultMask);
        // The inverted mask is bounderProtect with the disc cut out; drawing it first and the
        // cropped disc on top gives bounderProtect outside and src inside, or a clear outside when
        // bounderProtect is transparent.
        Bitmap invertMask = createInvertedMask(whiteBackground, bounderProtect);

        canvas.drawBitmap(invertMask, 0, 0, paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        whiteBackground.recycle();
        invertMask.recycle();
        bitmap.recycle();

        return resultMask;
    }

    /**
     * Fills with surround, then DST_OUT erases it in proportion to srcMask's alpha, leaving
     * surround where srcMask is clear and nothing where it is opaque.
     */
    public static Bitmap createInvertedMask(Bitmap srcMask, int surround) {
        Bitmap canvasBitmap = Bitmap.createBitmap(srcMask.getWidth(), srcMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawColor(surround);
        PorterDuffXfermode pdfmXferModeDstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(pdfmXferModeDstOut);

        canvas.drawBitmap(srcMask, 0, 0, paint);

        return canvasBitmap;
    }


    public static Bitmap createRingCircle(int radius, int surround, int fill, int margin,
                                          int outRingBorder, int outerBorderColor,
                                          int innerRingBorder, int innerBorderColor) {
        // Square big enough for disc, both rings and margin on every side; e.g. radius 30, rings 2
        // and 3, margin 5 give 80, centred at 40.
        int size = (radius + innerRingBorder + outRingBorder + margin) * 2;
        Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(canvasBitmap);

        // surround covers the square first; the fill disc and rings draw over it, the rings using
        // the same straddled-stroke radii as composeCircleAvatar.
        canvas.drawColor(surround);
        paint.setColor(fill);
        int middle = size / 2;
        canvas.drawCircle(middle, middle, radius, paint);

        if (innerRingBorder > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(innerBorderColor);
            paint.setStrokeWidth(innerRingBorder);
            canvas.drawCircle(middle, middle, radius + innerRingBorder / 2, paint);
        }

        if (outRingBorder > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(outerBorderColor);
            paint.setStrokeWidth(outRingBorder);
            canvas.drawCircle(middle, middle, radius + innerRingBorder + outRingBorder / 2, paint);
        }

        return canvasBitmap;
    }


    public static Bitmap createSolidRect(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

    //生产一个点阵格子纹理
    public static Bitmap createDotGrid(int xDots, int yDots, int canvasWidth, int canvasHeight, int dotColor) {
        // The canvas is split into xDots × yDots cells, each getting a dot at its centre with
        // radius half the smaller cell side. E.g. 400×200 with 4 by 2 dots: 100×100 cells, radius
        // 50, centres (50,50), (150,50) up to (350,150). Zero dots divide by zero and throw
        // ArithmeticException; pixels left over by integer division stay empty at the right and
        // bottom.
        int rangeX = canvasWidth / xDots;
        int rangeY = canvasHeight / yDots;
        int size = Math.min(rangeX, rangeY) / 2;
        int dx = canvasWidth / (xDots * 2);
        int dy = canvasHeight / (yDots * 2);

        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(dotColor);
        for (int p = 0, i = 0; i < yDots; p += rangeY, i++) {
            for (int q = 0, j = 0; j < xDots; q += rangeX, j++) {
                canvas.drawCircle(q + dx, p + dy, size, paint);
            }
        }
        return bitmap;
    }

    /**
     * With an opaque surround, XOR-drawing the white dots clears both where they overlap, punching
     * transparent holes through the surround in the dot pattern.
     */
    public static Bitmap createMaskedDotGrid(int xDots, int yDots, int canvasWidth, int canvasHeight, int surround) {
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);

        Bitmap bg = createSolidRect(canvasWidth, canvasHeight, surround);
        canvas.drawBitmap(bg, 0, 0, paint);
        bg.recycle();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        Bitmap grid = createDotGrid(xDots, yDots, canvasWidth, canvasHeight, Color.WHITE);
        canvas.drawBitmap(grid, 0, 0, paint);
        grid.recycle();

        return bitmap;
    }

    /**
     * Keeps only what path covers: src is laid over surround, multiplied by a white fill of path
     * so the outside goes clear, then drawn over a fresh surround fill so the outside shows
     * surround. Path coordinates are taken in the output bitmap's space.
     */
    public static Bitmap clipToPath(Path path, Bitmap src, int r, int surround, boolean isTransparent) {
        int diam = r * 2;

        Bitmap temp = Bitmap.createBitmap(isTransparent ? src.getWidth() : diam,
                isTransparent ? src.getHeight() : diam, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(temp);

        canvas.drawColor(surround);
        // In non-transparent mode the source rect is also (0, 0, 2r, 2r), so the top-left 2r
        // square of src is copied 1:1.
        Rect toRect = new Rect(0, 0, 0 + diam, 0 + diam);

        if (isTransparent) {
            canvas.drawBitmap(src, 0, 0, paint);
        } else {
            canvas.drawBitmap(src, toRect, new Rect(0, 0, diam, diam), paint);
        }

        Bitmap whiteBackground = createPathMask(isTransparent ? src.getWidth() : diam, isTransparent ? src.getHeight() : diam, r, 0, 0, Color.WHITE, path);

        PorterDuffXfermode pdfmXferModeMuti = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        paint.setXfermode(pdfmXferModeMuti);
        canvas.drawBitmap(whiteBackground, 0, 0, paint);

        paint.setXfermode(null);
        whiteBackground.recycle();


        Bitmap canvasBitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        canvas.drawColor(surround);

        canvas.drawBitmap(temp, 0, 0, paint);
        temp.recycle();
        return canvasBitmap;

    }

    /**
     * Fills path with color on a transparent w×h bitmap, using path exactly as given.
     */
    private static Bitmap createPathMask(int w, int h, int radius, int centerX, int centerY, int color, Path path) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        canvas.drawPath(path, paint);

        return bitmap;
    }

    /**
     * Places a child rectangle inside a parent: gravity bits choose the anchor and the offsets
     * shift it; the only constructor sets all three values.
     */
    public static class PlacementParams {
        private int offsetX;
        private int offsetY;
        @GravityFlag
        private int gravity = FLAG_LEFT | FLAG_TOP;

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(@GravityFlag int gravity) {
            this.gravity = gravity;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public PlacementParams(int x, int y, @GravityFlag int gravity) {
            this.gravity = gravity;
            this.offsetX = x;
            this.offsetY = y;
        }

        /**
         * x starts as offsetX, measured from the left; a centre flag replaces it with a centred x
         * shifted by offsetX, and FLAG_RIGHT, checked last, wins with offsetX measured inward from
         * the right. E.g. width 300, child 100, offset 10: left 10, centred 110, right 190.
         * Nothing clamps, so a child wider than the parent can give a negative x.
         */
        public int computeX(int witdh, int childWidth) {
            int x = offsetX;
            if ((gravity & FLAG_CENTER) == FLAG_CENTER || (gravity & FLAG_CENTER_HORIZONTAL) == FLAG_CENTER_HORIZONTAL)
                x = witdh / 2 + offsetX - (childWidth / 2);
            if ((gravity & FLAG_RIGHT) == FLAG_RIGHT) {
                x = (witdh - offsetX - childWidth);
            }

            return x;
        }

        /**
         * Same rules vertically: FLAG_BOTTOM overrides the centre flags and measures offsetY up
         * from the bottom edge.
         */
        public int computeY(int height, int childheight) {
            int y = offsetY;
            if ((gravity & FLAG_CENTER) == FLAG_CENTER || (gravity & FLAG_CENTER_VERTICAL) == FLAG_CENTER_VERTICAL)
                y = height / 2 + offsetY - (childheight / 2);
            if ((gravity & FLAG_BOTTOM) == FLAG_BOTTOM) {
                y = (height - offsetY - childheight);
            }

            return y;
        }

        public boolean isRight() {
            return (gravity & FLAG_RIGHT) == FLAG_RIGHT;
        }

        public boolean isLeft() {
            return (gravity & FLAG_LEFT) == FLAG_LEFT;
        }

        public boolean isBottom() {
            return (gravity & FLAG_BOTTOM) == FLAG_BOTTOM;
        }

        public boolean isTop() {
            return (gravity & FLAG_TOP) == FLAG_TOP;
        }

        public boolean isCenter() {
            return (gravity & FLAG_CENTER) == FLAG_CENTER;
        }

        public boolean isCenterHorizontal() {
            return (gravity & FLAG_CENTER_HORIZONTAL) == FLAG_CENTER_HORIZONTAL;
        }

        public boolean isCenterVertical() {
            return (gravity & FLAG_CENTER_VERTICAL) == FLAG_CENTER_VERTICAL;
        }

        /**
         * True only when every bit of flag is set, so hasFlag(FLAG_LEFT | FLAG_TOP) needs both.
         */
        public boolean hasFlag(@GravityFlag int flag) {
            return (gravity & flag) == flag;
        }
    }
}
