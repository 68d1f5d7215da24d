/*
 * Plays a frame-by-frame animation on an ImageView by swapping its background through a chain of
 * delayed tasks posted on the view. The constructor loads frame ids from a typed-array resource
 * and schedules the first frame at once. Each run of frameTask shows the current frame, then
 * schedules the next one or wraps to 0 when repeating. The view is held weakly, so once it is gone
 * no further frames are posted and the chain ends. stop and start both cancel the pending task
 * before resetting.
 */
package com.draletro.beauty.uimodule;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.widget.ImageView;

import com.lemon.faceu.common.core.AppCore;

import java.lang.ref.WeakReference;

public class FrameAnimator {

    private int frameDuration;  // 每帧时间
    private int lastFrame;  // 最后一帧的下标
    private int currentFrame;
    private int[] frameResIds;
    private WeakReference<ImageView> imageView;
    private boolean repeat;
    private AnimationListener listener;

    /**
     * Example with 3 frames and a 100 ms duration: frames 0, 1 and 2 appear 100, 200 and 300 ms
     * after play(0), and then onAnimationEnd fires or playback restarts at frame 0.
     */
    Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Start is reported every time frame 0 is shown, so it fires again after each repeat.
            if (currentFrame == 0) {
                if (null != listener){
                    listener.onAnimationStart();
                }
            }

            ImageView view = imageView.get();
            if (view != null) {
                view.setBackgroundResource(frameResIds[currentFrame]);
            }
            if (currentFrame == lastFrame) {
                if (repeat) {
                    if (null != listener){
                        listener.onAnimationRepeat();
                    }
                    play(0);
                } else {
                    if (null != listener){
                        listener.onAnimationEnd();
                    }
                }
            } else {
                play(currentFrame + 1);
            }
        }
    };

    public FrameAnimator(ImageView imageView, @ArrayRes int frameIdsResId, int duration, boolean repeat) {
        this.imageView = new WeakReference<>(imageView);
        this.frameResIds = loadFrameIds(frameIdsResId);
        this.frameDuration = duration;
        this.lastFrame = frameResIds.length - 1;
        this.repeat = repeat;
        // Playback begins in the constructor, but the first frame runs only after one frame delay.
        // A listener set right after construction on the same thread still receives
        // onAnimationStart.
        play(0);
    }

    private void play(int frame) {
        this.currentFrame = frame;
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            imageView.postDelayed(frameTask, frameDuration);
        }
    }

    public void stop() {
        ImageView view = this.imageView.get();
        if (view != null) {
            // Only the pending frame is cancelled; the view keeps the last background it was
            // given.
            view.removeCallbacks(this.frameTask);
        }
        this.currentFrame = 0;
    }

    public void start() {
        ImageView view = this.imageView.get();
        if (view != null) {
            // The pending task is removed first so that two frame chains never run on the same
            // view.
            view.removeCallbacks(this.frameTask);
        }
        play(0);
    }

    public void setAnimationListener(AnimationListener listener){
        this.listener = listener;
    }

    private int[] loadFrameIds(int frameIdsResId) {
        Resources resources = AppCore.getInstance().getContext().getResources();
        TypedArray typedArray = resources.obtainTypedArray(frameIdsResId);
        int count = typedArray.length();
        int[] ids = new int[count];
        for (int i = 0; i < count; ++i) {
            // Entries that are not resource ids are stored as NO_VALUE (-1).
            ids[i] = typedArray.getResourceId(i, BuildInfo.NO_VALUE);
        }
        // The TypedArray is recycled once all ids have been copied out.
        typedArray.recycle();
        return ids;
    }

    public interface AnimationListener{
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationEnd();
    }

}
