/*
 * A RelativeLayout that stays square and plays a press animation on touch. Touches reach the
 * children first, then an ACTION_DOWN plays a press-down animation, and ACTION_UP or ACTION_CANCEL
 * plays a release animation. Each animation is loaded from GalleryResources the first time it is
 * needed, reused after that, and set to fill after, so the layout keeps its pressed or released
 * pose once each one ends.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.draletro.beauty.gallery.GalleryResources;

public class FoursquareRelativeLayout extends RelativeLayout {

    /**
     * Stays null until the first ACTION_DOWN, then holds the same loaded instance for later
     * presses.
     */
    private Animation downAnimation;
    private Animation upAnimation;

    public FoursquareRelativeLayout(Context context) {
        this(context, null);
    }

    public FoursquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FoursquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions to keep the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event before any animation starts, and their result is returned except
        // on ACTION_DOWN.
        boolean result = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null == downAnimation) {
                    downAnimation = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.foursquare_down);
                    downAnimation.setFillAfter(true);
                }
                startAnimation(downAnimation);
                // Claiming ACTION_DOWN makes the later MOVE, UP and CANCEL events of the gesture
                // come here even when no child took the press, so the release animation can still
                // run.
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (null == upAnimation) {
                    upAnimation = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.foursquare_up);
                    upAnimation.setFillAfter(true);
                }
                // Removes the held down animation so the release starts from a cleared state.
                clearAnimation();
                startAnimation(upAnimation);
                break;
            default:
                break;
        }
        return result;
    }
}
