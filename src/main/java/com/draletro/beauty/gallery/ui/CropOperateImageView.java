/*
 * Shows a bitmap through its own Matrix and, in crop mode, lets the user move and pinch it behind
 * a crop window. mBitmapClipType picks the mode: by default onDraw builds a fit-centre matrix
 * whenever the view size changes; in MODE_HOLLOW_CLIP setBitmap scales the bitmap to cover the
 * view and touch gestures edit the matrix. A gesture stores the down point and a copy of the
 * matrix, and each move rebuilds from that copy plus the total finger delta, clamped so the mapped
 * bitmap keeps covering hollowRect. Clip type must be set before setBitmap, and setHollowRect
 * before any move in crop mode. getRotation, getScale and getCentrePoint read the matrix back out.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态设置bitmap，用于图片裁剪
 */

public class CropOperateImageView extends ImageView {
    static final String TAG = "EmojiTouchView";

    /**
     * Bitmap size is cached for the geometry helpers, which use it as the unmapped corners.
     */
    Bitmap bitmap;
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    /**
     * Size the fit-centre matrix was last built for; setBitmap zeroes viewWidth to force a rebuild
     * on the next draw.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Maps bitmap pixels to view pixels; used both for drawing and for every hit test and
     * readback.
     */
    Matrix bitmapMatrix = new Matrix();
    /**
     * Snapshot taken at each finger down; moves rebuild from it.
     */
    Matrix savedMatrix = new Matrix();  // 用于恢复前一次的matrix

    static final int NONE = 0;
    static final int MODE_HOLLOW_CLIP = 1;
    static final int MODE_FREE_DRAG = 2;
    /**
     * Reuses the clip-type constants: MODE_HOLLOW_CLIP here means a one-finger drag,
     * MODE_FREE_DRAG a two-finger pinch.
     */
    int touchMode = NONE;

    float downX = 0;
    float downY = 0;
    /**
     * Finger spacing when the second finger went down; each move scales by new spacing over this.
     */
    float oldDistance = 1f;
    float oldRotation = 0;
    /**
     * Value 1 selects crop mode; any other value draws fit-centre.
     */
    int mBitmapClipType = 0;

    public CropOperateImageView(Context context) {
        super(context);
    }

    public CropOperateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropOperateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In crop mode the cover scale is set here if the view is measured; in fit mode onDraw builds
     * the matrix.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        viewWidth = 0;
        this.setLayerType(View.LAYER_TYPE_NONE, null);
        initBitmapRect(bitmapWidth, bitmapHeight);
        fitBitmapToView();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmapClipType == MODE_HOLLOW_CLIP) {
            drawClipped(canvas);
        } else {
            drawFitCenter(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bHandled = true;
        // Masking strips the pointer-index bits so POINTER_DOWN and POINTER_UP match for any
        // finger.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                bHandled = onTouchDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                bHandled = onPointerDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; later moves do nothing until a new down.
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                bHandled = handleMove(ev);
                break;
            default:
                break;
        }

        // A false result on down (touch outside the bitmap) stops the view receiving the rest of
        // that gesture.
        return bHandled;
    }

    boolean handleMove(MotionEvent ev) {
        if (MODE_HOLLOW_CLIP == mBitmapClipType) {
            return handleHollowMove(ev);
        }

        if (touchMode == MODE_FREE_DRAG) {
            // Rebuilding from the snapshot makes deltas total, not incremental: moves of 30 then
            // 50 px translate by 50, not 80.
            bitmapMatrix.set(savedMatrix);
            float newDistance = spacing(ev);
            float scale = (newDistance / oldDistance);

            bitmapMatrix.postTranslate(ev.getX(0) - downX, ev.getY(0) - downY);
            // Scales about the first finger's current point; spacing 200 then 300 gives 1.5.
            bitmapMatrix.postScale(scale, scale, ev.getX(0), ev.getY(0));

            invalidate();
        } else if (touchMode == MODE_HOLLOW_CLIP) {
            bitmapMatrix.set(savedMatrix);
            float translateX = ev.getX() - downX;
            float translateY = ev.getY() - downY;
            bitmapMatrix.postTranslate(translateX, translateY);
            invalidate();
        }

        return true;
    }

    boolean onPointerDown(MotionEvent ev) {
        // Re-bases the gesture on pointer 0 and the current matrix so a pinch continues from
        // wherever the drag left off.
        touchMode = MODE_FREE_DRAG;
        downX = ev.getX(0);
        downY = ev.getY(0);
        oldDistance = spacing(ev);
        oldRotation = angleBetween(ev);
        savedMatrix.set(bitmapMatrix);

        return true;
    }

    boolean onTouchDown(MotionEvent ev) {
        touchMode = MODE_HOLLOW_CLIP;

        downX = ev.getX();
        downY = ev.getY();
        savedMatrix.set(bitmapMatrix);

        // Accepts the touch only inside the bitmap's mapped outline grown by a margin.
        return containsPoint(ev.getX(), ev.getY());
    }

    /**
     * Maps corners (0,0) and (bitmapWidth,0) using only the affine entries and returns the top
     * edge's angle in degrees in [0,360). Unrotated: the reversed edge (-w,0) gives atan2 180,
     * plus 180 is 360, modulo 360 is 0.
     */
    @Override
    public float getRotation() {
        float[] mapedPoints = new float[9];
        bitmapMatrix.getValues(mapedPoints);
        float x11 = mapedPoints[0] * 0 + mapedPoints[1] * 0 + mapedPoints[2];
        float y11 = mapedPoints[3] * 0 + mapedPoints[4] * 0 + mapedPoints[5];
        float x21 = mapedPoints[0] * bitmapWidth + mapedPoints[1] * 0 + mapedPoints[2];
        float y21 = mapedPoints[3] * bitmapWidth + mapedPoints[4] * 0 + mapedPoints[5];

        double reverselx = x11 - x21;
        double reversely = y11 - y21;
        double rotation = Math.toDegrees(Math.atan2(reversely, reverselx));

        return ((float) rotation + 180) % 360;
    }
    /**
     * Mapped top-edge length over bitmap width: a 1000 px wide bitmap whose top edge maps to 500
     * px gives 0.5.
     */
    public float getScale() {
        float[] mapedPoints = new float[9];
        bitmapMatrix.getValues(mapedPoints);
        float x11 = mapedPoints[0] * 0 + mapedPoints[1] * 0 + mapedPoints[2];
        float y11 = mapedPoints[3] * 0 + mapedPoints[4] * 0 + mapedPoints[5];
        float x21 = mapedPoints[0] * bitmapWidth + mapedPoints[1] * 0 + mapedPoints[2];
        float y21 = mapedPoints[3] * bitmapWidth + mapedPoints[4] * 0 + mapedPoints[5];

        float deltX = x11 - x21;
        float deltY = y11 - y21;

        float reverse = (float) Math.sqrt(deltX * deltX + deltY * deltY);

        return reverse / bitmapWidth;
    }

    boolean containsPoint(float x, float y) {
        // 50 dp of slack so touches just outside the bitmap still start a gesture.
        float extraHalfLen = MiscUtil.dpToPxApp(50.0f);

        //映射之后的四个点 p1, p2, p3, p4
        float[] mapedPoints = new float[9];
        bitmapMatrix.getValues(mapedPoints);
        // Mapped corners: (0,0), (bitmapWidth,0) and (0,bitmapHeight).
        float x11 = mapedPoints[0] * 0 + mapedPoints[1] * 0 + mapedPoints[2];
        float y11 = mapedPoints[3] * 0 + mapedPoints[4] * 0 + mapedPoints[5];
        float x21 = mapedPoints[0] * bitmapWidth + mapedPoints[1] * 0 + mapedPoints[2];
        float y21 = mapedPoints[3] * bitmapWidth + mapedPoints[4] * 0 + mapedPoints[5];
        float x12 = mapedPoints[0] * 0 + mapedPoints[1] * bitmapHeight + mapedPoints[2];
        float y12 = mapedPoints[3] * 0 + mapedPoints[4] * bitmapHeight + mapedPoints[5];
        float deltX = x11 - x21;
        float deltY = y11 - y21;
        float widthDist = (float) Math.sqrt(deltX * deltX + deltY * deltY);
        deltX = x11 - x12;
        deltY = y11 - y12;
        float heightDist = (float) Math.sqrt(deltX * deltX + deltY * deltY);
        // Each factor lengthens a mapped side by extraHalfLen: a 400 px side with 100 px slack
        // gives 1.25, i.e. 500 px, 50 px more at each end since the scale is about the centre. The
        // scale is along view axes, not along rotated edges.
        float widthScale = (extraHalfLen + widthDist) / widthDist;
        float heightScale = (extraHalfLen + heightDist) / heightDist;
        Matrix newDispMatrix = new Matrix();
        newDispMatrix.set(bitmapMatrix);
        newDispMatrix.postScale(widthScale, heightScale, getCentrePoint().x, getCentrePoint().y);

        float[] newMapedPoints = new float[9];
        newDispMatrix.getValues(newMapedPoints);
        float x1 = newMapedPoints[0] * 0 + newMapedPoints[1] * 0 + newMapedPoints[2];
        float y1 = newMapedPoints[3] * 0 + newMapedPoints[4] * 0 + newMapedPoints[5];
        float x2 = newMapedPoints[0] * bitmapWidth + newMapedPoints[1] * 0 + newMapedPoints[2];
        float y2 = newMapedPoints[3] * bitmapWidth + newMapedPoints[4] * 0 + newMapedPoints[5];
        float x3 = newMapedPoints[0] * 0 + newMapedPoints[1] * bitmapHeight + newMapedPoints[2];
        float y3 = newMapedPoints[3] * 0 + newMapedPoints[4] * bitmapHeight + newMapedPoints[5];
        float x4 = newMapedPoints[0] * bitmapWidth + newMapedPoints[1] * bitmapHeight + newMapedPoints[2];
        float y4 = newMapedPoints[3] * bitmapWidth + newMapedPoints[4] * bitmapHeight + newMapedPoints[5];

        // 判断是否在四边形内
        boolean bResult = false;
        Point point = new Point();
        point.set((int) x, (int) y);
        List<Point> polygons = new ArrayList<>();
        Point point1 = new Point();
        point1.set((int) x1, (int) y1);
        Point point2 = new Point();
        point2.set((int) x2, (int) y2);
        Point point3 = new Point();
        point3.set((int) x3, (int) y3);
        Point point4 = new Point();
        point4.set((int) x4, (int) y4);
        // Ordered p1, p2, p4, p3 so the edges walk the perimeter instead of crossing the diagonal.
        polygons.add(point1);
        polygons.add(point2);
        polygons.add(point4);
        polygons.add(point3);

        // 交点个数
        int uiPointSum = 0;

        // Ray casting: counts edges crossed by a horizontal ray from the point to the right; an
        // odd count means inside.
        for (int ui = 0; ui < polygons.size(); ui++) {
            Point startPoint = polygons.get(ui);
            Point endPoint = polygons.get((ui + 1) % 4);

            // Horizontal edges never cross a horizontal ray and would divide by zero below.
            if (startPoint.y == endPoint.y) {
                continue;
            }

            if (point.y < Math.min(startPoint.y, endPoint.y)) {
                continue;
            }

            // The half-open y range counts a vertex shared by two edges once, not twice.
            if (point.y >= Math.max(startPoint.y, endPoint.y)) {
                continue;
            }

            // x where the edge meets the point's y, by linear interpolation along the edge.
            double sumX = (point.y - (double) startPoint.y) * (double) (endPoint.x - startPoint.x) / (double) (endPoint.y - startPoint.y) + startPoint.x;

            if (sumX > point.x) {
                uiPointSum++;
            }
        }

        // For a point inside an axis-aligned square only the right edge lies to its right, giving
        // 1 and true.
        bResult = uiPointSum % 2 == 1;

        return bResult;
    }

    /**
     * Reads pointers 0 and 1, so only valid while two fingers are down.
     */
    float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the mapped diagonal from (0,0) to (bitmapWidth,bitmapHeight).
     */
    public PointF getCentrePoint() {
        float[] mapedPoints = new float[9];
        bitmapMatrix.getValues(mapedPoints);
        float x11 = mapedPoints[0] * 0 + mapedPoints[1] * 0 + mapedPoints[2];
        float y11 = mapedPoints[3] * 0 + mapedPoints[4] * 0 + mapedPoints[5];
        float x22 = mapedPoints[0] * bitmapWidth + mapedPoints[1] * bitmapHeight + mapedPoints[2];
        float y22 = mapedPoints[3] * bitmapWidth + mapedPoints[4] * bitmapHeight + mapedPoints[5];
        PointF ret = new PointF((x11 + x22) / 2, (y11 + y22) / 2);

        return ret;
    }

    float angleBetween(MotionEvent event) {
        if (event == null) {
            Logger.e(TAG, "MotionEvent is null");
            return 0;
        }
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns the live field, so changes by the caller alter what is drawn.
     */
    public Matrix getBitmapScaleMatrix() {
        return bitmapMatrix;
    }

    /**
     * Read by setBitmap and onDraw; call before setBitmap for the cover scale to apply.
     */
    public void setBitmapClipType(int type) {
        // 默认为fitCenter 不裁剪
        mBitmapClipType = type;
    }

    /**
     * 裁剪模式下将matrix缩放到铺满视图
     */
    private void fitBitmapToView() {
        Logger.e(TAG, "mBitmapClipType: " + mBitmapClipType);
        if (mBitmapClipType == MODE_HOLLOW_CLIP) {
            int curViewWidth = getWidth();
            int curViewHeight = getHeight();
            Logger.e(TAG, "viewWidth: " + curViewWidth + "  viewHeight: " + curViewHeight);
            // Before layout the size is 0 and no scale is set.
            if (curViewWidth == 0 || curViewHeight == 0) return;

            float scaleX = curViewWidth * 1.0f / bitmapWidth;
            float scaleY = curViewHeight * 1.0f / bitmapHeight;
            // Larger ratio so both sides cover the view: view 1080x1080 and bitmap 2000x1000 give
            // 0.54 and 1.08, so 1.08 and a 2160x1080 image. No translation, so overflow extends
            // right and down from the top-left.
            float scale = Math.max(scaleX, scaleY);
            Logger.e(TAG, "scaleX: " + scaleX + "  scaleY: " + scaleY + "   scale: " + scale);
            bitmapMatrix.setScale(scale, scale);
        }
    }

    // 默认为fitCenter
    private void drawFitCenter(Canvas canvas) {
        // Rebuilt only when the size changed or setBitmap zeroed viewWidth.
        if (bitmap != null && (viewWidth != getWidth() || viewHeight != getHeight())) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            int drawWidth = viewWidth;
            int drawHeight = viewHeight;
            // Compares aspect ratios by cross-multiplying: view 1080x1920 and bitmap 1000x500 give
            // 1,920,000 > 540,000, so height becomes 500*1080/1000 = 540.
            if (drawHeight * bitmapWidth > drawWidth * bitmapHeight) {
                drawHeight = (bitmapHeight * drawWidth / bitmapWidth);
            } else {
                drawWidth = (bitmapWidth * drawHeight / bitmapHeight);
            }

            bitmapMatrix.reset();
            float scaleW = drawWidth * 1.0f / bitmapWidth;
            float scaleH = drawHeight * 1.0f / bitmapHeight;
            bitmapMatrix.postScale(scaleW, scaleH);
            // Integer halves centre the image; in the example above the offset is (0, 690).
            bitmapMatrix.postTranslate((viewWidth - drawWidth) / 2, (viewHeight - drawHeight) / 2);
        }

        canvas.save();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapMatrix, null);
        }
        canvas.restore();
    }

    private void drawClipped(Canvas canvas) {
        canvas.save();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapMatrix, null);
        }
        canvas.restore();
    }


    /**
     * ***************************************裁剪相关****************************************
     */
    RectF bitmapRect;
    /**
     * View coordinates; the mapped bitmap must keep containing it.
     */
    RectF hollowRect;          //裁剪使用中的镂空区域

    /**
     * Candidate matrix for a pinch, tested before being accepted.
     */
    Matrix scaleMatrix = new Matrix();          //用于保存比较的matrix
    /**
     * Matrix after the clamped translation but before scaling; the fallback when a scale is
     * rejected.
     */
    Matrix validMatrix = new Matrix();          //最后合理的matrix
    RectF scratchRect = new RectF();
    RectF mappedRect = new RectF();

    public void setHollowRect(RectF rect) {
        this.hollowRect = rect;
    }

    /**
     * Same gestures as handleMove, but translation is clamped to the crop window and a pinch is
     * applied only if the bitmap still covers it.
     */
    private boolean handleHollowMove(MotionEvent event){
        if (MODE_HOLLOW_CLIP != mBitmapClipType){
            return false;
        }
        if (touchMode == MODE_FREE_DRAG) {
            float newDistance = spacing(event);
            float scalePivotX = event.getX(0);
            float scalePivotY = event.getY(0);
            float scale = (newDistance / oldDistance);

            bitmapMatrix.set(savedMatrix);
            float translateX = event.getX() - downX;
            float translateY = event.getY() - downY;
            // The matrix was just reset to the snapshot, so clamping measures against the bitmap's
            // position at gesture start.
            float clampedTranslateX = clampX(translateX);
            float clampedTranslateY = clampY(translateY);
            bitmapMatrix.postTranslate(clampedTranslateX, clampedTranslateY);
            validMatrix.set(bitmapMatrix);

            // Rejected scales fall back to validMatrix, keeping this move's translation.
            applyScale(scale, scalePivotX, scalePivotY);
            invalidate();

        } else if (touchMode == MODE_HOLLOW_CLIP) {
            bitmapMatrix.set(savedMatrix);
            float translateX = event.getX() - downX;
            float translateY = event.getY() - downY;

            float clampedTranslateX = clampX(translateX);
            float clampedTranslateY = clampY(translateY);
            bitmapMatrix.postTranslate(clampedTranslateX, clampedTranslateY);
            invalidate();
        }

        return true;
    }

    private void initBitmapRect(int bitmapWidth,int bitmapHeight){
        bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
    }

    /**
     * Moving right (x > 0) may not pull the mapped left edge past the window's left; moving left
     * may not pull the right edge inside the window's right. Example: mapped left -100, window
     * left 0, x = 150 is cut to 100.
     */
    private float clampX(float x) {
        updateMappedRect();

        float hollowLeft = hollowRect.left;
        float hollowRight = hollowRect.right;
        float mappedLeft = mappedRect.left;
        float mappedRight = mappedRect.right;
        if (x > 0) {
            if (x + mappedLeft > hollowLeft) {
                x = hollowLeft - mappedLeft;
            }
        } else {
            if (x + mappedRight < hollowRight) {
                x = hollowRight - mappedRight;
            }
        }
        return x;
    }

    /**
     * Same rule as clampX on the vertical axis.
     */
    private float clampY(float y) {
        updateMappedRect();

        float hollowTop = hollowRect.top;
        float hollowBottom = hollowRect.bottom;
        float mappedTop = mappedRect.top;
        float mappedBottom = mappedRect.bottom;
        if (y > 0) {
            if (y + mappedTop > hollowTop) {
                y = hollowTop - mappedTop;
            }
        } else {
            if (y + mappedBottom < hollowBottom) {
                y = hollowBottom - mappedBottom;
            }
        }
        return y;
    }

    /**
     * Overwrites mappedRect with the candidate's bounds before the contains test.
     */
    private void applyScale(float scale,float scalePivotX,float scalePivotY){
            scaleMatrix.set(bitmapMatrix);
            scaleMatrix.postScale(scale, scale, scalePivotX, scalePivotY);
            scaleMatrix.mapRect(mappedRect, bitmapRect);

        Logger.e(TAG, "scale: " + scale + "   mBitmapMapRect.contains(mHollowRect): " + mappedRect.contains(hollowRect));
            // Only a scale that keeps the window covered is kept.
            if (mappedRect.contains(hollowRect)) {
                bitmapMatrix.set(scaleMatrix);
            } else {
                bitmapMatrix.set(validMatrix);
            }
    }

    /**
     * Axis-aligned bounds of the bitmap under the current matrix, read by clampX and clampY.
     */
    private void updateMappedRect(){
        bitmapMatrix.mapRect(mappedRect, bitmapRect);
    }
}
