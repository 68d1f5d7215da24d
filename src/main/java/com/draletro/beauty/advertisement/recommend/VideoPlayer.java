/*
 * Wraps MediaPlayer so that every player operation runs on one dedicated HandlerThread. Public
 * calls post messages to PlayerHandler, which runs the matching handle method on that thread in
 * arrival order. The constructor starts the thread and queues creation of the MediaPlayer; callers
 * then queue the data source, looping and the prepared listener, and the listener message is what
 * performs the synchronous prepare. The dataSourceSet and prepared flags gate later steps: prepare
 * only runs after a source was set, and start, pause and volume are skipped until prepare
 * succeeds. Failures go to ErrorListener, and release tears down the player and stops the thread.
 */
package com.draletro.beauty.advertisement.recommend;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 视频播放
 */

public class VideoPlayer {

    private static final String TAG = "a";
    private static final String THREAD_NAME = "player thread";

    /**
     * Created and used only on the handler thread.
     */
    private MediaPlayer mediaPlayer = null;
    private ErrorListener errorListener;

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    /**
     * Set when a data source was accepted; handlePrepare does nothing without it.
     */
    private boolean dataSourceSet = false;
    /**
     * Set after a successful prepare; start, pause, volume and the stop before release all check
     * it.
     */
    private boolean prepared = false;

    /**
     * Dispatches each message code to the matching handle method on the player thread, one message
     * at a time, in the order they were sent.
     */
    private static class PlayerHandler extends Handler{

        static final int MSG_CREATE         = 1;
        static final int MSG_SET_DATA_SOURCE = 2;
        static final int MSG_SET_LOOPING = 3;
        static final int MSG_SET_LISTENER = 4;
        static final int MSG_START = 5;
        static final int MSG_PAUSE  = 6;
        static final int MSG_RELEASE    = 7;
        static final int MSG_SET_VOLUME = 8;

        /**
         * Weak, so a queued message does not keep the VideoPlayer alive; once it is collected,
         * messages are dropped.
         */
        private WeakReference<VideoPlayer> playerRef = null;

        public PlayerHandler(Looper looper, VideoPlayer player) {
            super(looper);
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CREATE:
                    player.handleCreate();
                    break;

                // A String payload is a path; any other object is the FileSource built by the
                // descriptor overload.
                case MSG_SET_DATA_SOURCE:
                    if (msg.obj instanceof String) {
                        player.handleSetDataSource((String) msg.obj);
                    } else {
                        FileSource source = (FileSource) msg.obj;
                        player.handleSetFileSource(source);
                    }
                    break;

                case MSG_SET_LOOPING:
                    player.handleSetLooping((Boolean)msg.obj);
                    break;

                case MSG_SET_LISTENER:
                    player.handlePrepare((MediaPlayer.OnPreparedListener)msg.obj);
                    break;

                case MSG_START:
                    player.handleStart();
                    break;

                case MSG_PAUSE:
                    player.handlePause();
                    break;

                // After the MediaPlayer is released, the thread's looper is quit and handler is
                // cleared, so later public calls find a null handler and do nothing.
                case MSG_RELEASE:
                    player.handleRelease();
                    if (player.handlerThread != null) {
                        player.handlerThread.quit();
                        player.handlerThread = null;
                        player.handler = null;
                    }
                    break;

                case MSG_SET_VOLUME:
                    player.applyVolume((Float)msg.obj);
                    break;
            }
        }
    }


    public interface ErrorListener {
        void onError();
    }

    /**
     * Bundles a descriptor with its byte range so it fits in one message object.
     */
    private class FileSource {
        FileDescriptor fd;
        long offset;
        long length;

        FileSource(FileDescriptor fd, long offset, long length) {
            this.fd = fd;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * HandlerThread.getLooper waits until the thread has created its looper, so the handler can be
     * built right after start.
     */
    public VideoPlayer() {
        handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        Thread.yield();
        handler = new PlayerHandler(handlerThread.getLooper(), this);
        // Queued first, so the MediaPlayer exists before any message sent after construction is
        // handled.
        handler.sendEmptyMessage(PlayerHandler.MSG_CREATE);
    }

    public void setDataSource(String path) {
        if (handler != null) {
            Message message = handler.obtainMessage(PlayerHandler.MSG_SET_DATA_SOURCE);
            message.what = PlayerHandler.MSG_SET_DATA_SOURCE;
            message.obj = path;
            // Removing a pending message of the same kind first means only the latest value is
            // applied when several calls arrive before the thread handles them.
            handler.removeMessages(PlayerHandler.MSG_SET_DATA_SOURCE);
            handler.sendMessage(message);
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        if (handler != null) {
            Message message = handler.obtainMessage(PlayerHandler.MSG_SET_DATA_SOURCE);
            message.what = PlayerHandler.MSG_SET_DATA_SOURCE;
            message.obj = new FileSource(fd, offset, length);
            handler.removeMessages(PlayerHandler.MSG_SET_DATA_SOURCE);
            handler.sendMessage(message);
        }
    }

    public void setLooping(boolean looping) {
        if (handler != null) {
            Message message = handler.obtainMessage(PlayerHandler.MSG_SET_LOOPING);
            message.what = PlayerHandler.MSG_SET_LOOPING;
            message.obj = looping;
            handler.removeMessages(PlayerHandler.MSG_SET_LOOPING);
            handler.sendMessage(message);
        }
    }

    /**
     * This message also runs prepare, so it must follow setDataSource; sent earlier, handlePrepare
     * sees no source and does nothing.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (handler != null) {
            Message message = handler.obtainMessage(PlayerHandler.MSG_SET_LISTENER);
            message.what = PlayerHandler.MSG_SET_LISTENER;
            message.obj = listener;
            handler.removeMessages(PlayerHandler.MSG_SET_LISTENER);
            handler.sendMessage(message);
        }
    }

    public void start() {
        if (handler != null) {
            handler.removeMessages(PlayerHandler.MSG_START);
            handler.sendEmptyMessage(PlayerHandler.MSG_START);
        }
    }

    public void pause() {
        if (handler != null) {
            handler.removeMessages(PlayerHandler.MSG_PAUSE);
            handler.sendEmptyMessage(PlayerHandler.MSG_PAUSE);
        }
    }

    /**
     * The listener is cleared here, before the queued teardown runs on the player thread.
     */
    public void release() {
        errorListener = null;
        if (handler != null) {
            handler.removeMessages(PlayerHandler.MSG_RELEASE);
            handler.sendEmptyMessage(PlayerHandler.MSG_RELEASE);
        }
    }

    public void setVolume(float volume) {
        if (handler != null) {
            Message message = handler.obtainMessage(PlayerHandler.MSG_SET_VOLUME);
            message.what = PlayerHandler.MSG_SET_VOLUME;
            message.obj = volume;
            handler.removeMessages(PlayerHandler.MSG_SET_VOLUME);
            handler.sendMessage(message);
        }
    }

    /**
     * Set directly rather than through the handler; the handle methods read it on the player
     * thread.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private void handleCreate() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * A missing file or an IOException is reported through errorListener. In the exception case
     * dataSourceSet is reset, so prepare is skipped.
     */
    private void handleSetDataSource(String path) {
        if (mediaPlayer != null) {
            try {
                File videoFile = new File(path);
                if (!videoFile.exists()) {
                    Logger.w(TAG, "handlerSetDataSource: file does not exit!");
                    if (errorListener != null) {
                        errorListener.onError();
                    }
                    return;
                }
                // The source is passed as the stream's file descriptor rather than as the path.
                FileInputStream inputStream = new FileInputStream(videoFile);
                mediaPlayer.setDataSource(inputStream.getFD());
                dataSourceSet = true;
            } catch (IOException e) {
                dataSourceSet = false;
                Logger.e(TAG, "error:" + e);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        }
    }

    private void handleSetFileSource(FileSource fileSource) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(fileSource.fd, fileSource.offset, fileSource.length);
                dataSourceSet = true;
            } catch (IOException e) {
                dataSourceSet = false;
                Logger.e(TAG, "error:" + e);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        }
    }

    private void handleSetLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * prepare() blocks the player thread until the media is ready. The listener is attached only
     * after it succeeds; a failure reports through errorListener and leaves prepared false.
     */
    private void handlePrepare(MediaPlayer.OnPreparedListener preparedListener) {
        if (mediaPlayer != null && dataSourceSet) {
            try {
                mediaPlayer.prepare();
                prepared = true;
                mediaPlayer.setOnPreparedListener(preparedListener);
            }
             catch (IOException e) {
                Logger.e(TAG, "error:" + e);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        }
    }

    public void handleStart() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void handlePause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    /**
     * stop is only called on a prepared player. Both flags are reset and the field is nulled, so
     * later handle calls skip the player.
     */
    public void handleRelease() {
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            prepared = false;
            dataSourceSet = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Applies the same volume to the left and right channels; ignored until the player is
     * prepared.
     */
    public void applyVolume(float volume) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

}
