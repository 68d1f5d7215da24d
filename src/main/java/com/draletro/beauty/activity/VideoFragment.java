/*
 * Plays one video file inside a RelativeLayout whose size comes from the fragment arguments, and
 * forwards playback events to a parent fragment that implements VideoListener. onCreateView reads
 * the arguments, sizes the container in updateLayout and then calls ensurePlayer, which needs
 * layoutParams to be set first. While autoControl is on, onPause and onResume pause and resume the
 * player, and userPaused blocks resuming. hidePlayer and showPlayer only mute and unmute, and
 * hiddenFlag keeps the muted state when changeVideo swaps in a new player.
 */
package com.draletro.beauty.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.camera.CameraFilterBase;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.view.VideoWatcherWrap;

public class VideoFragment extends Fragment {
    static final String TAG = "FragmentVideo";
    String videoPath;
    boolean loop;
    float contentRatio;
    VideoWatcherWrap player;
    private RelativeLayout container;
    boolean dontFitCameraRatio;

    FrameLayout.LayoutParams layoutParams;
    boolean userPaused = false;
    boolean autoControl = true;
    boolean hiddenFlag = false;
    private VideoListener listener;

    public interface VideoListener {
        void onVideoPrepared();

        void onVideoCompleted();

        void released();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the parent fragment implements VideoListener; otherwise
        // every callback below is skipped.
        if (getParentFragment() instanceof VideoListener) {
            listener = (VideoListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rt = (RelativeLayout) inflater.inflate(R.layout.frag_video, container, false);
        Logger.d(TAG, "onCreateView");
        Bundle b = getArguments();
        if (b != null) {
            videoPath = b.getString("video_path");
            // Looping defaults to true when absent, while content_ratio falls back to 0.
            loop = b.getBoolean("video_loop", true);
            contentRatio = b.getFloat("content_ratio");
            dontFitCameraRatio = b.getBoolean("dont_fit_camera_ratio");
        }
        this.container = rt;
        updateLayout();
        ensurePlayer();
        return rt;
    }

    void updateLayout() {
        // The cast requires the parent passed to inflate to be a FrameLayout, or this throws
        // ClassCastException.
        layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (dontFitCameraRatio) {
            FrameLayout.LayoutParams l = layoutParams;
            l.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            l.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = MiscUtil.getScreenWidth();
            // For example, with a 1080 px screen width: ratio 0.75 gives height 1440 and top
            // margin 0, ratio 1 gives 1080 below the top bar margin, and ratio 1.78 gives 606,
            // centred vertically, so on a 1920 px screen the margin is 657.
            layoutParams.height = (int) (MiscUtil.getScreenWidth() / contentRatio);
            if (contentRatio == 1) {
                layoutParams.topMargin = CameraFilterBase.topBarMarginPx;
            } else if (contentRatio < 1) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = (MiscUtil.getScreenHeight() - layoutParams.height) / 2;
            }
        }
        container.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes the next onCreateView build a fresh player for the new
        // container.
        player = null;
        super.onDestroyView();
    }

    public void setUserPaused(boolean userPaused) {
        this.userPaused = userPaused;
    }

    public boolean isUserPaused() {
        return userPaused;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        if (autoControl) {
            pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        if (autoControl) {
            resumePlayback();
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        resumePlayback();
    }

    public void releasePlayer() {
        if (player != null) {
            player.reset();
        }
    }

    public void resumePlayback() {
        ensurePlayer();
        // Resumes only when a player exists, it is not showing, the user has not paused and the
        // player reports itself available.
        if (player != null && !player.isShowing() && !userPaused) {
            if (player.isAvailable()) {
                player.resume();
            }
        }
    }

    public void hidePlayer() {
        hiddenFlag = true;
        if (player != null) {
            player.mute();
        }
    }

    public void showPlayer() {
        hiddenFlag = false;
        if (player != null) {
            player.unmute();
        }
    }

    private void ensurePlayer() {
        // With no video path no player is created, so the other methods check player for null.
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        if (player == null) {
            player = new VideoWatcherWrap(container, layoutParams.width, layoutParams.height);
            player.playPath(videoPath, playerListener, loop);
        } else {
            // An existing player is reused and restarted only when it reports being released.
            if (player.isReleased()) {
                player.playPath(videoPath, playerListener, loop);
            }
        }
    }

    /**
     * Needs onCreateView to have run, because container and layoutParams are used unguarded; the
     * old player is reset, then replaced by a new one.
     */
    public void changeVideo(String path) {
        releasePlayer();
        videoPath = path;
        player = new VideoWatcherWrap(container, layoutParams.width, layoutParams.height);
        player.playPath(videoPath, playerListener, loop);
        // Re-mutes the new player so a hidden fragment stays silent after the switch.
        if (hiddenFlag) {
            hidePlayer();
        }
    }

    VideoWatcherWrap.PlaybackListener playerListener = new VideoWatcherWrap.PlaybackListener() {

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onVideoPrepared();
            }
            // Pausing again at start keeps a new or restarted video from running after the user
            // paused.
            if (userPaused) {
                pausePlayer();
            }
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onInterrupted() {
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                listener.onVideoCompleted();
            }

        }

        @Override
        public void released() {
            if (listener != null) {
                listener.released();
            }

        }
    };

    /**
     * With autoControl off, lifecycle callbacks leave playback alone and the caller must call
     * pausePlayer and resume itself.
     */
    public void setAutoControl(boolean value) {
        autoControl = value;
    }

}
