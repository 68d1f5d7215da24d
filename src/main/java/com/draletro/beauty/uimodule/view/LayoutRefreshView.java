/*
 * Paints a background color and, unless refreshing is set, a horizontally centered bitmap whose
 * size and vertical position follow the view's current height. The normal, arrive and refresh
 * heights are read from XML attributes once, in the constructor, and exposed through getters.
 * Callers change the view's height, and onDraw works out the bitmap placement from that height on
 * every draw. setBG, setIP and setRefreshing only store new state and do not call invalidate, so
 * their effect appears on the next draw.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class LayoutRefreshView extends View {
    String TAG = "LayoutRefreshView";

    private Paint barPaint;
    private Rect backgroundRect;
    private int barHeight;
    private int barColor;
    private int backgroundColor;
    private int refreshHeight;
    private int arriveHeight;
    private int normalHeight;
    private boolean refreshing;
    private int ipResId;
    private Bitmap bitmap;
    private Matrix matrix;
    private int matrixX;
    private int matrixY;
    private Paint bitmapPaint;

    public LayoutRefreshView(Context context) {
        this(context, null);
    }

    public LayoutRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutRefreshView);
        parseAttributes(typedArray);
        init();
    }

    /**
     * Runs inside the constructor, before layout, so getWidth() and getHeight() report 0 here. The
     * placement fields set here are recomputed by onDraw before they are used.
     */
    void init() {
        int height = getHeight();
        int width = getWidth();

        matrixY = 0;
        if (bitmap != null) {
            matrixX = (width - bitmap.getWidth()) / 2;
        }
        Logger.log(TAG, "init, width:%d, height:%d", width, height);
        bitmapPaint = new Paint();
        matrix = new Matrix();
        refreshing = false;
    }

    /**
     * Dimension defaults are 56 dp for the normal height and 150 dp for the arrive and refresh
     * heights. The array is recycled at the end, so it cannot be read after this call.
     */
    private void parseAttributes(TypedArray typedArray) {
        normalHeight = (int) typedArray.getDimension(R.styleable.LayoutRefreshView_normalHeight,
                StringUtils.dpToPx(AppCore.getInstance().getContext(), 56.0f));
        arriveHeight = (int) typedArray.getDimension(R.styleable.LayoutRefreshView_arriveHeight,
                StringUtils.dpToPx(AppCore.getInstance().getContext(), 150.0f));
        refreshHeight = (int) typedArray.getDimension(R.styleable.LayoutRefreshView_refreshHeight,
                StringUtils.dpToPx(AppCore.getInstance().getContext(), 150.0f));
        Logger.log(TAG, "parseAttributes, normal:%d, arrive:%d, refresh:%d",
                normalHeight, arriveHeight, refreshHeight);
        barHeight = normalHeight;
        barColor = typedArray.getColor(R.styleable.LayoutRefreshView_normalBarColor, 0xFFFFFFFF);
        barPaint = new Paint();
        barPaint.setColor(barColor);
        backgroundRect = new Rect();
        backgroundColor = typedArray.getColor(R.styleable.LayoutRefreshView_backgroundColor, 0xFF1CDCAD);
        bitmap = BitmapFactory.decodeResource(getResources(), ipResId);
        Logger.log(TAG, "parseAttributes, barHeight:%d, barColor:%d, backgroundColor:%d, ip:%d",
                barHeight, barColor, backgroundColor, ipResId);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        int height = getHeight();
        int width = getWidth();
        if (!refreshing && bitmap != null) {
            int normalOffset = refreshHeight - height;
            if (normalOffset >= 0) {
                // The bitmap's bottom edge sits at 2*refreshHeight - height, so it rises as the
                // view grows. With refreshHeight 450 and height 300 the bottom is at 600, below
                // the view; at height 450 it reaches the view's bottom edge.
                matrixY = 2 * refreshHeight - height;
                float min = 0.25f * MiscUtil.cacheRatio;
                // setScale replaces the whole matrix, so the translation from the previous draw
                // does not pile up on the reused Matrix.
                matrix.setScale(min, min);
                float scaleWidth = (int) (bitmap.getWidth() * min);
                float scaleHeight = (int) (bitmap.getHeight() * min);
                matrixX = (int) ((width - scaleWidth) / 2);
                matrix.postTranslate(matrixX, matrixY - scaleHeight);
                canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            }
            else {
                // the bitmap shrinks as the view grows beyond the refresh height
                float base = 2 / (1 - 1.0f * normalOffset / 800);
                float scale = 3 - base;
                float min = 0.25f * scale * MiscUtil.cacheRatio;
                matrixY = height;
                matrix.setScale(min, min);
                float scaleWidth = (int) (bitmap.getWidth() * min);
                float scaleHeight = (int) (bitmap.getHeight() * min);
                matrixX = (int) ((width - scaleWidth) / 2);
                matrix.postTranslate(matrixX, matrixY - scaleHeight);
                canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            }
        }
    }

    public void setBG(int colorResId) {
        backgroundColor = getResources().getColor(colorResId);
        Logger.log(TAG, "setBG, %d", colorResId);
    }

    public void setIP(int resId) {
        ipResId = resId;
        bitmap = BitmapFactory.decodeResource(getResources(), ipResId);

        int height = getHeight();
        int width = getWidth();
        matrixY = refreshHeight - height;
        matrixY = refreshHeight + matrixY;
        matrixX = (width - bitmap.getWidth()) / 2;
        Logger.log(TAG, "setIP, width:%d, height:%d, ipwidth:%d, ipheight:%d", width, height, bitmap.getWidth(), bitmap.getHeight());
    }

    public int getNormalHeight() {
        return normalHeight;
    }

    public int getArriveHeight() {
        return arriveHeight;
    }

    public int getRefreshHeight() {
        return refreshHeight;
    }

    /**
     * While true, onDraw skips the bitmap and paints only the background color.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean getRefreshing() {
        return refreshing;
    }
}
