/*
 * Plays one video file full screen, with a header and footer of controls that can be shown or
 * hidden. onCreateView reads the path and loop flag from the arguments and binds the views, then
 * setupPlayer hands the container, path and playerCallback to a GalleryVideoWatcher. The watcher
 * reports state back through playerCallback, which updates the play icon, seekbar and time labels
 * and forwards events to the parent fragment's PlaybackListener. Taps on the container toggle the
 * controls with animations, and animatingCount blocks taps while those run. onPause and onResume
 * pause and restart only playback that was active, and onDestroyView resets and drops the player.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.bitmap.GalleryVideoWatcher;
import com.draletro.beauty.gallery.bitmap.TimeFormatUtils;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.fragment.FuActivity;

public class GalleryVideoFragment extends BaseFragment {
    static final String TAG = "FragmentGalleryVideo";
    private RelativeLayout videoContainer;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView playButton;
    /**
     * Reads progressBar, playButton and the time labels, which are bound later in onCreateView; it
     * reaches the player only through setupPlayer, after those views exist.
     */
    GalleryVideoWatcher.PlaybackListener playerCallback = new GalleryVideoWatcher.PlaybackListener() {
        @Override
        public void onPrepared() {
            if (progressBar != null && videoPlayer != null) {
                // Seeking is enabled only when the player reports a positive duration, so a
                // duration of 0 leaves the bar unseekable.
                progressBar.setSeekable(videoPlayer.getDuration() > 0);
            }
        }

        @Override
        public void onStart() {
            playButton.setImageResource(GalleryResources.Drawable.ic_video_stop_small);
            // Starting playback hides the header and footer; hideControls returns at once if they
            // are already hidden.
            hideControls();
            if (playbackListener != null) {
                playbackListener.onPlaybackStarted();
            }
        }

        @Override
        public void onPause() {
            playButton.setImageResource(GalleryResources.Drawable.ic_video_play_small);
        }

        @Override
        public void onStop() {
            playButton.setImageResource(GalleryResources.Drawable.ic_video_play_small);
            if (playbackListener != null) {
                // A stop reaches the parent as released(), while onPlaybackStopped is sent only
                // when preparing fails.
                playbackListener.released();
            }
        }

        @Override
        public void onPrepareFailed() {
            if (playbackListener != null) {
                playbackListener.onPlaybackStopped();
            }
            playButton.setImageResource(GalleryResources.Drawable.ic_video_play_small);
        }

        @Override
        public void onCompletion() {
            playButton.setImageResource(GalleryResources.Drawable.ic_video_play_small);
            // Reaching the end of the video leaves the page through finish().
            finish();
        }

        @Override
        public void onProgress(int progress, int duration) {
            // Each progress tick from the player sets both the bar position and its max, and
            // formats the same two values into the labels.
            progressBar.setProgress(progress);
            progressBar.setMax(duration);
            currentTimeText.setText(TimeFormatUtils.formatDuration(progress));
            durationText.setText(TimeFormatUtils.formatDuration(duration));
        }
    };
    private GallerySeekbar progressBar;
    private ImageView goBackButton;

    private Animation headerShowAnim;
    private Animation headerHideAnim;
    private Animation footerShowAnim;
    private Animation footerHideAnim;
    private View headerView;
    private View footerView;
    String videoPath;
    GalleryVideoWatcher videoPlayer;
    /**
     * Taken from the "video_loop" argument, which defaults to true when the key is absent.
     */
    boolean loopPlayback;
    boolean autoPlay = false;
    private boolean controlsHidden = false;
    /**
     * Number of header or footer animations now running, kept by the shared listener in
     * initAnimations; while it is above zero, container taps are ignored.
     */
    private int animatingCount;
    private boolean animationsInitialized = false;

    /**
     * True only between a touch start that paused a showing player and the matching touch stop,
     * which then resumes playback.
     */
    private boolean seekingByUser = false;
    /**
     * Set only when onPause itself paused a player that was set to play, so onResume restarts just
     * that playback and not one the user paused.
     */
    private boolean pausedByHost = false;

    /**
     * Stays null when the parent fragment does not implement PlaybackListener, and each callback
     * checks for that.
     */
    private PlaybackListener playbackListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from getParentFragment() only if that object implements PlaybackListener; otherwise
        // callbacks go nowhere.
        if (getParentFragment() instanceof PlaybackListener) {
            playbackListener = (PlaybackListener) getParentFragment();
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layoutView = (RelativeLayout) inflater.inflate(GalleryResources.Layout.frag_gallery_video, container, false);

        Logger.d(TAG, "onCreateView");

        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("video_path");
            loopPlayback = args.getBoolean("video_loop", true);
        }

        videoContainer = (RelativeLayout) layoutView.findViewById(GalleryResources.Id.gallery_video_conatiner);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore taps while the header/footer animations are running
                if (animatingCount > 0) {
                    return;
                }
                toggleControls();
            }
        });

        currentTimeText = (TextView) layoutView.findViewById(GalleryResources.Id.gallery_video_time_begin);
        durationText = (TextView) layoutView.findViewById(GalleryResources.Id.gallery_video_time_end);
        playButton = (ImageView) layoutView.findViewById(GalleryResources.Id.gallery_video_play_btn);
        progressBar = (GallerySeekbar) layoutView.findViewById(GalleryResources.Id.gallery_video_progress);
        goBackButton = (ImageView) layoutView.findViewById(GalleryResources.Id.gallery_video_goback);

        headerView = layoutView.findViewById(GalleryResources.Id.gallery_video_header);
        footerView = layoutView.findViewById(GalleryResources.Id.gallery_video_footer);

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Updates pushed by onProgress arrive with fromUser
                // false and are ignored here, so they cause no seek of their own.
                if (fromUser && videoPlayer != null) {
                    videoPlayer.seekTo(progress);
                    currentTimeText.setText(TimeFormatUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused for the drag only when the player is showing; seekingByUser
                // records this so that onStopTrackingTouch resumes only in that case.
                if (videoPlayer != null && videoPlayer.isShowing()) {
                    seekingByUser = true;
                    videoPlayer.pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekingByUser) {
                    seekingByUser = false;
                    videoPlayer.play();
                }
            }
        });

        // Both labels show a formatted zero until the first onProgress call arrives.
        currentTimeText.setText(TimeFormatUtils.formatDuration(0L));
        durationText.setText(TimeFormatUtils.formatDuration(0L));

        setupPlayer();

        initAnimations();

        // The views start GONE while controlsHidden is still false. So the first toggle only sets
        // the flag and runs no animation, because hideControls animates visible views only, and
        // the second toggle shows them.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        if (videoPlayer != null) {
            // The player is reset and the field cleared, so any later callback or lifecycle step
            // that checks videoPlayer for null skips playback work.
            videoPlayer.reset();
        }
        videoPlayer = null;
        super.onDestroyView();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused only if it was set to play when ready; pausedByHost then tells
        // onResume to restart it.
        if (videoPlayer != null && videoPlayer.isPlayWhenReady()) {
            videoPlayer.pausePlayback();
            pausedByHost = true;
        }
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null && pausedByHost) {
            videoPlayer.play();
        }
        // Cleared on every resume, so a flag from an earlier pause cannot restart playback later.
        pausedByHost = false;
        Logger.d(TAG, "onResume");

    }

    /**
     * On host pause and resume the player is muted and unmuted rather than paused, so the video
     * keeps running silently.
     */
    public void onHostPause() {
        if (videoPlayer != null) {
            videoPlayer.mute();
        }
    }

    public void onHostResume() {
        if (videoPlayer != null) {
            videoPlayer.unmute();
        }
    }

    private void setupPlayer() {
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        // A watcher is created only when none exists; attachPath then binds it to the container,
        // path, callback and loop flag.
        if (videoPlayer == null) {
            videoPlayer = new GalleryVideoWatcher(getContext());
        }
        videoPlayer.attachPath(videoContainer, videoPath, playerCallback, loopPlayback);
    }

    /**
     * Sets the play icon straight away instead of waiting for the onPause callback; resumePlayback
     * below does the same with the stop icon.
     */
    private void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
            playButton.setImageResource(GalleryResources.Drawable.ic_video_play_small);
        }
    }

    private void resumePlayback() {
        if (videoPlayer != null) {
            videoPlayer.play();
            playButton.setImageResource(GalleryResources.Drawable.ic_video_stop_small);
        }
    }

    private void togglePlayback() {
        if (videoPlayer != null) {
            // The returned flag is the new play-when-ready state: true shows the stop icon and
            // false the play icon.
            boolean isReady = videoPlayer.togglePlayback();
            playButton.setImageResource(isReady ? GalleryResources.Drawable.ic_video_stop_small
                    : GalleryResources.Drawable.ic_video_play_small);
        }
    }


    private void initAnimations() {
        // Guards against loading the animations twice; recreated views reuse the same Animation
        // objects.
        if (!animationsInitialized) {
            animationsInitialized = true;
        } else {
            return;
        }

        footerShowAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_show);
        footerHideAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_hide);
        headerShowAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_header_show);
        headerHideAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_header_hide);
        // One listener serves all four animations, so animatingCount counts any overlap. When the
        // header and footer start together the count is 2, and taps stay blocked until both have
        // ended.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ++animatingCount;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                --animatingCount;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // Fill-after keeps the last frame, so hidden controls stay out of sight although their
        // visibility stays VISIBLE.
        headerHideAnim.setFillAfter(true);
        headerShowAnim.setFillAfter(true);
        footerShowAnim.setFillAfter(true);
        footerHideAnim.setFillAfter(true);

        headerHideAnim.setAnimationListener(listener);
        headerShowAnim.setAnimationListener(listener);
        footerShowAnim.setAnimationListener(listener);
        footerHideAnim.setAnimationListener(listener);
    }

    private void hideControls() {
        if (controlsHidden) {
            return;
        }

        // The flag is set even when neither view is visible, so the next toggle goes to
        // showControls.
        controlsHidden = true;
        if (headerView.getVisibility() == View.VISIBLE) {
            headerView.clearAnimation();
            headerView.startAnimation(headerHideAnim);
        }

        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.clearAnimation();
            footerView.startAnimation(footerHideAnim);
        }
    }

    private void showControls() {
        if (!controlsHidden) {
            return;
        }

        // Views are made VISIBLE before the show animations start, because a GONE view draws
        // nothing.
        if (headerView.getVisibility() != View.VISIBLE) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }

        controlsHidden = false;
        // Clears any hide animation that is running or filled-after before the show animations
        // start.
        headerView.clearAnimation();
        footerView.clearAnimation();
        footerView.startAnimation(footerShowAnim);
        headerView.startAnimation(headerShowAnim);
    }

    private void toggleControls() {
        if (controlsHidden) {
            showControls();
        } else {
            hideControls();
        }

    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // The activity stays full screen while this page is shown and onExit undoes it; getActivity() must
        // return a FuActivity for the cast.
        FuActivity.setFullscreen( (FuActivity) getActivity() );
    }

    @Override
    protected void onExit(FragmentHost newFragment) {
        super.onExit(newFragment);
        FuActivity.clearFullscreen( (FuActivity) getActivity() );
    }

    @Override
    protected boolean allowsBackPress() {
        // Back press is always allowed for this page.
        return true;
    }

    /**
     * Implemented by a parent fragment to follow playback: onPlaybackStarted on start,
     * onPlaybackStopped when preparing fails, and released on stop.
     */
    public interface PlaybackListener {
        void onPlaybackStopped();

        void onPlaybackStarted();

        void released();
    }
}
