/*
 * Shows an "on" image while selected and an "off" image otherwise, taken from either a pair of
 * resource ids or a pair of bitmaps. Each source setter clears the other source and reapplies the
 * current selection through setSelected, which picks the image. An optional tint recolours bitmap
 * images, and an optional border is stroked over the image in onDraw.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoFaceImageView extends ImageView {
    ColorMatrix colorMatrix = new ColorMatrix(new float[] {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 0.5f, 0
    });
    private ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

    Context mContext;

    /**
     * -1 means no resource; the resource pair is used only when both ids are set.
     */
    int offResource = -1;
    int onResource = -1;

    Bitmap offBitmap;
    Bitmap onBitmap;


    boolean editing = false;

    public TwoFaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);//防止锯齿
    }

    private Paint mPaint;
    private boolean borderShown;

    /** shows or hides a thin border of the given colour, such as "#BBAFA9", around the image */
    public void setBorderStyle(boolean show, String colorValue) {
        borderShown = show;
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, which is 6 px at density 3; a colour string Color.parseColor cannot
        // read makes it throw IllegalArgumentException.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor(colorValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderShown) {
            // Insetting by half the stroke width keeps the whole border inside the view.
            float half = mPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
        }
    }
    private boolean tinted = false;
    private String colorValue;


    /**
     * Only stores the tint, which takes effect on the next setSelected call; colorValue must then
     * be readable by Color.parseColor.
     */
    public void setTint(boolean tint , String colorValue) {
        tinted = tint;
        this.colorValue = colorValue;
    }


    public void setIsEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setBitmaps(Bitmap off, Bitmap on) {
        offBitmap = off;
        onBitmap = on;
        offResource = -1;
        onResource = -1;
        setSelected(isSelected());
    }

    public void setResources(int off, int on) {
        offResource = off;
        onResource = on;
        offBitmap = null;
        onBitmap = null;
        setSelected(isSelected());
    }

    public void clear() {
        offResource = -1;
        onResource = -1;
        offBitmap = null;
        onBitmap = null;
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        // The resource pair wins whenever both ids are set, and the bitmap is cleared first.
        // Otherwise the resource is cleared with 0 and the bitmap for the state is shown. A null
        // bitmap clears the image, while a recycled one is skipped, leaving the view without an
        // image.
        if (offResource != -1 && onResource != -1) {
            setImageBitmap(null);
            setImageResource(selected ? onResource : offResource);
        } else {
            setImageResource(0);

            if (selected && (onBitmap == null || !onBitmap.isRecycled())) {
                if (tinted){
                    setImageDrawable(createTintedDrawable(selected));
                }else {
                    setImageBitmap(onBitmap);
                }
            } else if (!selected && (offBitmap == null || !offBitmap.isRecycled())) {
                if (tinted){
                    setImageDrawable(createTintedDrawable(selected));
                }else{
                    setImageBitmap(offBitmap);
                }
            }
        }
        super.setSelected(selected);
    }

    /**
     * 对ImageView进行着色处理
     * */
    private Drawable createTintedDrawable(boolean selected) {
        // The tint is set on the wrapping drawable, so the bitmap itself is not modified.
        Drawable wrappedDrawable = DrawableCompat.wrap(new BitmapDrawable(getResources(),
                selected ? onBitmap : offBitmap));
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(colorValue));
        return wrappedDrawable;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
