/*
 * Plays a local video file with MediaPlayer into a TextureView that it adds to a caller-supplied
 * container. open and openPath lead to openStream, which resets any earlier session, attaches the
 * view and starts asynchronous preparation. Playback starts in startWhenReady only once three
 * flags agree: the player is prepared, the surface exists and playWhenReady is set. seekPosition
 * carries the position across pauses, surface loss and completion and is applied on each start.
 * Events go to a single SimpleVideoWatcherListener, and progressUpdater posts position updates on
 * the main looper while playing.
 */
package com.draletro.beauty.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleVideoWatcherWrap {
    static final String TAG = "Movie.SimpleVideoWatcherWrap";
    RelativeLayout container;
    TextureView textureView;
    FileInputStream videoStream;
    Surface surface;
    MediaPlayer mediaPlayer;
    boolean looping = false;
    /**
     * User intent rather than player state; pause, toggle and play change it even before
     * preparation, and startWhenReady reads it.
     */
    boolean playWhenReady = true;
    boolean prepared = false;
    boolean surfaceReady = false;
    /**
     * Set when a non-looping video ends; it blocks repeat completion handling until the next start
     * and makes setSurface seek 500 ms before the saved position.
     */
    boolean completed;
    /**
     * Milliseconds; reset to 0 on completion and on release.
     */
    int seekPosition;
    SimpleVideoWatcherListener listener;
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface may arrive before or after onPrepared; whichever comes second starts
            // playback through startWhenReady.
            setSurface(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            setSurface(null);
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.d(TAG, "onPrepared:" + mediaPlayer);
            // Each open creates a new player, so callbacks from an older one are ignored and
            // cannot mark the current one prepared.
            if (mediaPlayer != SimpleVideoWatcherWrap.this.mediaPlayer) {
                return;
            }
            prepared = true;
            if (listener != null) {
                listener.onReady();
            }
            startWhenReady();
        }
    };
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Skips stale players, unprepared players and duplicate completion events.
            if (mp != mediaPlayer || !prepared || completed) {
                return;
            }
            if (listener != null) {
                // Reports the bar as full, since the last timer tick may have landed short of the
                // end.
                listener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                listener.onPlaybackCompleted();
            }
            // The next play starts from the beginning, and the video stays stopped until play or
            // toggle is called.
            seekPosition = 0;
            playWhenReady = false;
            completed = true;
        }
    };
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            int offset = mediaPlayer.getCurrentPosition();
            int max = mediaPlayer.getDuration();
            if (listener != null) {
                listener.onProgress(offset, max);
            }
            long now = SystemClock.uptimeMillis();
            // Aligns ticks to whole uptime seconds: now = 12345 gives remainder 345, so the next
            // run is posted at 13000. The chain ends once the player stops playing and is
            // restarted by start().
            long remainder = now % 1000;
            // schedule the next update on the next full second
            if (mediaPlayer.isPlaying()) {
                handler.postAtTime(this, now + 1000 - remainder);
            }
        }
    };
    boolean muted = false;
    /**
     * Main-looper handler, so progress callbacks reach the listener on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public SimpleVideoWatcherWrap(Context context) {
        this.textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }


    public void open(RelativeLayout container, InputStream videoStream,
                     SimpleVideoWatcherListener callback, boolean looping) {
        if (videoStream == null) {
            return;
        }
        // Only a file stream gives the file descriptor that initPlayer passes to setDataSource.
        if (!(videoStream instanceof FileInputStream)) {
            throw new RuntimeException("only support FileInputStream");
        }
        openStream(container, (FileInputStream) videoStream, callback, looping);
    }

    public void openPath(RelativeLayout container, String path,
                         SimpleVideoWatcherListener callback, boolean looping) {
        if (StringUtils.isNullOrEmpty(path)) {
            return;
        }
        // If the file cannot be opened, videoStream stays null and openStream returns without
        // touching the current session.
        FileInputStream videoStream = null;
        try {
            videoStream = new FileInputStream(path);
        } catch (Exception e) {
            Logger.e(TAG, "can't get fd from videoPath: " + path);
        }
        openStream(container, videoStream, callback, looping);
    }


    void openStream(RelativeLayout container, FileInputStream videoStream, SimpleVideoWatcherListener callback,
                    boolean looping) {
        if (videoStream == null) {
            return;
        }
        // Releases the old player and calls the old listener's onStop before the new listener is
        // stored.
        reset();

        // Set after reset because release clears it, so every newly opened video plays as soon as
        // it is ready.
        playWhenReady = true;
        this.container = container;
        this.videoStream = videoStream;
        this.listener = callback;
        this.looping = looping;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.textureView.setLayoutParams(params);
        container.addView(textureView);
        // Set again because removeTextureView cleared it during reset.
        this.textureView.setSurfaceTextureListener(surfaceTextureListener);
        initPlayer();
    }

    public void reset() {
        removeTextureView();
        release();
    }

    public void pause() {
        playWhenReady = false;
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Saved because startWhenReady seeks to seekPosition after every start.
            seekPosition = mediaPlayer.getCurrentPosition();
        }
    }

    public boolean toggle() {
        // Flips intent first; when it turns on, playback waits in startWhenReady for preparation
        // and surface.
        playWhenReady = !playWhenReady;
        if (playWhenReady) {
            startWhenReady();
        } else if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                seekPosition = mediaPlayer.getCurrentPosition();
            }
        }
        return playWhenReady;
    }

    public void play() {
        playWhenReady = true;
        startWhenReady();
    }

    void initPlayer() {
        // Subclassed so every start, from any caller, restarts the progress chain with an
        // immediate update and notifies onStart, and every pause notifies onPause.
        mediaPlayer = new MediaPlayer() {
            @Override
            public void start() {
                Logger.d(TAG, "start：");
                super.start();
                // Drops any pending tick first so two update chains never run at once.
                handler.removeCallbacks(progressUpdater);
                progressUpdater.run();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void pause() {
                super.pause();
                if (listener != null) {
                    listener.onPause();
                }
            }
        };
        try {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(videoStream.getFD());
            mediaPlayer.setOnPreparedListener(preparedListener);
            // surface may still be null; setSurface hands the real one to the player when the
            // texture becomes available.
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();

            // Volume is set on each new player so a mute carries over to the next file.
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
            // A looping player never reports completion, so the completion listener is attached
            // only when not looping.
            if (looping) {
                mediaPlayer.setLooping(true);
            } else {
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    MediaPlayer current = mediaPlayer;
                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    TextureView view = textureView;
                }
            });

            Logger.d(TAG, "init MediaPlayer");
        } catch (IOException ex) {
            // After a failure prepared stays false, so startWhenReady never starts this player.
            Logger.e(TAG, "MediaPlayer init failed, " + ex.getMessage());
        }
    }

    /**
     * Stops and frees the player, closes the stream and resets prepared, surfaceReady, completed,
     * playWhenReady and seekPosition; muted and looping are kept, and onStop is sent only if a
     * player existed.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (listener != null) {
                listener.onStop();
            }
        }
        StringUtils.closeQuietly(videoStream);
        videoStream = null;
        // Cleared after onStop, so later events go nowhere until the next open.
        listener = null;
        playWhenReady = false;
        prepared = false;
        surfaceReady = false;
        completed = false;
        seekPosition = 0;
    }

    void removeTextureView() {
        Logger.d(TAG, "removeTextureView");
        if (textureView != null) {
            // Detaching the listener first keeps the destroy callback from view removal away from
            // setSurface.
            textureView.setSurfaceTextureListener(null);
            if (container != null) {
                container.removeView(textureView);
            }
        }
    }


    /**
     * Without a player the call does nothing and the muted flag stays as it was.
     */
    public void mute() {
        if (mediaPlayer != null) {
            muted = true;
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            muted = false;
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    public boolean isAvailable() {
        return textureView.isAvailable();
    }

    public boolean isShowing() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Reads the video's rotation tag and applies it as a rotation of the view's content; any
     * failure is logged and the view is left unchanged.
     */
    private void setupRotation(TextureView textureView, FileInputStream in) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(in.getFD());
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotationVal = StringUtils.parseInt(rotation);
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationVal);
            textureView.setTransform(matrix);
        } catch (Exception ex) {
            Logger.e(TAG, "setupTextureWithSource failed, " + in, ex);
        }
    }

    /**
     * Returns the largest size with the maxWidth:maxHeight aspect ratio that fits inside width by
     * height. Example: 1000x500 with max 4x3 compares 500*4=2000 against 3*1000=3000, so y=500 and
     * x=500*4/3≈666.7.
     */
    public static PointF fitSize(int width, int height, int maxWidth, int maxHeight) {
        PointF p = new PointF();
        if (height * maxWidth > maxHeight * width) {
            p.x = width;
            p.y = 1f * width * maxHeight / maxWidth;
        } else {
            p.y = height;
            p.x = 1f * height * maxWidth / maxHeight;
        }
        return p;
    }

    private void setSurface(Surface surface) {
        Logger.d(TAG, "setupSurface:" + surface);
        this.surface = surface;
        surfaceReady = surface != null;
        if (mediaPlayer != null) {
            if (surfaceReady) {
                // A new surface resumes from the saved position; a completed video seeks 500 ms
                // earlier.
                int position = seekPosition;
                if (completed) {
                    position = position - 500;
                }
                seekTo(position);
            }
            mediaPlayer.setSurface(surface);
        }
        if (surfaceReady) {
            startWhenReady();
        } else {
            // Surface lost: remember the position and pause, so playback continues there when a
            // new surface arrives.
            if (mediaPlayer.isPlaying()) {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
        }
    }

    private void startWhenReady() {
        Logger.d(TAG, "playWhenReady, surfaceReady:" + surfaceReady
                + ", playReady:" + prepared + ",playwhenready:" + playWhenReady);
        if (mediaPlayer == null) {
            return;
        }
        // Whichever of onPrepared, setSurface, play or toggle completes the three conditions
        // starts playback.
        if (prepared && surfaceReady && playWhenReady) {
            if (completed) {
                completed = false;
            }
            Logger.d(TAG, "playWhenReady：" + seekPosition);
            mediaPlayer.start();
            // The seek after start makes a paused or surface-restored video continue from
            // seekPosition, which is 0 on first play.
            mediaPlayer.seekTo(seekPosition);
        }
    }

    public void seekTo(int offset) {
        if (mediaPlayer != null) {
            // Stored even before preparation so the first start seeks to it; without a player the
            // call is ignored.
            this.seekPosition = offset;
            if (prepared) {
                mediaPlayer.seekTo(offset);
            }
        }
    }

    public int getDuration() {
        // Returns 0 without a player or before preparation.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Receives the watcher's events: onStart and onPause fire from the player's own start and
     * pause, onStop from release, and onProgress from the timer and on completion.
     */
    public interface SimpleVideoWatcherListener {
        void onReady();

        void onPlaybackCompleted();

        void onReset();

        void onProgress(int offset, int duration);

        void onPause();

        void onStart();

        void onStop();
    }

}
