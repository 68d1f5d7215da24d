/*
 * A loading overlay that shows and hides itself by animating its alpha over 500 ms. fadeIn makes
 * the view visible as its animation starts, and fadeOut sets it GONE once its animation ends. The
 * last fade-out animator is remembered so that a later fadeIn can cancel it before it can hide the
 * view.
 */
package com.draletro.beauty.uimodule.view.sns;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.UiResources;

public class SnsVideoLoadingLayout extends RelativeLayout {

    private final int animDuration = 500;
    private ProgressBar progressBar;
    private ObjectAnimator fadeOutAnimator;

    public SnsVideoLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_sns_video_loading, SnsVideoLoadingLayout.this);
        progressBar = findViewById(UiResources.IdRes.progressbar);
    }

    public SnsVideoLoadingLayout(Context context) {
        this(context, null);
    }

    public SnsVideoLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void fadeIn() {
        // Listeners are removed before cancel because cancel still delivers onAnimationEnd, which
        // would set the view GONE just as it fades back in.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        // The fade always starts from fully transparent, even if an interrupted fade-out had left
        // the view partly visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The view is made visible when the animation starts, so the fade can be seen even
                // if it was GONE.
                setVisibility(VISIBLE);
            }
        });
        animator.start();
    }

    public void fadeOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The view is GONE only after the fade completes, so it disappears without a
                // visible jump.
                setVisibility(GONE);
            }
        });

        // This animator is kept only so that fadeIn can find and cancel it.
        fadeOutAnimator = animator;
        animator.start();
    }
}
