/*
 * Draws a single divider line from LinePopupData, horizontal when hasDivider is true and vertical
 * otherwise. setViewData sizes the view and builds the paint, and onDraw needs both, so it must
 * run before the view is drawn.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.LinePopupData;

public class PopupViewDivider extends View implements PopupItemView<LinePopupData> {

    private LinePopupData data;
    private Paint mPaint;

    public PopupViewDivider(Context context) {
        super(context);
    }

    @Override
    public void setViewData(LinePopupData data) {
        this.data = data;

        Rect padding = data.padding;
        // Horizontal case: full width, and the height is the line plus top and bottom padding;
        // e.g. lineWidth 2 with top 4 and bottom 6 gives 12 px, and onDraw puts the line at y 4.
        // The vertical case mirrors this with left and right padding.
        if (data.hasDivider) {
            setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    data.lineWidth + padding.top + padding.bottom
            ));
        } else {
            setLayoutParams(new ViewGroup.MarginLayoutParams(
                    data.lineWidth + padding.left + padding.right,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(data.lineColor);
        // Maps alpha from 0–1 onto 0–255, e.g. 0.5 gives 127; it comes after setColor, which would
        // otherwise overwrite it with the color's own alpha.
        mPaint.setAlpha((int) (data.alpha * 255));
        mPaint.setStrokeWidth(data.lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data.hasDivider) {
            int y = data.padding.top;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        } else {
            int x = data.padding.left;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
    }

    @Override
    public View getView() {
        return this;
    }

}
