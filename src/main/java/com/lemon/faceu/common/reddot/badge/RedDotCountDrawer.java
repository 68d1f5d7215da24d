/*
 * Draws a count badge: a red circle with the number in white text centered on it, using sizes
 * converted from dp.
 */
package com.lemon.faceu.common.reddot.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lemon.faceu.common.reddot.RedDotDrawer;
import com.lemon.faceu.sdk.utils.StringUtils;

public class RedDotCountDrawer implements RedDotDrawer<Integer> {

    private Paint circlePaint;
    private Paint textPaint;

    private Context mContext;

    public RedDotCountDrawer(Context context) {
        this.mContext = context;

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(StringUtils.dpToPx(mContext, 11f));
    }

    @Override
    public void draw(Canvas canvas, Integer count) {
        // A null count is drawn as 0.
        if (count == null) {
            count = 0;
        }
        // The circle is centered at (radius, 0), so it spans x from 0 to twice the radius and y
        // from minus to plus the radius around the canvas origin.
        float radius = StringUtils.dpToPx(mContext, 8f);
        canvas.drawCircle(radius, 0, radius, circlePaint);

        String text = "" + count;
        // Subtracting half the text width centers the text horizontally. A baseline at minus half
        // of ascent plus descent centers the glyphs on y 0; for example, ascent -10 and descent 3
        // give a baseline of 3.5.
        canvas.drawText(text, radius - textPaint.measureText(text) / 2,
                -(textPaint.ascent() + textPaint.descent()) / 2 + 0, textPaint);
    }
}
