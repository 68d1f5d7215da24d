/*
 * Drives a fixed-length filter transition: each drawFrame call advances a frame counter, passes
 * the interpolated fraction to the TransitionAnimationRender as its factor, and draws with the
 * current RenderParams. Listener callbacks for start, progress and end are not run inline but
 * posted to a private HandlerThread. start posts the start callbacks followed by a reset that
 * switches the GlView to mode 1. Once the counter passes its limit, drawFrame switches the view
 * back to mode 0, requests one more render and posts the end callbacks. destroy cancels an
 * unfinished run and then quits the callback thread.
 */
package com.lm.fucamera.display;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.lm.fucamera.stats.RenderStats;
import com.lm.fucamera.render.TransitionAnimationRender;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class AnimationTransition {
    /**
     * render arguments.
     */
    public static class RenderParams {
        public int width;
        public int height;
        public FloatBuffer vertexBuffer;
        public FloatBuffer texCoordBuffer;

        public RenderParams(int width, int height, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
            this.width = width;
            this.height = height;
            this.vertexBuffer = vertexBuffer;
            this.texCoordBuffer = texCoordBuffer;
        }
    }

    public interface AnimationListener {
        void onAnimationProgress(float progress);

        void onAnimationEnd();

        void onAnimationStart();
    }


    private static final String TAG = "TransitionAnimationCtr";

    /**
     * Frame count of the transition, held as a float so progress / MAX_PROGRESS is float division;
     * progress runs 0 through 20, so 21 frames carry animation factors.
     */
    private static final float MAX_PROGRESS = 20;

    /**
     * Set in resetAnimation and read only by the duration log when the transition ends.
     */
    private long animationStartTime = 0;

    /**
     * used to render filter frame animation.
     */
    private TransitionAnimationRender renderer;

    private GlView glView;

    /**
     * progress of change animation, counted in frames.
     */
    private int progress = 0;

    /**
     * interpolator of change animation.
     */
    private Interpolator mInterpolator = new AccelerateInterpolator();

    /**
     * if change animation end.
     */
    private boolean ended = false;


    private RenderParams params;

    /**
     * Private copy of the listeners passed in; it is read and cleared only inside runnables on the
     * animation thread.
     */
    private List<AnimationListener> listeners;

    /**
     * The new thread to execute animation progress callback.
     */
    private HandlerThread animationThread;
    private Handler animationHandler;

    public AnimationTransition(TransitionAnimationRender renderer,
                               RenderParams params,
                               GlView glView,
                               List<AnimationListener> listeners) {
        this.renderer = renderer;

        // The renderer starts at factor 0, the same value drawFrame sets on its first animated
        // frame.
        this.renderer.setFactor(0.0f);
        this.params = params;
        this.glView = glView;

        this.listeners = new ArrayList<>(listeners);

        // start animation thread
        animationThread = new HandlerThread("animation");
        animationThread.start();
        // getLooper is called after start so the thread is alive and its looper exists; the
        // Handler then runs every posted callback on that thread.
        animationHandler = new Handler(animationThread.getLooper());
    }

    public void setParams(RenderParams params) {
        this.params = params;
    }

    /**
     * Called once per rendered frame; unless renderer or params is null it always ends by drawing
     * with the current params, including after the transition has finished.
     */
    public void drawFrame() {

        if (renderer == null || params == null) {
            Log.w(TAG, "No render or no arguments.");
            return;
        }

        if (progress <= MAX_PROGRESS) {

            float fractionAnim = progress / MAX_PROGRESS;

            // Example with the default AccelerateInterpolator (t squared): at progress 10 the
            // fraction is 0.5 and the factor 0.25; at 20 both are 1.0.
            final float interpolatedProgress = mInterpolator.getInterpolation(fractionAnim);
            renderer.setFactor(interpolatedProgress);
            // interpolatedProgress is final so the posted Runnable captures this frame's value;
            // callbacks may run after later frames have already drawn.
            animationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners == null || listeners.isEmpty()) {
                        return;
                    }
                    for (AnimationListener listener : listeners) {
                        listener.onAnimationProgress(interpolatedProgress);
                    }
                }
            });

            // After the last animated frame the counter reaches 21, which sends the next call into
            // the end branch.
            progress++;
            RenderStats.INSTANCE.recordFrame();
        } else {
            // ended makes the end handling run once per run; later frames only redraw.
            if (!ended) {
                ended = true;
                glView.setMode(0);
                // just render one frame after transition
                glView.requestRender();

                animationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners == null || listeners.isEmpty()) {
                            return;
                        }
                        for (AnimationListener listener : listeners) {
                            listener.onAnimationEnd();
                        }
                    }
                });

                Log.d(TAG, "animation cost:" + (System.currentTimeMillis() - animationStartTime));
            }
        }

        renderer.draw(params.width,
                params.height,
                params.vertexBuffer,
                params.texCoordBuffer);
    }


    /**
     * Throws once the handler field is null, which happens only after destroy's quit runnable has
     * run.
     */
    public void start() {
        if (animationHandler == null) {
            throw new IllegalStateException("This instance has been destroyed.");
        }

        // Start callbacks and the reset both run on the animation thread, so the counter is reset
        // only after every listener has been told of the start; drawFrame calls made before then
        // still see the old counter.
        animationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners == null || listeners.isEmpty()) {
                    resetAnimation();
                    return;
                }
                for (AnimationListener listener : listeners) {
                    listener.onAnimationStart();
                }
                resetAnimation();
            }
        });
    }

    /**
     * Cancelling an unfinished run posts end callbacks that then clear the listener list; the quit
     * request is posted after them, so the looper runs those callbacks first.
     */
    public void destroy() {
        if (!ended) {
            // cancel animation
            ended = true;
            glView.setMode(0);

            animationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners == null || listeners.isEmpty()) {
                        return;
                    }

                    for (AnimationListener listener : listeners) {
                        listener.onAnimationEnd();
                    }
                    listeners.clear();
                }
            });
        }

        if (animationHandler == null) {
            Log.w(TAG, "This instance has been destroyed.");
        } else {
            animationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Quitting the looper drops any callbacks posted later; the fields are cleared
                    // on the animation thread itself.
                    animationHandler.getLooper().quit();
                    animationHandler = null;
                    animationThread = null;
                }
            });
        }
    }

    /**
     * Mode 1 is held for the whole transition; drawFrame and destroy set mode 0 when it finishes
     * or is cancelled.
     */
    private void resetAnimation() {
        progress = 0;
        ended = false;
        glView.setMode(1);

        animationStartTime = System.currentTimeMillis();
    }
}
