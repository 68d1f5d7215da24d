/*
 * Runs a footer bar's show or hide animation and reports its start and end to an optional Callback
 * and an optional StateListener. show and hide both go through run. run either starts the
 * animation with a fresh listener or, when not animated, fires start and end at once.
 */
package com.draletro.beauty.gallery.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slides a footer bar in and out with the given animations and tells its callback and listener
 * when showing or hiding starts and ends. The bar is made visible when showing starts; what
 * happens to it once hidden is left to the callers.
 */
public class FooterAnimator {

    public interface Callback {
        void onHideStart();

        void onHidden();

        void onShowStart();

        void onShown();
    }

    public interface StateListener {
        void onShowStart();

        void onShowEnd();

        void onHideStart();

        void onHideEnd();
    }

    final View view;
    final Animation showAnimation;
    final Animation hideAnimation;
    Callback callback;
    StateListener listener;

    public FooterAnimator(View view, Animation showAnimation, Animation hideAnimation) {
        this.view = view;
        this.showAnimation = showAnimation;
        this.hideAnimation = hideAnimation;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void show(boolean animated) {
        // Made visible before animating so the show animation can be seen; hide never changes
        // visibility.
        view.setVisibility(View.VISIBLE);
        run(true, animated ? showAnimation : null);
    }

    public void hide(boolean animated) {
        run(false, animated ? hideAnimation : null);
    }

    void run(final boolean showing, Animation animation) {
        // Stops any animation still on the view before starting the next one.
        view.clearAnimation();
        if (animation == null) {
            // Without an animation, start and end fire at once on the calling thread, so callers
            // see the same four steps either way.
            onStart(showing);
            onEnd(showing);
            return;
        }
        // Each run sets a new listener on the shared Animation object, replacing the one from the
        // previous run in the same direction.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                onStart(showing);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                onEnd(showing);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    void onStart(boolean showing) {
        if (callback != null) {
            // The callback hears each event before the listener.
            if (showing) callback.onShowStart(); else callback.onHideStart();
        }
        if (listener != null) {
            if (showing) listener.onShowStart(); else listener.onHideStart();
        }
    }

    void onEnd(boolean showing) {
        if (callback != null) {
            if (showing) callback.onShown(); else callback.onHidden();
        }
        if (listener != null) {
            if (showing) listener.onShowEnd(); else listener.onHideEnd();
        }
    }
}
