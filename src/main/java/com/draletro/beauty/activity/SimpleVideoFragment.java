/*
 * Plays one local video inside a fragment. onCreateView reads the path and loop flag from the
 * arguments, wires the play button, the seek bar and a tappable container, and hands the container
 * to a SimpleVideoWatcherWrap, which adds its own video view and reports back through
 * watcherCallback. The callback keeps the play icon, the seek bar range and the two time labels in
 * step with the player. It also forwards start, reset and stop events to a parent fragment that
 * implements SimpleVideoFragmentListener. onPause and onResume pause and restart playback around
 * the lifecycle, and onDestroyView resets and drops the watcher, so the playback and audio methods
 * check it for null first.
 */
package com.draletro.beauty.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.bitmap.TimeFormatUtils;
import com.draletro.beauty.uimodule.view.FuSeekbar;

public class SimpleVideoFragment extends Fragment {
    static final String TAG = "SimpleVideoFragment";
    /**
     * Read from the "video_path" argument; when it is null or empty, setupWatcher returns early
     * and watcher stays null, so the null-checked playback and audio calls do nothing.
     */
    String          videoPath;
    SimpleVideoWatcherWrap watcher;
    private ImageView        playButton;
    private RelativeLayout   container;
    private TextView         beginTimeView;
    private FuSeekbar progressBar;
    private TextView         endTimeView;
    private View             footerView;
    private SimpleVideoFragmentListener fragmentListener;
    private Animation footerShowAnim, footerHideAnim;
    private boolean footerHidden = false, footerAnimInitialized = false;
    boolean shouldPlayOnStart = false;

    // if seek when playing, will pause the video, and resume after the seek made
    private boolean resumeAfterSeek = false, nopControlLayer;
    /**
     * Set only when onPause actually paused a player that meant to play, so onResume restarts
     * playback the user had running and leaves a user-paused video paused.
     */
    private boolean pausedByLifecycle = false;
    /**
     * Defaults to true when the bundle lacks "video_loop", but stays false when there are no
     * arguments at all.
     */
    boolean videoLoop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // fragmentListener is set only when getParentFragment() implements the listener; otherwise it stays null,
        // and every use checks for that.
        if (getParentFragment() instanceof SimpleVideoFragmentListener) {
            fragmentListener = (SimpleVideoFragmentListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fg_simple_video, container, false);
        Logger.d(TAG, "onCreateView");
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("video_path");
            videoLoop = args.getBoolean("video_loop", true);
        }
        // Only the control-layer flag comes from saved state; the path and loop flag are read
        // again from the arguments each time the view is built.
        if (savedInstanceState != null) {
            nopControlLayer = savedInstanceState.getBoolean(KEY_NOP_CONTROL_LAYER);
        }

        this.container = (RelativeLayout) v.findViewById(R.id.simple_video_conatiner);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the control layer turned off, taps on the video do nothing instead of
                // sliding the footer in or out.
                if (nopControlLayer) {
                    return;
                }
                toggleFooter();
            }
        });
        this.beginTimeView = (TextView) v.findViewById(R.id.simple_video_time_begin);
        this.endTimeView = (TextView) v.findViewById(R.id.simple_video_time_end);
        this.playButton = (ImageView) v.findViewById(R.id.simple_video_play_btn);
        this.progressBar = (FuSeekbar) v.findViewById(R.id.simple_video_progress);
        this.footerView = v.findViewById(R.id.simple_video_footer);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onProgress also reaches this listener, so only user drags
                // become seeks; otherwise each timer tick would seek the player to where it
                // already is.
                if (!fromUser) {
                    return;
                }
                watcher.seekTo(progress);
                beginTimeView.setText(TimeFormatUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records whether the video was really playing when the drag began, so
                // onStopTrackingTouch resumes only then and a paused video stays paused after the
                // seek.
                if (watcher.isShowing()) {
                    resumeAfterSeek = true;
                    watcher.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (resumeAfterSeek) {
                    resumeAfterSeek = false;
                    watcher.play();
                }
            }
        });

        // Both labels start at zero; the real duration arrives with the first onProgress after the
        // player is prepared.
        beginTimeView.setText(TimeFormatUtils.formatDuration(0L));
        endTimeView.setText(TimeFormatUtils.formatDuration(0L));

        // Must run after container is looked up, because the watcher adds its video view to that
        // container.
        setupWatcher();
        initFooterAnimations();
        footerView.setVisibility(View.GONE);
        // The footer ends visible unless the control layer is off; footerHidden starts false to
        // match.
        footerView.setVisibility(nopControlLayer ? View.GONE : View.VISIBLE);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Resetting removes the video view from the layout being discarded and releases the
        // player; nulling the field turns later public control calls into no-ops.
        if (watcher != null) {
            watcher.reset();
        }
        watcher = null;
        super.onDestroyView();
    }

    /**
     * Works before or after the view exists: the footer is updated now if present, otherwise
     * onCreateView applies the flag. The flag also disables tap-to-toggle.
     */
    public void setControlLayerHidden(boolean hide) {
        nopControlLayer = hide;
        if (footerView != null) {
            footerView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void setShouldPlayOnStart(boolean setShouldPlayOnStart) {
        this.shouldPlayOnStart = setShouldPlayOnStart;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watcher's pause clears its own play-when-ready flag, so pausedByLifecycle is what
        // remembers that playback should resume.
        if (watcher != null && watcher.isPlayWhenReady()) {
            watcher.pause();
            pausedByLifecycle = true;
        }
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (watcher != null && pausedByLifecycle) {
            watcher.play();
        }
        // Cleared every time so a leftover flag cannot restart playback on a later resume.
        pausedByLifecycle = false;
        Logger.d(TAG, "onResume");
    }

    public void muteAudio() {
        if (watcher != null) {
            watcher.mute();
        }
    }

    public void unmuteAudio() {
        if (watcher != null) {
            watcher.unmute();
        }
    }

    /**
     * Reuses an existing watcher; openPath itself resets any earlier player and video view before
     * opening the file.
     */
    private void setupWatcher() {
        if (StringUtils.isNullOrEmpty(videoPath)) {
            return;
        }
        if (watcher == null) {
            watcher = new SimpleVideoWatcherWrap(getContext());
        }

        watcher.openPath(container, videoPath, watcherCallback, videoLoop);
    }

    SimpleVideoWatcherWrap.SimpleVideoWatcherListener watcherCallback = new SimpleVideoWatcherWrap.SimpleVideoWatcherListener() {
        @Override
        public void onReady() {
            if (progressBar != null && watcher != null) {
                // A file that reports no duration leaves the seek bar not seekable.
                progressBar.setSeekable(watcher.getDuration() > 0);
            }
        }

        @Override
        public void onStart() {
            playButton.setImageResource(R.drawable.ic_video_stop_small);
            // Starting playback slides the footer away; a tap on the container brings it back.
            hideFooter();
            if (fragmentListener != null) {
                fragmentListener.onPlaybackStarted();
            }
        }

        @Override
        public void onPause() {
            playButton.setImageResource(R.drawable.ic_video_play_small);
        }

        @Override
        public void onStop() {
            playButton.setImageResource(R.drawable.ic_video_play_small);
            if (fragmentListener != null) {
                // The watcher sends onStop from its release when a player existed, which happens
                // on every reset, including onDestroyView and each new openPath.
                fragmentListener.released();
            }
        }

        @Override
        public void onReset() {
            if (fragmentListener != null) {
                fragmentListener.onPlaybackReset();
            }
            playButton.setImageResource(R.drawable.ic_video_play_small);
        }

        @Override
        public void onPlaybackCompleted() {
            playButton.setImageResource(R.drawable.ic_video_play_small);
        }

        @Override
        public void onProgress(int offset, int duration) {
            progressBar.setProgress(offset);
            progressBar.setMax(duration);
            // Offsets and durations are MediaPlayer milliseconds, formatted by TimeFormatUtils.
            beginTimeView.setText(TimeFormatUtils.formatDuration(offset));
            endTimeView.setText(TimeFormatUtils.formatDuration(duration));
        }
    };

    public void pausePlayback() {
        if (watcher != null) {
            watcher.pause();
            // The icon is set here too, because the watcher's pause leaves an unprepared player
            // alone and then no onPause callback arrives.
            playButton.setImageResource(R.drawable.ic_video_play_small);
        }
    }

    public void resumePlayback() {
        if (watcher != null) {
            watcher.play();
            playButton.setImageResource(R.drawable.ic_video_stop_small);
        }
    }


    public void togglePlayback() {
        if (watcher != null) {
            // toggle returns the new intent, not the player state: true means play once prepared
            // and the surface exist, so the stop icon can show before playback begins.
            boolean playing = watcher.toggle();
            playButton.setImageResource(playing ? R.drawable.ic_video_stop_small :
                    R.drawable.ic_video_play_small);
        }
    }

    /**
     * Guarded so the animations load once per fragment instance; fillAfter holds the footer at
     * each animation's end state, since hiding never changes its visibility.
     */
    private void initFooterAnimations() {
        if (!footerAnimInitialized) {
            footerAnimInitialized = true;
            footerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_simple_video_footer_show);
            footerHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_simple_video_footer_hide);
            footerShowAnim.setFillAfter(true);
            footerHideAnim.setFillAfter(true);
        }
    }

    private void hideFooter() {
        if (footerHidden) {
            return;
        }
        footerHidden = true;
        // A GONE footer is only marked hidden, not animated.
        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.clearAnimation();
            footerView.startAnimation(footerHideAnim);
        }
    }

    private void showFooter() {
        if (!footerHidden) {
            return;
        }
        // A hidden footer is normally still VISIBLE with the hide animation's end state held, so
        // visibility needs fixing only when it was GONE.
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        footerHidden = false;
        footerView.clearAnimation();
        footerView.startAnimation(footerShowAnim);
    }

    private void toggleFooter() {
        if (footerHidden) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    /**
     * Implemented by the parent fragment to hear about the watcher's reset, start and stop events.
     */
    public interface SimpleVideoFragmentListener {
        void onPlaybackReset();

        void onPlaybackStarted();

        void released();
    }

    static final String KEY_NOP_CONTROL_LAYER = "key_nop_control_layer";

    /**
     * Saves the control-layer flag that onCreateView reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(KEY_NOP_CONTROL_LAYER, nopControlLayer);
    }
}
