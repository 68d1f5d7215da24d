/*
 * Draws its bitmap through drawMatrix and adds pinch zoom, stepped zoom on double tap and drag
 * panning. setBitmap and reset compute the first fit scale, which also becomes minScale. onDraw
 * retries a deferred reset and then applies the matrix. onTouch passes each event to the tap
 * detector, then to the scale detector (which calls onScale), then handles panning itself. After
 * each change centerImage or clampEdges moves the image back into place, and a double tap runs
 * ZoomAnimator frames every 16 ms until the target scale is reached.
 */
package com.draletro.beauty.gallery.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import com.lemon.faceu.sdk.utils.Logger;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private static final String TAG = "g";
    /**
     * Upper bound for pinch zoom. Double tap targets are scaled by minScale when it is above 1, so
     * they can go past this value.
     */
    public static final float MAX_SCALE = 4.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    /**
     * Set by reset to the first fit scale; it is the lower bound for pinching and the scale a
     * double tap returns to.
     */
    private float minScale = 1.f;
    private View.OnClickListener clickListener;
    /**
     * Reused buffer, so getScale allocates nothing on each call.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Set when reset ran before the bitmap or view size was known; onDraw then calls reset again.
     */
    private boolean needsReset;
    protected Bitmap bitmap;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector = null;
    private final Matrix drawMatrix = new Matrix();
    /**
     * When the pointer count changes, the reference point is reset, so the jump in the centroid is
     * not taken as a drag.
     */
    private int lastPointerCount;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private boolean canScrollVertical = true;
    private boolean canScrollHorizontal = true;
    /**
     * True while a ZoomAnimator runs; double taps are ignored until it ends.
     */
    private boolean animating;
    private static final int ZOOM_FRAME_DELAY_MS = 16;

    /**
     * Scales by 7% per frame around (x, y) until the target is passed, then applies one correcting
     * scale so it lands exactly on target. Going from 1.0 to 2.0 takes 11 frames (1.07^10≈1.967,
     * 1.07^11≈2.105), then a final factor of 2/2.105.
     */
    private class ZoomAnimator implements Runnable {
        static final float ZOOM_IN_FACTOR = 1.07f;
        static final float ZOOM_OUT_FACTOR = 0.93f;

        private float x;
        private float y;
        private float targetScale;
        private float stepFactor;

        public ZoomAnimator(float targetScale, float x, float y) {
            this.targetScale = targetScale;
            this.x = x;
            this.y = y;

            // The direction is fixed once, at construction; when the current scale equals the
            // target it zooms out.
            if (getScale() < this.targetScale) {
                stepFactor = ZOOM_IN_FACTOR;
            } else {
                stepFactor = ZOOM_OUT_FACTOR;
            }
        }

        @Override
        public void run() {
            drawMatrix.postScale(stepFactor, stepFactor, x, y);
            centerImage();
            float scale = getScale();

            if (((stepFactor > 1) && (scale < targetScale )) || ((stepFactor < 1) && (targetScale < scale ))) {
                postDelayed(this, ZOOM_FRAME_DELAY_MS);
            } else {
                // Ratio that removes the overshoot of the last step, so the final scale equals
                // targetScale.
                float post2TargetScale = targetScale/scale;
                drawMatrix.postScale(post2TargetScale, post2TargetScale, x, y);
                centerImage();
                animating = false;
            }

            invalidate();
        }
    }


    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // MATRIX scale type makes the drawable's placement follow setImageMatrix, which onDraw
        // feeds from drawMatrix.
        super.setScaleType(ScaleType.MATRIX);

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the tap is confirmed as single, so a double tap never also
                // counts as a click.
                if (ZoomImageView.this.clickListener != null) {
                    ZoomImageView.this.clickListener.onClick(ZoomImageView.this);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (animating) {
                    return true;
                }

                float x = e.getX();
                float y = e.getY();
                Logger.d(TAG, getScale() + " , " + minScale);
                float targetZoom = DOUBLE_TAP_SCALE;
                float targetMax = MAX_SCALE;
                // When the first fit enlarged the image, both steps grow with it: with minScale
                // 1.5 the targets become 3 and 6.
                if (minScale > 1f) {
                    targetZoom *= minScale;
                    targetMax *= minScale;
                }

                // Cycles the zoom: below the first step it goes to that step, from there up to the
                // max it goes to the max, and at or above the max it goes back to minScale.
                if (getScale() < targetZoom) {
                    targetZoom = targetZoom;
                } else if (getScale() >= targetZoom && getScale() < targetMax) {
                    targetZoom = targetMax;
                } else {
                    targetZoom = minScale;
                }

                // The first frame runs after one frame delay; animating blocks further double taps
                // until the last frame.
                postDelayed(new ZoomAnimator(targetZoom, x, y), ZOOM_FRAME_DELAY_MS);
                animating = true;
                return true;
            }
        });

        this.scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The matrix is rebuilt for the new bitmap; if the view has no size yet, reset defers
        // itself to onDraw.
        reset();
        setImageBitmap(bitmap);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsReset) {
            reset();
        }

        setImageMatrix(drawMatrix);
        super.onDraw(canvas);
    }

    public void clearBitmap() {
        setImageBitmap(null);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // With no drawable the gesture is consumed without changing anything.
        if (getDrawable() == null) {
            return true;
        }

        // Scales only in a direction that stays within bounds, then trims the factor so the result
        // lands inside [minScale, MAX_SCALE]. At scale 3.8 a factor of 1.1 would give 4.18, so it
        // becomes 4/3.8≈1.053.
        if ((scale < MAX_SCALE && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1f)) {
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }

            if (scaleFactor * scale > MAX_SCALE) {
                scaleFactor = MAX_SCALE / scale;
            }

            drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            centerImage();

            invalidate();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * On an axis where the image is at least as large as the view, a gap at either edge is closed;
     * on an axis where it is smaller, the image is centered. For a view 1000 wide and an image
     * spanning 100 to 700, the offset is 500-700+300=100, which moves it to 200 to 800.
     */
    private void centerImage() {
        RectF rect = getMatrixRectF();

        float xOffset = 0.0f;
        float yOffset = 0.0f;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (rect.width() >= viewWidth) {
            if (rect.left > 0.0f) {
                xOffset = -rect.left;
            }

            if (rect.right < (float) viewWidth) {
                xOffset = (float) viewWidth - rect.right;
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0.0f) {
                yOffset = -rect.top;
            }

            if (rect.bottom < (float) viewHeight) {
                yOffset = (float) viewHeight - rect.bottom;
            }
        }

        if (rect.width() < viewWidth) {
            xOffset = ((float) viewWidth * 0.5f - rect.right) + 0.5f * rect.width();
        }

        if (rect.height() < (float) viewHeight) {
            yOffset = ((float) viewHeight * 0.5f - rect.bottom) + 0.5f * rect.height();
        }

        drawMatrix.postTranslate(xOffset, yOffset);
    }

    /**
     * Returns the drawable's bounds in view coordinates after drawMatrix, or an empty rect when
     * there is no drawable.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = drawMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();

        if (null != d) {
            rect.set(0.0f, 0.0f, (float) d.getIntrinsicWidth(), (float) d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }

        return rect;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When the tap detector reports the event as handled, scaling and panning skip it.
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        this.scaleDetector.onTouchEvent(event);

        // Uses the centroid of all pointers, so a two-finger move pans by the average motion.
        int pointerCount = event.getPointerCount();
        float x = 0.0f;
        float y = 0.0f;

        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x /= (float) pointerCount;
        y /= (float) pointerCount;

        if (ZoomImageView.this.lastPointerCount != pointerCount) {
            ZoomImageView.this.dragging = false;
            ZoomImageView.this.lastX = x;
            ZoomImageView.this.lastY = y;
        }

        ZoomImageView.this.lastPointerCount = pointerCount;
        RectF rect = getMatrixRectF();

        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN: {
                // While the image is larger than the view on either axis, the parent is asked not
                // to intercept, so drags pan the image.
                if (rect.width() > (float) getWidth() || rect.height() > (float) getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (rect.width() > (float) getWidth() || rect.height() > (float) getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                float dx = x - ZoomImageView.this.lastX;
                float dy = y - ZoomImageView.this.lastY;
                if (!ZoomImageView.this.dragging) {
                    ZoomImageView.this.dragging = this.isDragBeyondSlop(dx, dy);
                }

                if (ZoomImageView.this.dragging && null != getDrawable()) {
                    // At the left edge dragging right, or at the right edge dragging left, the
                    // parent may intercept again and take over the swipe.
                    if (getMatrixRectF().left < 0.0f ? false : (dx > 0.0f)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (getMatrixRectF().right > (float) getWidth() ? false : (dx < 0.0f)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    ZoomImageView.this.canScrollVertical = true;
                    ZoomImageView.this.canScrollHorizontal = true;

                    // An axis where the image fits is not panned, and the canScroll flags tell
                    // clampEdges to leave it alone.
                    if (rect.width() < (float) getWidth()) {
                        ZoomImageView.this.canScrollHorizontal = false;
                        dx = 0.0f;
                    }

                    if (rect.height() < (float) getHeight()) {
                        ZoomImageView.this.canScrollVertical = false;
                        dy = 0f;
                    }

                    drawMatrix.postTranslate(dx, dy);
                    clampEdges();
                    invalidate();
                }

                ZoomImageView.this.lastX = x;
                ZoomImageView.this.lastY = y;

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Zeroing the count makes the next gesture reset lastX and lastY.
                ZoomImageView.this.lastPointerCount = 0;
            }
        }

        return true;
    }

    /**
     * Reads only the X scale; this matches the real scale because every postScale here uses equal
     * X and Y factors.
     */
    public final float getScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Picks the first scale for a view of 1080x1920. A 400x300 bitmap is under half the view on
     * both axes, so 1.5. A 2000x1000 bitmap is larger, so it fits at min(0.54, 1.92)=0.54. An
     * 800x1500 bitmap is smaller on both axes, so it fits at min(1.35, 1.28)≈1.28. A 1080x500
     * bitmap matches the width exactly and stays at 1.
     */
    public void reset() {
        drawMatrix.reset();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (null == bitmap || 0 == viewWidth || 0 == viewHeight) {
            needsReset = true;
            return;
        }

        needsReset = false;
        float initWidth;
        float initHeight;
        float initScale = 1.f;
        float scaleX;
        float scaleY;
        if (bitmap.getWidth() < viewWidth / 2 && bitmap.getHeight() < viewHeight / 2) {
            initScale = 1.5f;
        } else if (bitmap.getWidth() > viewWidth || bitmap.getHeight() > viewHeight || (bitmap.getWidth() < viewWidth && bitmap.getHeight() < viewHeight)) {
            scaleX = (float) viewWidth / (float) bitmap.getWidth();
            scaleY = (float) viewHeight / (float) bitmap.getHeight();

            initScale = Math.min(scaleX, scaleY);
        }
        minScale = initScale;
        Logger.d(TAG, "initScale = " + initScale);
        // The bitmap is centered first, then scaled about the view center, so it stays centered;
        // these divisions are integer divisions.
        initWidth = (viewWidth - bitmap.getWidth()) / 2;
        initHeight = (viewHeight - bitmap.getHeight()) / 2;

        drawMatrix.postTranslate(initWidth, initHeight);
        drawMatrix.postScale(initScale, initScale, getWidth() / 2, getHeight() / 2);
    }

    /**
     * Unlike centerImage, this only snaps edges on axes that can be panned; the bottom and right
     * checks run last and override the top and left.
     */
    private void clampEdges() {
        RectF rect = getMatrixRectF();
        float dx = 0.0f;
        float dy = 0.0f;
        float viewWidth = (float) getWidth();
        float viewHeight = (float) getHeight();

        if (rect.top > 0.0f && ZoomImageView.this.canScrollVertical) {
            dy = -rect.top;
        }

        if (rect.bottom < viewHeight && ZoomImageView.this.canScrollVertical) {
            dy = viewHeight - rect.bottom;
        }

        if (rect.left > 0.0f && ZoomImageView.this.canScrollHorizontal) {
            dx = -rect.left;
        }

        if (rect.right < viewWidth && ZoomImageView.this.canScrollHorizontal) {
            dx = viewWidth - rect.right;
        }

        drawMatrix.postTranslate(dx, dy);
    }

    private boolean isDragBeyondSlop(float dx, float dy) {
        return Math.sqrt(dx * dx + dy * dy) >= 0.0D;
    }

    /**
     * Keeps the listener for the single-tap handler instead of passing it to View, so clicks come
     * only from confirmed single taps.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clickListener = l;
    }
}
