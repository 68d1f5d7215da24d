/*
 * Plays a local video file in a TextureView that it adds to a given container, scaled to fit a
 * target width and height while keeping the video's aspect ratio. A play call stores the stream,
 * listener and looping flag, adds the view, reads the video size to set the view's transform, and
 * registers a surface listener. Once the surface is available, prepareMediaPlayer is posted to the
 * main thread; it creates the player and prepares it asynchronously, and playback starts when
 * preparation finishes. reset releases the player, closes the stream and removes the view, so a
 * later play call can add it again.
 */
package com.draletro.beauty.uimodule.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.media.MediaPlayerWrap;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class VideoWatcherWrap {

    static final String TAG = "Movie.VideoWatcherWrap";

    /**
     * Callbacks for playback events; onError has an empty default, so implementers need not
     * override it.
     */
    public interface PlaybackListener {
        void onStart();

        default void onError() {
        }

        void onCompleted();

        void released();

        void onStop();

        void onInterrupted();
    }

    RelativeLayout container;
    NoDestoryTextureView textureView;
    MediaPlayerWrap player;
    PlaybackListener listener;
    /**
     * Its file descriptor feeds both the metadata read and the player; release closes it and sets
     * it to null.
     */
    FileInputStream videoStream;
    Surface surface;
    boolean looping = false;
    /**
     * Target area used for fitting and as the transform's pivot; the three-argument constructor
     * replaces these screen-size defaults.
     */
    int screenWidth = MiscUtil.getScreenWidth();
    int screenHeight = MiscUtil.getScreenHeight();

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface is kept for prepareMediaPlayer to give to the player, so preparation
            // waits until this callback.
            VideoWatcherWrap.this.surface = new Surface(surface);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepareMediaPlayer();
                }
            });
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            VideoWatcherWrap.this.surface = null;
            // Returning false tells TextureView not to release the SurfaceTexture itself after
            // this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A looping player gets no completion listener, so only one-shot playback is torn down
            // through completionListener when it ends.
            if (looping) {
                player.setLooping(true);
            } else {
                player.setOnCompletionListener(completionListener);
            }

            player.start();
            if (listener != null)
                listener.onStart();
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion releases the player, closes the stream and detaches the view before
            // onCompleted is reported.
            reset();
            if (listener != null)
                listener.onCompleted();
        }
    };

    boolean muted = false;
    /**
     * Main-thread handler that runs player preparation after the surface becomes available.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the screen-sized target; the view gets its layout params when startPlayback adds it.
     */
    public VideoWatcherWrap(RelativeLayout container) {
        this.container = container;
        textureView = new NoDestoryTextureView(this.container.getContext());

    }

    /**
     * width and height replace the screen size for fitting and as the transform pivot.
     */
    public VideoWatcherWrap(RelativeLayout container, int width, int height) {
        this.container = container;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        textureView = new NoDestoryTextureView(this.container.getContext());
        textureView.setLayoutParams(layoutParams);
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Only FileInputStream is accepted because its file descriptor is handed to the retriever and
     * the player; a null stream does nothing and any other type throws.
     */
    public void playStream(InputStream inputStream, PlaybackListener listener, boolean looping) {
        if (inputStream == null) return;
        if (inputStream instanceof FileInputStream) {
            startPlayback((FileInputStream) inputStream, listener, looping);
        } else {
            throw new RuntimeException("only support FileInputStream");
        }
    }

    public void playPath(String videoPath, PlaybackListener listener, boolean looping) {
        if (StringUtils.isEmpty(videoPath)) return;
        // A failure to open the file is only logged, not rethrown.
        try {
            videoStream = new FileInputStream(videoPath);
        } catch (Exception e) {
            Logger.e(TAG, "can't get fd from videoPath: " + videoPath);
        }

        startPlayback(videoStream, listener, looping);
    }

    /**
     * Stores the playback state, adds the view, sizes it from the video metadata and then
     * registers the surface listener that triggers preparation. If the metadata cannot be read it
     * returns with the view added but no surface listener set.
     */
    void startPlayback(final FileInputStream videoStream, PlaybackListener listener, boolean looping) {
        if (videoStream == null) return;
        this.videoStream = videoStream;
        this.listener = listener;
        this.looping = looping;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // addView throws if the view already has a parent, so reset must run before another play
        // call.
        container.addView(textureView, params);

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(this.videoStream.getFD());
        } catch (Exception e) {
            Logger.e(TAG, "setDataSource failed, " + this.videoStream, e);
            return ;
        }

        int width = StringUtils.toInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = StringUtils.toInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        Logger.logFormat(TAG, "width = %d , height = %d" , width, height);

        PointF videoSize = fitVideoSize(screenWidth, screenHeight, width, height);
        Matrix matrix = new Matrix();
        // The view already fills the target, so scaling by fitted size over target size around the
        // centre yields the fitted picture. Example: target 1080x1920 and a 1920x1080 video fit to
        // 1080x607.5, giving scale (1.0, about 0.316) around (540, 960).
        matrix.setScale(videoSize.x / screenWidth, videoSize.y / screenHeight, screenWidth/2, screenHeight/2);
        textureView.setTransform(matrix);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * Compares aspect ratios by cross-multiplying: if the video is relatively wider than the
     * target, width is matched and height scaled, otherwise height is matched. Example: target
     * 1080x1920 and video 720x1280 tie at 1382400, so the else branch gives 1080x1920.
     */
    static PointF fitVideoSize(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        PointF result = new PointF();
        if (screenHeight * videoWidth > videoHeight * screenWidth) {
            // video wider than screen, let width fit
            result.x = screenWidth;
            result.y = 1.f * result.x * videoHeight / videoWidth;
        } else {
            result.y = screenHeight;
            result.x = 1.f * result.y * videoWidth/ videoHeight;
        }
        return result;
    }

    /**
     * Also called by completionListener before onCompleted is reported.
     */
    public void reset() {
        release();
        removeTextureView();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Continues a paused player; does nothing before a player exists.
     */
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Runs on the main thread after the surface exists; returns when no stream is stored or a
     * player already exists, so a repeated surface callback does not create a second player.
     */
    void prepareMediaPlayer() {
        if (videoStream == null) return;
        if (player != null) return;
        player = new MediaPlayerWrap(new MediaPlayerWrap.Callback() {
            @Override
            public void onInterruptChanged(boolean isInturrupted) {
                // Only the start of an interruption is handled: playback is paused and is not
                // resumed here when the interruption ends.
                if (isInturrupted) {
                    pause();
                    if (listener != null)
                        listener.onInterrupted();
                }
            }

            @Override
            public void onError() {
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onReleased() {
                if (listener != null)
                    listener.released();
            }
        });
        try {
            player.setDataSource(videoStream.getFD());
            player.setSurface(surface);
            player.setOnPreparedListener(preparedListener);
            // preparedListener starts playback later; the volume set right after applies a mute()
            // made before the player existed.
            player.prepareAsync();

            if (muted) {
                player.setVolume(0.f, 0.f);
            } else {
                player.setVolume(1.f, 1.f);
            }
            Logger.d(TAG, "init MediaPlayer");
        } catch (Exception e) {
            // Failures in this block are only logged; player stays assigned, so later calls return
            // early until release clears it.
            Logger.e(TAG, "MediaPlayer init failed, " + e.getMessage());
        }
    }

    /**
     * Player and stream are both set to null so the next play call starts from a clean state.
     */
    void release() {
        Logger.d(TAG, "release");
        // releases MediaPlayer
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Logger.d(TAG, "release MediaPlayer");
        }
        // close the videoStream
        StringUtils.closeQuietly(videoStream);
        videoStream = null;
    }

    void removeTextureView() {
        Logger.d(TAG, "removeTextureView");
        if (textureView != null) {
            // Clearing the listener first means re-adding the view does not trigger preparation
            // until a play call registers it again.
            textureView.setSurfaceTextureListener(null);
            container.removeView(textureView);
        }
    }

    /**
     * The flag outlives the player and is applied again in prepareMediaPlayer.
     */
    public void mute() {
        muted = true;
        if (player != null) {
            player.setVolume(0.f, 0.f);
        }
    }

    public void unmute() {
        muted = false;
        if (player != null)
            player.setVolume(1.f, 1.f);
    }

    public boolean isAvailable() {
        return textureView.isAvailable();
    }

    /**
     * Reports whether the view has no parent, not whether the player was released.
     */
    public boolean isReleased() {
        return textureView.getParent() == null;
    }

    /**
     * False before preparation finishes, while paused, and after release.
     */
    public boolean isShowing() {
        return (player != null && player.isPlaying());
    }

    public void setBackground(Drawable drawable) {
        if (textureView != null)
            textureView.setBackgroundDrawable(drawable);
    }

    /**
     * 播放一个方向
     * @param inputStream            输入流
     * @param listener          监听
     * @param looping           是否重复
     * @param isVerticalVideo           true竖屏，false横屏
     */
    public void playStreamWithOrientation(InputStream inputStream, PlaybackListener listener, boolean looping, boolean isVerticalVideo) {
        // Same stream-type rule as playStream.
        if (inputStream == null) return;
        if (inputStream instanceof FileInputStream) {
            startPlaybackWithOrientation((FileInputStream) inputStream, listener, looping, isVerticalVideo);
        } else {
            throw new RuntimeException("only support FileInputStream");
        }
    }

    /**
     * Same flow as startPlayback except for the orientation swap before fitting.
     */
    void startPlaybackWithOrientation(final FileInputStream videoStream, PlaybackListener listener,
                                      boolean looping, boolean isVertical) {
        if (videoStream == null) return;
        this.videoStream = videoStream;
        this.listener = listener;
        this.looping = looping;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(textureView, params);

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(this.videoStream.getFD());
        } catch (Exception e) {
            Logger.e(TAG, "setDataSource failed, " + this.videoStream, e);
            return ;
        }

        int width = StringUtils.toInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = StringUtils.toInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        Logger.logFormat(TAG, "width = %d , height = %d" , width, height);
        Logger.d(TAG, "video direction is vertical = " + isVertical);

        int videoWidth = width;
        int videoHeight = height;
        // For a horizontal request with portrait metadata, width and height are swapped. Example:
        // metadata 720x1280 with isVertical false becomes 1280x720, which on a 1080x1920 target
        // fits to 1080x607.5.
        if (!isVertical) {
            // 判断为横屏但是实际上为竖屏，旋转检测出来的宽高
            if (width < height) {
                videoWidth = height;
                videoHeight = width;
            }
        }
        PointF videoSize = fitVideoSize(screenWidth, screenHeight, videoWidth, videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoSize.x / screenWidth, videoSize.y / screenHeight, screenWidth/2, screenHeight/2);
        textureView.setTransform(matrix);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }
}
