/*
 * Lets the user draw freehand strokes and dots over the screen. Between ACTION_DOWN and ACTION_UP
 * each gesture builds a Path with its own Paint. finishPath draws it into a screen-sized offscreen
 * bitmap and keeps it as a PathItem, while onDraw shows the bitmap plus any stroke still in
 * progress. undo rebuilds the bitmap from the kept items minus the newest. Three listeners report
 * a long first move, the colour of a finished stroke and the undo count.
 */
package com.draletro.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {
    /**
     * Smallest movement, 1dp, that adds a segment; it is also the tap-versus-stroke threshold in
     * finishPath.
     */
    static final float minMoveDistance = MiscUtil.dpToPxApp(1.0f);

    Paint bitmapPaint;
    Paint mPaint;
    float dotRadius;
    int strokeWidth;
    int paintColor = Color.parseColor("#ffffff");

    boolean touchable = false;
    /**
     * One-shot gate for drawStartListener; it is cleared after firing and only set again from
     * outside.
     */
    public boolean startNotified = true;

    /**
     * Screen-sized layer holding every finished gesture; bitmapCanvas draws into it.
     */
    Bitmap bitmap;
    Canvas bitmapCanvas;
    int screenWidth;
    int screenHeight;

    List<PathItem> drawPaths;
    PathItem currentItem;
    Path path;
    float lastX;
    float lastY;
    float downX;
    float downY;
    float upX;
    float upY;

    OnDrawStartListener drawStartListener;
    OnColorChangedListener pathFinishedListener;
    OnUndoCountChangedListener colorChangeListener;
    // set by the page when the paint colour changed after a stroke
    public boolean paintColorChanged;

    /**
     * A finished gesture kept for undo. Type 0 is a stroke replayed from path, type 1 a dot
     * replayed at centerX, centerY; paint is the Paint it was drawn with.
     */
    private class PathItem {
        public int type = 0;
        public float centerX;
        public float centerY;
        public Paint paint;
        public int color;
        public Path path;
    }

    public CanvasView(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity to read the real screen height for the bitmap. The black
     * Paint set here is replaced on each ACTION_DOWN.
     */
    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;
        Activity activity = (Activity) context;
        if (activity != null) {
            this.screenHeight = MiscUtil.getRealScreenHeight(activity);
        }
        this.bitmap = createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(this.bitmap);
        this.dotRadius = MiscUtil.dpToPxApp(4.0f);
        this.strokeWidth = MiscUtil.dpToPxApp(6.0f);
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(this.strokeWidth);
        drawPaths = new ArrayList<>();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchable = touchAble;
    }

    public List<PathItem> getDrawPath() {
        return drawPaths;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // path and mPaint are set and cleared together, so mPaint is not null whenever this branch
        // runs.
        if (this.path != null) {
            canvas.drawPath(path, mPaint);
        }
    }

    private void startPath(float x, float y) {
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        this.downX = x;
        this.downY = y;
        this.currentItem.centerX = x;
        this.currentItem.centerY = y;
    }

    /**
     * Adds a quadratic segment with the previous point as control and the midpoint as end, which
     * smooths the line; from (0,0), a move to (10,4) curves to (5,2). Smaller moves are skipped
     * and do not update lastX, lastY.
     */
    private void movePath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= minMoveDistance || dy >= minMoveDistance) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void finishPath() {
        // The up point is the last accepted move point, not the ACTION_UP position.
        upX = lastX;
        upY = lastY;
        // A gesture that stayed within minMoveDistance of its start becomes a dot. The style set
        // here stays in the item's Paint, so undo replays dots filled and strokes outlined.
        if (Math.abs(downX - upX) < minMoveDistance
                && Math.abs(downY - upY) < minMoveDistance) {
            currentItem.type = 1;
            mPaint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawCircle(downX, downY, dotRadius, mPaint);
        } else {
            currentItem.type = 0;
            mPaint.setStyle(Paint.Style.STROKE);
            path.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(path, mPaint);
        }
        // Clearing mPaint and path stops onDraw from drawing the live stroke once it is in the
        // bitmap.
        drawPaths.add(currentItem);
        mPaint = null;
        path = null;
    }

    /**
     * Starts from a blank bitmap, drops the newest item, reports the remaining count and replays
     * the rest in order. With no items the bitmap is still replaced, but nothing is reported or
     * invalidated. The undo callback must be set before an item is removed.
     */
    public void undo() {
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        if (drawPaths != null && drawPaths.size() > 0) {
            drawPaths.remove(drawPaths.size() - 1);
            if (drawPaths != null && drawPaths.size() > 0) {
                colorChangeListener.onUndoCountChanged(drawPaths.size());
            } else {
                colorChangeListener.onUndoCountChanged(0);
            }
            for (PathItem item : drawPaths) {
                if (item.type == 0) {
                    bitmapCanvas.drawPath(item.path, item.paint);
                } else if (item.type == 1) {
                    bitmapCanvas.drawCircle(item.centerX, item.centerY, dotRadius, item.paint);
                }
            }
            invalidate();
        }
    }

    /**
     * Requires at least one finished item.
     */
    public int getLastColor() {
        return drawPaths.get(drawPaths.size() - 1).color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach other views while drawing is off.
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                currentItem = new PathItem();
                currentItem.path = path;
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(paintColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(strokeWidth);
                currentItem.paint = mPaint;
                currentItem.color = paintColor;
                startPath(x, y);
                invalidate();
                // Keeps the parent from intercepting the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                movePath(x, y);
                // Fires once a move comes 200 ms or more after the down; drawStartListener must be
                // set while startNotified is true.
                if (startNotified &&
                        event.getEventTime() - event.getDownTime() >= 200) {
                    drawStartListener.onDrawStart();
                    startNotified = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishPath();
                invalidate();
                if (pathFinishedListener != null) {
                    if (drawPaths.size() == 0) {
                        pathFinishedListener.onColorChanged(0);
                    } else {
                        pathFinishedListener.onColorChanged(drawPaths.get(drawPaths.size() - 1).color);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * On OutOfMemoryError it collects garbage, runs finalization and calls itself. A failed retry
     * loops in its own call, so this returns only after an allocation succeeds.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e){
            while (bitmap == null) {
                System.gc();
                System.runFinalization();
                bitmap = createBitmap(width, height, config);
            }
        }
        return bitmap;
    }

    public interface OnDrawStartListener {
        void onDrawStart();
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnUndoCountChangedListener {
        void onUndoCountChanged(int size);
    }

    public void setListeners(OnDrawStartListener startCallback,
                             OnColorChangedListener finishedCallback,
                             OnUndoCountChangedListener colorChangeCallback) {
        this.drawStartListener = startCallback;
        this.pathFinishedListener = finishedCallback;
        this.colorChangeListener = colorChangeCallback;
    }
}
