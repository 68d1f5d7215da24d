/*
 * Positions a hint text view over one of several equal-width slots by setting its translationX,
 * and shows it either at once or with a scale-in animation. alignToAnchor computes and caches a
 * base offset. offsetTranslationX and getCachePostX reuse that cached value, so alignToAnchor must
 * run first or they work from 0.
 */
package com.draletro.beauty.uimodule.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 提示文字，对齐到其父控件按钮的中心
 */


public class AnchoredTextView extends TextView {
    /**
     * Base translationX from the last alignToAnchor call, without its extra translateX. It is 0
     * until alignToAnchor has run.
     */
    private int cachePostX = 0;


    public AnchoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * 将试图要可视范围偏移量平移相应的距离，以使得能够对齐到父控件的中心位置
     *
     * @param rootViewWidth 父控件宽
     * @param offsetIndex   偏移个数
     * @param translateX    x轴附加平移量
     * @param width         附加偏移量
     * @param rightAlign    为true时按自身宽的4/5对齐
     */
    public void alignToAnchor(int rootViewWidth, int offsetIndex, int translateX, int width, boolean rightAlign) {
        // 需要measure后才能getMeasuredWidth
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the text's natural width, even before layout has
        // run.
        measure(widthSpec, heightSpec);
        int selfWidth = getMeasuredWidth();

        if (!rightAlign) {
            // Centres the view on slot offsetIndex. With rootViewWidth 200, offsetIndex 1, a
            // measured width of 80 and width 0, this is 200 + 100 - 40 = 260, so the view spans
            // 260 to 340 around the slot centre 300. A positive width shifts it further right.
            cachePostX = offsetIndex * rootViewWidth + rootViewWidth / 2 - (selfWidth / 2 - width);
        } else {
            // Puts the point at four fifths of the view's width on the slot centre instead. With
            // the same numbers, 80 * 4 / 5 = 64 in integer division, and the result is 236.
            cachePostX = offsetIndex * rootViewWidth + rootViewWidth / 2 - (selfWidth * 4 / 5 - width);
        }

        // translateX is added only to the applied translation, never to cachePostX.
        setTranslationX(cachePostX + translateX);
    }

    public void setBottomMargin(int bottomMargin) {
        // The cast requires the view's parent to be a RelativeLayout. Setting the params again
        // requests a new layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = bottomMargin;
        setLayoutParams(params);
    }

    public void animateShow() {
        setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales from 0 to 1 horizontally and from 0.5 to 1 vertically over 300 ms, about the
        // view's default centre pivot.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX",
                new float[]{0.0F, 1.0F});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY",
                new float[]{0.5F, 1.0F});
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    public void offsetTranslationX (int offset) {
        // Re-positions relative to the cached base. The new offset replaces any translateX given
        // to alignToAnchor rather than adding to it.
        setTranslationX(cachePostX + offset);
    }

    public int getCachePostX() {
        return cachePostX;
    }
}
