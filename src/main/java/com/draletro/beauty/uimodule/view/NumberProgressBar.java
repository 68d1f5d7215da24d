/*
 * Draws a progress bar as a thick reached line, then the percentage text, then a thinner unreached
 * line. The text sits right after the reached part and moves with it. setProgress clamps the value
 * to 0..100 and redraws.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar with its percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    static final int MAX = 100;
    int progress;
    final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFFFF7FA0);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFFFF7FA0);
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // The text width is taken off the track. With width 300, no padding and text 30 wide,
        // barWidth is 270. At progress 50 the reached line ends at 135, the text spans 135 to 165
        // and the unreached line runs from 165 to 300.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float reached = barWidth * progress / MAX;
        float cy = getHeight() / 2f;
        float left = getPaddingLeft();
        canvas.drawRect(left, cy - 2, left + reached, cy + 2, reachedPaint);
        // Subtracting half of descent plus ascent (ascent is negative) puts the text's vertical
        // middle on the bar's centre line.
        canvas.drawText(text, left + reached, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawRect(left + reached + textWidth, cy - 1, left + barWidth + textWidth, cy + 1, unreachedPaint);
    }
}
