/*
 * A two-ball loading indicator. Each ball bobs vertically on its own looping ValueAnimator, with
 * the second ball half a cycle behind. Animator listeners write the ball's vertical offset into
 * translateYFloats and request a redraw, and draw reads those offsets to place each coloured
 * circle.
 */
package com.draletro.beauty.uimodule.view.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class BallPulseSyncIndicator extends Indicator {
    private final int COUNT_POINT = 2;
    /**
     * One vertical offset per ball, written by the animators and read by draw.
     */
    float[] translateYFloats = new float[COUNT_POINT];
    private static final int DEFAULT_X = 5;
    int[] colors = new int[]{Color.parseColor("#FFABC4"), Color.parseColor("#A0F2E3")};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Worked example with width 48: radius = 40 / 8 = 5 and x = 24 − 14 = 10. Ball 0 is then
        // centred at x 10, and ball 1 at 10 + 10 + 4 + 5 = 29.
        float radius = (getWidth() - 8f) / 8f;
        float x = getWidth() / 2 - (2 * radius + 4);

        for (int i = 0; i < COUNT_POINT; i++) {
            canvas.save();
            float translateX = x + 2 * radius * i + 4 * i + (i > 0 ? 5 : 0);
            // A zero offset means no animator value has arrived yet, so the ball is drawn at 2 ×
            // radius instead of the top edge.
            if (translateYFloats[i] == 0) {
                translateYFloats[i] = 2 * radius;
            }
            canvas.translate(translateX, translateYFloats[i]);
            paint.setColor(colors[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // This radius uses width / 5, not the width / 8 used for drawing, so the bounce is larger
        // than the ball. With width 48 it is 8, giving a rise of 16 px.
        float radius = (getWidth() - 8f) / 5f;
        // The second ball starts 450 ms late, half of the 900 ms cycle, so the two balls move in
        // opposite phase.
        int[] delays = new int[]{0, 450};

        for (int i = 0; i < COUNT_POINT; i++) {
            final int index = i;
            // getHeight() / 2 is integer division. Each cycle goes from mid-height up by 2 ×
            // radius and back down, repeating forever because the repeat count is −1.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(getHeight() / 2, getHeight() / 2 - 2 * radius, getHeight() / 2);
            valueAnimator.setDuration(900);
            valueAnimator.setRepeatCount(-1);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setStartDelay(delays[i]);
            addUpdateListener(valueAnimator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            animators.add(valueAnimator);
        }

        return animators;
    }
}
