/*
 * Plays one video at a time from an open file descriptor into a TextureView that it adds to a
 * caller's RelativeLayout, using a MediaPlayer. The attach methods funnel into attachStream, which
 * tears down the previous player, sizes the view for the video, adds the view and starts preparing
 * a new player. Three flags must all be true before start() is called: prepared, set by the
 * prepared callback; surfaceReady, set by the surface texture callbacks; and playWhenReady, the
 * caller's intent. The prepared callback, setSurface (when a surface arrives) and play() each call
 * playWhenReady(), so playback begins on whichever of them leaves all three true. While playing,
 * progress is reported once a second from a main-looper Handler.
 */
package com.draletro.beauty.gallery.bitmap;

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
import android.widget.RelativeLayout;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GalleryVideoWatcher {
    static final String TAG = "Movie.GalleryVideoWatcherWrap";

    TextureView textureView;
    RelativeLayout container;

    /**
     * Owned by the watcher once attached: release() closes it and clears the field.
     */
    FileInputStream videoStream;
    PlaybackListener listener;

    MediaPlayer mediaPlayer;

    //-------- 播放状态机 --------- //
    int seekPosition;
    /**
     * Chooses between setLooping(true) and registering completionListener in createPlayer(), so a
     * looping video never reports completion.
     */
    boolean looping = false;
    /**
     * Caller's intent to play; kept even while the player or surface is not ready, and applied
     * later by playWhenReady().
     */
    boolean playWhenReady = true;
    /**
     * Set only by preparedListener for the current player; gates every call that is illegal before
     * preparation (stop, seekTo, getDuration).
     */
    boolean prepared = false;

    Surface surface;
    boolean surfaceReady = false;

    //视频播放是否完成
    boolean completed;

    /**
     * Callbacks fire on the main looper for progress; onProgress(duration, duration) also fires on
     * completion, and onStop fires only from release() when a player existed.
     */
    public interface PlaybackListener {
        void onPrepared();
        void onCompletion();
        void onPrepareFailed();
        void onProgress(int position, int duration);
        void onStart();
        void onPause();
        void onStop();
    }



    /**
     * Wraps each new SurfaceTexture in a Surface for the player, and clears it on destruction;
     * returning false leaves releasing the SurfaceTexture to the app rather than the TextureView.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            setSurface(new Surface(surface));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            setSurface(null);
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.d(TAG, "onPrepared:" + mp);
            // Drops callbacks from a player that has since been released and replaced.
            if (mp != mediaPlayer) return;
            prepared = true;
            if (listener != null) listener.onPrepared();
            playWhenReady();
        }
    };




    //只有视频播放一次才会触发
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The completed flag makes completion fire once until playWhenReady() clears it on the
            // next start.
            if (mp != mediaPlayer || !prepared || completed) return;
            if (listener != null) {
                listener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                listener.onCompletion();
            }

            // Rewinds and clears intent so the video stays stopped; a later play() restarts from
            // the beginning.
            seekPosition = 0;
            playWhenReady = false;
            completed = true;
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared)
                return;

            int pos = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();

            if (listener != null)
                listener.onProgress(pos, total);

            // Aligns the next tick to the next whole second of uptime: at uptime 12,340 ms the
            // delay is 660 ms, so it runs at 13,000. The loop stops itself once the player is not
            // playing; the start() override restarts it.
            long delayMillis = 1000 - (SystemClock.uptimeMillis() % 1000);
            if (mediaPlayer.isPlaying())
                handler.postAtTime(this, SystemClock.uptimeMillis() + delayMillis);
        }
    };

    boolean muted = false;
    Handler handler;



    public GalleryVideoWatcher(Context context) {
        // Main looper so listener progress callbacks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }


    //---------- 启动、停止和加载-----------//
    public void attach(RelativeLayout container, InputStream videoStream, PlaybackListener listener, boolean looping) {
        if (videoStream == null) return;
        // The player and the metadata retriever both need a FileDescriptor, which only
        // FileInputStream exposes here.
        if (!(videoStream instanceof FileInputStream)) throw new RuntimeException("only support FileInputStream");
        attachStream(container, (FileInputStream) videoStream, listener, looping);
    }

    public void attachPath(RelativeLayout container, String videoPath, PlaybackListener listener, boolean looping) {
        if(StringUtils.isNullOrEmpty(videoPath)) return;

        FileInputStream inputStream = null;
        try{
            // If opening fails inputStream stays null and attachStream returns without touching
            // the current playback.
            inputStream = new FileInputStream(videoPath);
        }catch (Exception ex) {
            Logger.e(TAG, "can't get fd from videoPath: " + videoPath);
        }

        attachStream(container, inputStream, listener, looping);
    }


    void attachStream(RelativeLayout container, FileInputStream videoStream, PlaybackListener listener, boolean looping) {
        if (videoStream == null) return;
        // reset() clears playWhenReady and the listener, so both are set again on the following
        // lines.
        reset();
        playWhenReady = true;

        this.container = container;
        this.videoStream = videoStream;
        this.listener = listener;
        this.looping = looping;

        setupTextureTransform(textureView, videoStream);
        container.addView(textureView);
        // Re-registered because removeTextureView() inside reset() detached it.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        // Uses the current surface field, which may still be null; setSurface hands the surface to
        // the player when it becomes available.
        createPlayer();
    }
    public void reset() {
        removeTextureView();
        release();
    }

    /**
     * Clears intent even when nothing is playing, so a later prepare or surface arrival does not
     * auto-start.
     */
    public void pausePlayback() {
        playWhenReady = false;
        if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        // Saved so the next start() in playWhenReady() seeks back here.
        seekPosition = mediaPlayer.getCurrentPosition();
    }

    /**
     * Flips intent and returns the new value of playWhenReady.
     */
    public boolean togglePlayback() {
        playWhenReady = !playWhenReady;
        if (playWhenReady) {
            playWhenReady();
        } else {
            if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) return false;
            mediaPlayer.pause();
            seekPosition = mediaPlayer.getCurrentPosition();
        }

        return playWhenReady;
    }
    public void play() {
        playWhenReady = true;
        playWhenReady();
    }


    void createPlayer() {
        // Overrides start and pause so every start restarts the progress loop immediately and both
        // notify the listener.
        mediaPlayer = new MediaPlayer() {
            @Override
            public void start() {
                Logger.d(TAG, "start：");
                super.start();
                // Removing pending ticks first keeps repeated starts from running two progress
                // loops.
                handler.removeCallbacks(progressRunnable);
                progressRunnable.run();
                if (listener != null) listener.onStart();
            }

            @Override
            public void pause() {
                super.pause();
                if (listener != null) listener.onPause();
            }
        };

        try {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(videoStream.getFD());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setSurface(surface);
            // Asynchronous; prepared becomes true only when preparedListener sees this player.
            mediaPlayer.prepareAsync();

            // Applies the muted flag so mute state carries over to each new player.
            if (muted) mediaPlayer.setVolume(0f, 0f);
            else mediaPlayer.setVolume(1f, 1f);

            if (looping) mediaPlayer.setLooping(true);
            else mediaPlayer.setOnCompletionListener(completionListener);

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mp != mediaPlayer) return false;

                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mp != mediaPlayer) return;
                }
            });

            Logger.d(TAG, "init MediaPlayer");
        } catch (IOException e) {
            // On failure prepared never becomes true, so playWhenReady() never starts this player.
            Logger.e(TAG, "MediaPlayer init failed, " + e.getMessage());
        }
    }

    void release() {
        if (mediaPlayer != null) {
            // stop() only after preparation, matching the MediaPlayer state machine; release() is
            // valid in any state.
            if (prepared) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            if (listener != null) listener.onStop();
        }

        StringUtils.closeQuietly(videoStream);
        videoStream = null;
        listener = null;
        // Returns every flag to its default; attachStream sets playWhenReady back to true.
        playWhenReady = false;
        prepared = false;
        surfaceReady = false;
        completed = false;
        seekPosition = 0;
    }

    void removeTextureView() {
        Logger.d(TAG, "removeTextureView");
        if (textureView != null) {
            // Detached before removal so the removed view's destroy callback does not reach
            // setSurface.
            textureView.setSurfaceTextureListener(null);
            if (container != null)
                container.removeView(textureView);
        }
    }


    public void mute(){
        // Only updates muted when a player exists; with no player the call changes nothing.
        if(mediaPlayer != null){
            muted = true;
            mediaPlayer.setVolume(0, 0);
        }
    }
    public void unmute(){
        if(mediaPlayer != null){
            muted = false;
            mediaPlayer.setVolume(1, 1);
        }
    }

    public boolean isAvailable(){
        return textureView.isAvailable();
    }

    public boolean isShowing() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    //自适应处理
    private void setupTextureTransform(TextureView tv, FileInputStream stream) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Reads metadata from the same descriptor the player will use; unparseable values go
        // through safeParseInt.
        try {
            mmr.setDataSource(stream.getFD());
            int rotation = StringUtils.safeParseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int videoWidth = StringUtils.safeParseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = StringUtils.safeParseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Rotation 90 or 270 swaps the sides, so a 1920x1080 clip tagged 90 is fitted as
            // 1080x1920.
            if (rotation == 90 || rotation == 270) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }

            PointF size = GalleryBitmapUtil.computeFitSize(MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), videoWidth, videoHeight);

            Matrix matrix = new Matrix();
            // Scales the screen-sized view about its centre by fitted size over screen size; a
            // fitted 1080x608 on a 1080x1920 screen gives 1 by about 0.317.
            matrix.setScale(size.x / (float) MiscUtil.getScreenWidth(), size.y / (float) MiscUtil.getScreenHeight(), MiscUtil.getScreenWidth() / 2, MiscUtil.getScreenHeight() / 2);
            tv.setTransform(matrix);
        } catch (Exception ex) {
            // On failure the view keeps its previous transform.
            Logger.e(TAG, "setupTextureWithSource failed, " + stream, ex);
        }
    }

    private void setSurface(Surface surface) {
        Logger.d(TAG, "setupSurface:" + surface);

        this.surface = surface;
        // surfaceReady mirrors whether a surface is present.
        surfaceReady = (surface != null);

        if (mediaPlayer != null) {
            // Re-applies the stored position on a new surface; after completion it seeks 500 ms
            // before the stored position.
            if (surfaceReady)
                //如果完成 -500
                seekTo(completed ? (seekPosition - 500) : seekPosition);

            mediaPlayer.setSurface(surface);
        }

        // A new surface may start playback; losing it pauses and records where playback stopped.
        if (surfaceReady) {
            playWhenReady();
        } else if (mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    private void playWhenReady() {
        Logger.d(TAG, "playWhenReady, surfaceReady:" + surfaceReady + ", playReady:" + prepared + ",playwhenready:" + playWhenReady);
        if (mediaPlayer == null) return;
        if (prepared && surfaceReady && playWhenReady) {
            // Clearing completed re-arms completionListener for this run.
            if (completed) completed = false;
            Logger.d(TAG, "playWhenReady：" + seekPosition);
            mediaPlayer.start();
            // The seek follows start() so the saved position is applied to the running player.
            mediaPlayer.seekTo(seekPosition);
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer == null) return;

        // Stored even before preparation so playWhenReady() applies it on start.
        seekPosition = position;
        if (prepared) mediaPlayer.seekTo(position);
    }

    public int getDuration() {
        // 0 until prepared, since duration is unavailable earlier.
        if (mediaPlayer == null || !prepared) return 0;
        return mediaPlayer.getDuration();
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }
}
