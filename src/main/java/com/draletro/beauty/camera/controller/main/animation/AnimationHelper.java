/*
 * Runs view animations for the camera screen: a scale animation from resources, an endlessly
 * blinking alpha fade and a one-shot capture flash. Each animation is created on first use, cached
 * in a field and reused by every later call on any view.
 */
package com.draletro.beauty.camera.controller.main.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.gorgeous.liteinternational.lite.R;

public class AnimationHelper {
    private static final int DEFAULT_DURATION = 500;
    private Context mContext;

    public AnimationHelper(Context context){
        mContext = context;
    }

    Animation alphaAnimation = null;
    Animation scaleAnimation = null;
    Animation flashAnimation = null;

    public void startScaleAnimation(View targetView) {
        if (targetView == null) {
            return;
        }

        if (scaleAnimation == null) {
            scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_smaller_and_bigger);
        }

        targetView.startAnimation(scaleAnimation);
    }

    public void stopAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * A null view or non-positive duration does nothing. The alpha animation is shared, so a new
     * duration also affects any view still running it.
     */
    public void startAlphaAnimation(View view, int duration) {
        if (view == null || duration <= 0) {
            return;
        }

        if (alphaAnimation == null) {
            // Goes from opaque to transparent, then reverses and repeats forever, so the view
            // blinks; each direction lasts the given duration.
            alphaAnimation = new AlphaAnimation(1F, 0F);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
        }
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 500 ms each way gives one full blink per second.
     */
    public void startDefaultAlphaAnimation(View view) {
        startAlphaAnimation(view, DEFAULT_DURATION);
    }

    public void startFlashAnimation(final View view) {
        if (flashAnimation == null) {
            flashAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photo_capture_flash_anim);
        }
        // The view must be visible for the flash; the end listener clears it and sets it back to
        // GONE.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, so the end listener hides only the view passed
        // most recently.
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(flashAnimation);
        flashAnimation.start();
    }
}
