/*
 * ImageView that draws its image as a center-cropped circle with an optional ring border. Every
 * image setter turns the drawable into a Bitmap. setup builds a BitmapShader from it, derives the
 * border and image radii from the view size and border width, and positions the shader with a
 * center-crop matrix, so onDraw only paints two circles. isReady and setupPending defer setup
 * until construction ends, and size or border-width changes rerun it.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draletro.beauty.uimodule.UiResources;

/**
 * 圆边的ImageView
 */
public class CircleImageView extends ImageView {

    /**
     * The shader math assumes center-crop; setScaleType rejects every other type.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int COLOR_DRAWABLE_DIMENSION = 1;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = 0;

    private final RectF imageBounds = new RectF();
    private final RectF borderBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private Bitmap image;
    private BitmapShader bitmapShader;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;
    /**
     * These flags and image have no initializers, so values written while the ImageView
     * constructor calls the image setters survive. An initializer would run after super() and
     * overwrite them.
     */
    private boolean isReady;
    private boolean setupPending;

    public CircleImageView(Context context) {
        super(context);
        super.setScaleType(SCALE_TYPE);
        isReady = true;

        // If a setter ran during super(), setup was only marked pending and runs here.
        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs, UiResources.StyleableRes.CircleImageView, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(UiResources.StyleableRes.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(UiResources.StyleableRes.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
        a.recycle();

        isReady = true;

        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);

        // The image circle is filled by the shader; the border is stroked on top.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds and radii depend on the view size, so they are recomputed on every size change.
        setup();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint color changes, so a redraw suffices; a width change must rerun setup
        // because radii and offsets depend on it.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        image = getBitmapFromDrawable(getDrawable());
        setup();
    }

    /**
     * 将Drawable转换为Bitmap
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // ColorDrawable and other drawables without an intrinsic size get a 1x1 bitmap. The CLAMP shader
                // spreads that single pixel over the whole circle.
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            //设置了canvas的画布抗锯齿和位图滤波:
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 设置显示Bitmap
     */
    private void setup() {
        // Until construction finishes, only the pending flag is set; the constructors run setup
        // afterwards.
        if (!isReady) {
            setupPending = true;
            return;
        }

        if (image == null) {
            return;
        }

        bitmapShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(bitmapShader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = image.getHeight();
        bitmapWidth = image.getWidth();

        borderBounds.set(0, 0, getWidth(), getHeight());
        // The border stroke is centered on its path, so its radius is pulled in by half the width.
        // For a 100x100 view with border 4: borderRadius 48, ring 46 to 50, imageBounds 4 to 96
        // (92 wide), imageRadius 46, meeting the ring's inner edge.
        borderRadius = Math.min((borderBounds.height() - borderWidth) / 2.0f, (borderBounds.width() - borderWidth) / 2.0f);
        imageBounds.set(borderWidth, borderWidth, borderBounds.width() - borderWidth, borderBounds.height() - borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        shaderMatrix.set(null);
        float dy = 0;
        float dx = 0;
        float scale;
        // Compares aspect ratios without dividing: true when the bitmap is relatively wider, so
        // height sets the scale and the excess width is split on both sides.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            //图像过宽
            scale = imageBounds.height() / (float) bitmapHeight;
            // A 200x100 bitmap in 92x92 bounds scales by 0.92 to 184x92, giving dx -46, half the
            // overflow.
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            //图像过高
            scale = imageBounds.width() / (float) bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets shift by borderWidth because imageBounds starts there; the cast truncates toward
        // zero, so -46 + 0.5 becomes -45, then -41 with a 4px border.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }
}
