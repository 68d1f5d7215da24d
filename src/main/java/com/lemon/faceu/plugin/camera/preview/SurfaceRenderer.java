/*
 * Draws a camera texture through an effect engine on a GLSurfaceView that renders only on request,
 * and moves effect changes from any thread onto the GL thread. Each command is an integer id with
 * a parameter. A call made on the GL thread runs at once; others go into a start queue, run before
 * the engine draws, or an end queue, run after the screen framebuffer is bound, and request a
 * render. Queued commands wait while the engine's resources are not ready, and onDestroy blocks
 * until engine teardown has run on the GL thread.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.middleware.EffectReceiver;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.DetectFlags;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.AsyncSubject;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer, EffectReceiver {
    static final String TAG = "SGPUImageRender";
    /**
     * NO_TEXTURE until the first non-null frame is loaded in onDrawFrame; it is reset on a new
     * surface and at teardown.
     */
    int textureId;
    /**
     * Set in onSurfaceCreated; captureBitmap refuses to capture before then.
     */
    boolean surfaceCreated;
    int viewWidth = 0;
    int viewHeight = 0;
    private FrameSource frameSource;
    private EffectEngineController effectEngine;
    /**
     * Once onDestroy sets it, drawing, enqueuing and command execution all become no-ops.
     */
    private boolean destroyed = false;
    GLSurfaceView glSurfaceView;
    public final static int NO_TEXTURE = -1;
    /**
     * Guarded by its own monitor because other threads add to it while the GL thread drains it;
     * endQueue follows the same rule.
     */
    private final LinkedList<Pair<Integer, Object>> startQueue = new LinkedList<>();
    private final LinkedList<Pair<Integer, Object>> endQueue = new LinkedList<>();
    /**
     * Stays -1 until the surface is created, so before then every command is queued.
     */
    long glThreadId = -1;
    private DetectFlags detectResult = new DetectFlags();

    /**
     * Each EffectReceiver call becomes a start-of-draw command: 1 for a sticker, 3 for an exposure
     * path, 2 for a boolean pair, 7 for a float pair and 5 for an unload id.
     */
    @Override
    public void applyEffect(FilterEffect filterEffect) {
        addTaskOnDrawStart(1, filterEffect, false);
    }

    @Override
    public void applyExposure(String effect) {
        addTaskOnDrawStart(3, effect, false);
    }

    @Override
    public void setEffectEnabled(String key, boolean value) {
        addTaskOnDrawStart(2, new Pair(key, value), false);
    }

    @Override
    public void setFloatParam(String key, float value) {
        addTaskOnDrawStart(7, new Pair(key, value), false);
    }

    @Override
    public void unloadEffect(int value) {
        addTaskOnDrawStart(5, value, false);
    }

    /**
     * Queued at the head, so it runs ahead of commands already waiting.
     */
    public void setDetectResult(DetectFlags detectResult) {
        addTaskOnDrawStart(9, detectResult, true);
    }

    private void applyDetectResult(DetectFlags flags) {

    }

    /**
     * Because of defer, the checks run at subscription and each subscription queues its own
     * readback. The AsyncSubject passes on the bitmap at completion, also to late subscribers, so
     * the result is not lost if the GL thread finishes first.
     */
    public Observable<Bitmap> captureBitmap() {

        return Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
            @Override
            public ObservableSource<? extends Bitmap> call() throws Exception {
                AsyncSubject<Bitmap> subject = AsyncSubject.create();
                if (glSurfaceView == null || !surfaceCreated) {
                    Logger.i(TAG, "surface not create, can't capture");
                    subject.onError(new IllegalStateException("no good surface!!"));
                    return subject;
                }

                if (viewWidth <= 0 || viewHeight <= 0) {
                    Logger.w(TAG, "width or height is zero!");
                    subject.onError(new IllegalStateException("width or height is zero!!"));
                    return subject;
                }

                // Runs at the end of a draw, so the read sees what the engine drew into the screen
                // framebuffer; on the GL thread it runs inline.
                addTaskOnDrawEnd(8, new Runnable() {
                    @Override
                    public void run() {
                        int[] pixelsBuffer = new int[viewHeight * viewWidth];
                        IntBuffer ib = IntBuffer.allocate(viewHeight * viewWidth);
                        // Reads the whole viewport at 4 bytes per pixel, one int each, which fills
                        // exactly viewWidth * viewHeight ints.
                        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
                        int[] pixelArray=ib.array();

                        // Flip the rows vertically, GL reads from the bottom row up.
                        for (int i = 0; i < viewHeight; i++) {
                            for (int j = 0; j < viewWidth; j++) {
                                // With viewHeight 4, GL row 0 becomes bitmap row 3 and row 3
                                // becomes row 0.
                                pixelsBuffer[(viewHeight - i - 1) * viewWidth + j] = pixelArray[i * viewWidth + j];
                            }
                        }
                        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelsBuffer));
                        subject.onNext(bitmap);
                        subject.onComplete();
                    }

                });
                return subject;
            }
        });
    }

    /**
     * A null frame from getFrame skips that draw.
     */
    public interface FrameSource {
        class Frame {
            public int height;
            public int width;
            public ByteBuffer data;

            public int rotation;
        }

        Frame getFrame();
    }

    public SurfaceRenderer(Context context, EffectEngineController effectEngine, FrameSource frameSource) {
        this.frameSource = frameSource;
        this.effectEngine = effectEngine;
        this.textureId = NO_TEXTURE;
    }

    /**
     * The GLES 2 request must come before setRenderer. Drawing happens only on requestRender,
     * which the enqueue methods call.
     */
    public void bindSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(SurfaceRenderer.this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * A new surface means a new context, so the old texture id is dropped and the engine loads
     * again. The thread id recorded here lets later calls run inline.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        glThreadId = Thread.currentThread().getId();
        textureId = NO_TEXTURE;
        effectEngine.load();
        GLES20.glClearColor(1, 1, 1, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (destroyed) {
            return;
        }

        GLES20.glClearColor(1, 1, 1, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // The frame source is read only while no texture exists; after a load, the same texture id
        // is drawn each frame.
        if (textureId == NO_TEXTURE) {

            FrameSource.Frame frame = frameSource.getFrame();
            if (frame == null) {
                return;
            }
            textureId = OpenGlUtils.loadTexture(frame.data, frame.width, frame.height, textureId);

        }
        Queue<Pair<Integer, Object>> head = null;

        // Until the engine reports its resources ready, queued commands stay for a later frame.
        if (effectEngine.isResourcesReady()) {

            // The size is checked before locking to skip the lock when empty, and again inside
            // because other threads change the queue. The commands are copied and cleared under
            // the lock, then run outside it.
            if(startQueue.size() > 0) {
                synchronized (startQueue) {
                    if (startQueue.size() > 0) {
                        head = new LinkedList<>();
                        head.addAll(startQueue);
                        startQueue.clear();
                    }
                }
            }
            runQueue(head);
        }
        effectEngine.setCameraMatrix(textureId, System.currentTimeMillis()/1000.000, viewWidth, viewHeight, 0, new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1});

        // Rebinds the screen framebuffer so end-of-draw tasks such as readback read what is shown.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        Queue<Pair<Integer, Object>> tail = null;

        if (effectEngine.isResourcesReady()) {
            if (endQueue.size() > 0) {
                synchronized (endQueue) {
                    if (endQueue.size() > 0) {
                        tail = new LinkedList<>();
                        tail.addAll(endQueue);
                        endQueue.clear();
                    }
                }
            }
            runQueue(tail);
        }
    }

    private void runQueue(Queue<Pair<Integer, Object>> head) {
        if (head == null) return;

        while (!head.isEmpty()) {
            Pair<Integer, Object> pair = head.poll();
            runCommand(pair);
        }
    }

    /**
     * Runs the command at once on the GL thread. Otherwise it appends the command to the start
     * queue, or puts it at the front when first is true, and requests a render; after onDestroy
     * the call is dropped.
     */
    private void addTaskOnDrawStart(int cmdId, Object param, boolean first) {

        if (destroyed) {
            return;
        }

        Logger.i(TAG, "addTaskOnDrawStart cmdId: " + cmdId + ", param: " + param);
        Pair command = new Pair(cmdId, param);
        if (glThreadId == Thread.currentThread().getId()) {
            runCommand(command);
        } else {
            synchronized (startQueue) {
                // keep only the latest sticker of type 15 in the queue
                if ((1 == cmdId) && (param instanceof FilterEffect) && (((((FilterEffect) param).getType() == 15)))) {
                    Iterator<Pair<Integer, Object>> i = startQueue.iterator();
                    while (i.hasNext()) {
                        Pair<Integer, Object> p = i.next();
                        if (p != null) {
                            int pcmdId = p.first;
                            Object pParam = p.second;
                            // Only queued sticker commands of type 15 are removed; other commands
                            // keep their places.
                            if (pcmdId == cmdId && (((FilterEffect) pParam).getType() == 15)) {
                                i.remove();
                            }
                        }
                    }
                }

                if (first) {
                    startQueue.addFirst(command);
                } else {
                    startQueue.add(command);
                }
            }

            if (glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
        }
    }

    /**
     * Like addTaskOnDrawStart, but it always appends and removes nothing.
     */
    private void addTaskOnDrawEnd(int cmdId, Object param) {
        if (destroyed) {
            return;
        }
        Logger.i(TAG, "addTaskOnDrawEnd cmdId: " + cmdId + ", param: " + param);
        Pair command = new Pair(cmdId, param);
        if (glThreadId == Thread.currentThread().getId()) {
            runCommand(command);
        } else {
            synchronized (endQueue) {
                endQueue.add(command);
            }

            if (glSurfaceView != null) {
                glSurfaceView.requestRender();
            }
        }
    }

    /**
     * Dispatches on the command id: 1 sticker, 2 boolean, 3 exposure path, 5 unload, 7 float, 8
     * Runnable and 9 detection flags. Id 4 is accepted and ignored, and any other id throws.
     */
    private void runCommand(Pair<Integer, Object> command) {
        if (destroyed) {
            return;
        }
        Logger.i(TAG, "runAll cmdId: " + command.first + ", param: " + command.second);
        switch (command.first) {
            case 1:
                applySticker((FilterEffect) command.second);
                break;
            case 3:
                applyEffect((String) command.second);
                break;
            case 5:
                applyIntParam((Integer) command.second);
                break;
            case 2:
                applyBoolParam((Pair) command.second);
                break;
            case 7:
                applyFloatParam((Pair) command.second);
                break;
            case 8:
                runTask((Runnable) command.second);
                break;
            case 9:
                applyDetectResult((DetectFlags) command.second);
                break;
            case 4:
                break;
            default:
                throw new RuntimeException("can't find command");
        }
    }

    private void runTask(Runnable command) {
        command.run();
    }

    /**
     * Sets destroyed first so nothing new is accepted, run or drawn, then drops queued commands.
     * Engine teardown and texture deletion run on the GL thread while this call waits, so it must
     * not be called on that thread. Without a bound surface view, no engine teardown happens.
     */
    public void onDestroy() {

        Logger.i(TAG, "onDestroy");
        destroyed = true;
        if (startQueue.size() != 0) {
            synchronized (startQueue) {
                startQueue.clear();
            }
        }

        if (endQueue.size() != 0) {
            synchronized (endQueue) {
                endQueue.clear();
            }
        }
        if(glSurfaceView != null) {

            // The one-element array carries the flag out of the GL task, and the loop also covers
            // a task that finished before the wait began.
            final Object obj = new Object();
            final boolean[] done = new boolean[1];
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "onDestroy in gl thread start!");
                    effectEngine.clearEffectStatus();
                    effectEngine.unload();
                    effectEngine.release();
                    if (textureId != NO_TEXTURE) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = NO_TEXTURE;
                    }
                    synchronized (obj) {
                        done[0] = true;
                        obj.notifyAll();
                    }
                    Logger.i(TAG, "onDestroy in gl thread end!");
                }
            });
            // Cleared so later enqueue calls no longer request renders.
            glSurfaceView = null;
            synchronized (obj) {
                try {
                    // This waits with no timeout until the done flag is set. An interrupt is
                    // swallowed and teardown goes on without waiting.
                    while (!done[0]) {
                        obj.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }

    }

    /**
     * Pairs come from setFloatParam and setEffectEnabled, and the value unboxes to the primitive.
     */
    private void applyFloatParam(Pair param) {
        effectEngine.getEffectHandler().setFloatParam((String) param.first, (float) param.second);
    }

    private void applyBoolParam(Pair param) {
        effectEngine.getEffectHandler().setEffectEnabled((String) param.first, (boolean) param.second);
    }

    private void applyIntParam(int param) {
        effectEngine.getEffectHandler().unloadEffect(param);
    }

    /**
     * Exposure commands reach the handler's applyExposure; sticker commands reach its applyEffect.
     */
    private void applyEffect(String effectPath) {
        effectEngine.getEffectHandler().applyExposure(effectPath);
    }

    private void applySticker(FilterEffect sticker) {
        effectEngine.getEffectHandler().applyEffect(sticker);
    }
}
