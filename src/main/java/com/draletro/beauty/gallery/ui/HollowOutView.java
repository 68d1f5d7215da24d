/*
 * Dims the whole view with translucent black except for a centered hollow, then outlines the
 * hollow with a thin translucent white stroke. With clipType 1 the hollow is a rectangle; with any
 * other value it is a circle. onSizeChanged works out hollowRect and clipPath from the view size
 * and the static clipScale, and onDraw depends on both being set first. getHollowRect returns a
 * copy, so callers can't move the stored region.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;

public class HollowOutView extends View {

    public HollowOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        borderPaint.setColor(0x4dffffff);
        borderPaint.setStrokeWidth(MiscUtil.dpToPxApp(1.0f));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    public HollowOutView(Context context) {
        this(context, null);
    }

    Paint borderPaint;
    RectF hollowRect = new RectF();
    /**
     * Height over width of the rectangular hollow.
     */
    static float rectAspectRatio = 4.0f / 3;
    /**
     * Static, so every instance shares it, and setBitmapClipType on any one view changes the size
     * used by all of them.
     */
    static float clipScale = 0.8f;
    Path clipPath;

    int clipType = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a circle with w = 1000 and scale 0.8, clipLen is 800, which gives left 100, right
        // 900, and a top of (h - 800) / 2.
        int clipLen = (int)(clipScale * w);

        if (clipType == 1) {
            // With scale 1.0 and w = 900, the rectangle is 900 wide and 1200 tall, centered
            // vertically.
            int clipHeight = (int) (rectAspectRatio * clipLen);
            hollowRect.left = (w - clipLen) / 2;
            hollowRect.right = hollowRect.left + clipLen;
            hollowRect.top = (h -  clipHeight) / 2;
            hollowRect.bottom = hollowRect.top + clipHeight;
            clipPath = new Path();
            clipPath.addRect(hollowRect, Path.Direction.CW);
        } else {
            hollowRect.left = (w - clipLen) / 2;
            hollowRect.right = hollowRect.left + clipLen;
            hollowRect.top = (h - clipLen) / 2;
            hollowRect.bottom = hollowRect.top + clipLen;
            clipPath = new Path();
            clipPath.addOval(hollowRect, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // DIFFERENCE limits painting to the area outside the hollow, which leaves the hollow
        // clear.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();

        if (clipType == 1) {
            canvas.drawRect(hollowRect, borderPaint);
        } else {
            canvas.drawOval(hollowRect, borderPaint);
        }
    }

    public RectF getHollowRect() {
        return new RectF(hollowRect);
    }

    /**
     * hollowRect and clipPath are only recomputed in onSizeChanged, so the new scale and shape
     * take effect at the next size change.
     */
    public void setBitmapClipType(int clipType) {
        this.clipType = clipType;
        if (this.clipType == 1) {
            clipScale = 1.0f;
        } else {
            clipScale = 0.8f;
        }
    }
}
