/*
 * Implements the GLSurfaceView renderer between a CameraPipeline and a RenderView. Other threads
 * enqueue commands (buffer setup and teardown, start, frame render swap, capture config, crop
 * filter) that onDrawFrame drains on the GL thread before drawing. Each frame then applies any
 * pending crop to the offscreen target, draws the current buffer-queue texture through the
 * cropping PhotoFrameRender or a plain frame render, and hands it to the attached ProcessListener
 * with a fence. The listener is shared under frameLock, the command queue under its own monitor,
 * and release runs its GL part once, on the GL thread.
 */
package com.lm.fucamera.display;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Pair;

import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.FixedFrameBufferQueue;
import com.lm.camerabase.common.OffscreenTarget;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlConstants;
import com.lm.camerabase.utils.SizeUtil;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.crop.CropCallback;
import com.lm.fucamera.crop.CropRegion;
import com.lm.fucamera.crop.DetectResult;
import com.lm.fucamera.display.rotation.RotationHelper;
import com.lm.fucamera.stats.RenderStats;
import com.lm.fucamera.recorder.ProcessListener;
import com.lm.fucamera.render.NormalFrameRender;
import com.lm.fucamera.render.PhotoFrameRender;
import com.lm.fucamera.render.FrameRender;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceRender implements GLSurfaceView.Renderer {

    private static final String TAG = "GLSurfaceRender";

    /**
     * Command ids for pendingCommands; runCommands dispatches on them, and enqueueCommand keeps
     * only the latest command queued under each id.
     */
    private static final int CMD_INIT_BUFFERS = 1;

    private static final int CMD_DESTROY_BUFFERS = 2;

    private static final int CMD_START = 3;

    private static final int CMD_SET_FRAME_RENDER = 4;

    private static final int CMD_APPLY_CONFIG = 5;

    private static final int CMD_SET_FILTER = 6;

    /**
     * Guards imageSource between attach/detach callers and its GL-thread users (onSurfaceCreated,
     * onDrawFrame, initBuffers and setSurfaceSize).
     */
    private final Object frameLock = new Object();

    private CameraPipeline pipeline;

    private RenderView renderView;

    /**
     * Surface size from onSurfaceChanged, or the output size passed to setSurfaceSize; every
     * on-screen draw uses it as the viewport.
     */
    private int viewWidth = 0;

    private int viewHeight = 0;

    /**
     * Size of the frames given to the ProcessListener and the buffer queue: the view size, scaled
     * by the filter's output rect when that rect is not the full rect.
     */
    private int outputWidth = 0;

    private int outputHeight = 0;

    /**
     * Active crop filter; its output rect is normalized to the view, so a rect width of 0.5 on a
     * 1080-wide view gives an outputWidth of 540.
     */
    private CropRegion filterParams = null;

    /**
     * Crop built for filterParams and not yet applied; updateFrameBuffers consumes it on the first
     * frame where isValid() is false and then sets it to null, which lets applyFilter accept a new
     * filter directly.
     */
    private DetectResult currentCrop = null;

    /**
     * Filter that arrived while pendingCrop was still unconsumed; once that crop is consumed, it
     * is queued again through setFilterParams.
     */
    private CropRegion pendingFilter = null;

    private DetectResult pendingCrop = null;

    /**
     * Offscreen target sized to the render view's output size; it exists only while the crop's
     * aspect ratio differs from the view's.
     */
    private OffscreenTarget frameBuffer = null;

    private PhotoFrameRender outputRender = null;

    /**
     * Receives each drawn texture; read and replaced only under frameLock.
     */
    private ProcessListener imageSource;

    /**
     * Textures sized outputWidth by outputHeight; null until initBuffers or setSurfaceSize creates
     * it, and dropped whenever a new surface is created.
     */
    private FixedFrameBufferQueue frameBufferQueue;

    /**
     * Ids last taken from the queue; first is checked for readiness, second is drawn, and
     * destroyBuffers asks the view to release second.
     */
    private Pair<Integer, Integer> currentFrameBuffer;

    /**
     * Written only in onSurfaceCreated, onDrawFrame and the commands it runs; with the cropping
     * path complete it may stay null.
     */
    private volatile FrameRender frameRender;

    /**
     * Frames counted for the fps log and tracker event over windows of just over a second.
     */
    private int frameCount;

    private long lastFpsTime;

    /**
     * True until a frame reports a ready texture; stop, release and releaseRender set it again, so
     * the next ready frame posts the first-frame event again.
     */
    private boolean awaitingFirstFrame = true;

    /**
     * Thread that last created the surface; release runs GL cleanup inline on it, queues the
     * cleanup from any other thread, and returns early while this is null.
     */
    private WeakReference<Thread> glThread;

    /**
     * These two flags make release run the pipeline release and the GL cleanup at most once each;
     * onSurfaceCreated resets both so a new surface can be released again.
     */
    private AtomicBoolean glReleased = new AtomicBoolean(false);

    private AtomicBoolean imageReleased = new AtomicBoolean(false);

    /**
     * Direct buffers filled once in the constructor and passed to every draw call.
     */
    private final FloatBuffer vertexBuffer;

    private final FloatBuffer texCoordBuffer;

    /**
     * Commands from any thread, drained by onDrawFrame; guarded by synchronizing on the queue
     * itself.
     */
    private final Queue<Pair<Integer, Object>> pendingCommands;

    private RenderListener renderCallback;

    /**
     * Wires the pipeline and the view to each other before any GL callback can run.
     */
    public GLSurfaceRender(CameraPipeline pipeline, RenderView renderView) {
        this.pipeline = pipeline;
        this.renderView = renderView;

        this.pipeline.setRenderView(renderView);
        this.renderView.attachRenderer(pipeline);

        // GL reads vertex data from direct, native-order buffers; each float takes 4 bytes, so
        // CUBE's n floats need 4n bytes.
        vertexBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(GlConstants.CUBE).position(0);

        float[] baseCoords = RotationHelper.getRotation(CameraRotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(baseCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(baseCoords).position(0);

        this.pendingCommands = new LinkedList<>();
    }

    public void setRenderCallback(RenderListener renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(2));
        CameraLog.info(TAG, "onSurfaceCreated");

        // Recorded so release can tell whether it is already running on the GL thread.
        glThread = new WeakReference<>(Thread.currentThread());

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        glReleased.set(false);
        imageReleased.set(false);

        pipeline.init();
        renderView.init();

        // A new surface means a new GL context, so only the old renders' non-GL state is released
        // and the old offscreen target is dropped.
        // A fresh NormalFrameRender is created on the next frame that has a buffer queue.
        if (frameRender != null) {
            frameRender.releaseNoGLESRes();
            frameRender = null;
        }
        if (outputRender != null) {
            outputRender.releaseNoGLESRes();
            outputRender = null;
        }
        frameBuffer = null;

        // Taken under frameLock because attach and detach may swap the listener from another
        // thread.
        synchronized (frameLock) {
            if (imageSource != null) {
                imageSource.reset();
            }
        }

        // Rebuilt at the new size by initBuffers or setSurfaceSize.
        if (frameBufferQueue != null) {
            frameBufferQueue.destroy();
            frameBufferQueue = null;
        }

        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(3));
        CameraLog.info(TAG, "onSurfaceChanged, width: " + w + ", height: " + h);

        viewWidth = w;
        viewHeight = h;
        GLES20.glViewport(0, 0, w, h);

        // The output size is the surface scaled by the filter's normalized output rect: a
        // 1080x1920 surface with a 1.0 by 0.75 rect gives 1080x1440.
        pipeline.setViewSize(w, h);
        int outW, outH;
        if (filterParams != null && !filterParams.isFullRect()) {
            outW = (int) (w * filterParams.getOutputRect().width());
            outH = (int) (h * filterParams.getOutputRect().height());
        } else {
            outW = w;
            outH = h;
        }
        renderView.setOutputSize(outW, outH);

        // Builds a crop for the filter if none is in flight and marks it pending, so a filter
        // queued meanwhile waits for that crop.
        updateCropRegion(true);

        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(gl, w, h);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Commands are copied out under the lock and run outside it, so callers enqueueing during
        // a frame never wait on GL work.
        Queue<Pair<Integer, Object>> taskSnapshot;
        synchronized (pendingCommands) {
            if (pendingCommands.size() > 0) {
                taskSnapshot = new LinkedList<>();
                taskSnapshot.addAll(pendingCommands);
                pendingCommands.clear();
            } else {
                taskSnapshot = null;
            }
        }

        runCommands(taskSnapshot);
        // Frame timestamp in nanoseconds from the uptime clock, handed to the listener with the
        // texture.
        long timestamp = SystemClock.uptimeMillis() * 1000000L;
        // Applies a pending crop before drawing, so this frame already uses the resized target and
        // output render.
        updateFrameBuffers();

        boolean textureChanged = false;
        if (frameBufferQueue != null) {
            Pair<Integer, Integer> ids = frameBufferQueue.getFrameBufferId();
            currentFrameBuffer = ids;
            textureChanged = renderView.isTextureReady(ids.first);
            // A plain render is created lazily when there is no frame render and the cropping path
            // is incomplete; if the cropping path is complete, frameRender may stay null because
            // that path draws instead.
            if (frameRender == null && (outputRender == null || frameBuffer == null || filterParams == null)) {
                frameRender = new NormalFrameRender();
                frameRender.init();
                frameRender.onOutputSizeChanged(viewWidth, viewHeight);
            }
            // Nothing is drawn or handed on unless the view reports the texture ready.
            if (textureChanged) {
                if (outputRender != null && frameBuffer != null && filterParams != null) {
                    // Entries 0 to 3 of the filter's matrix serve as the RGBA clear color behind
                    // the output render's draw.
                    float[] clearColor = filterParams.getMatrix();
                    GLES20.glViewport(0, 0, viewWidth, viewHeight);
                    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    outputRender.draw(0, ids.second, vertexBuffer, texCoordBuffer);
                } else {
                    frameRender.draw(0, ids.second, vertexBuffer, texCoordBuffer);
                }
                // The listener is told after the on-screen draw, under frameLock so it cannot be
                // detached mid-call; the semaphore it returns is recorded with the texture in the
                // queue.
                synchronized (frameLock) {
                    if (imageSource != null) {
                        Semaphore fence = imageSource.onFrameAvailable(ids.second, timestamp, true);
                        frameBufferQueue.markCurrentTextureBeenUsed(ids.second, fence);
                    }
                }
            }
        } else {
            // Without a buffer queue, the offscreen target's texture is shown through the crop
            // render if that path is set up; otherwise only the viewport is reset and the view is
            // asked about texture 0.
            if (outputRender != null && frameBuffer != null && filterParams != null) {
                float[] clearColor = filterParams.getMatrix();
                textureChanged = renderView.isTextureReady(frameBuffer.getFboId());
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                outputRender.draw(0, frameBuffer.getTextureId(), vertexBuffer, texCoordBuffer);
            } else {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                textureChanged = renderView.isTextureReady(0);
            }
        }

        // Posts the first-frame event once, on the first ready texture after construction, stop or
        // release.
        if (awaitingFirstFrame && textureChanged) {
            awaitingFirstFrame = false;
            EventTracker.getInstance().getPublisher().post(EventMessage.obtain(28));
        }

        // Reports once more than 1000 ms have passed since the last report; the reporting frame is
        // not counted, and on the very first frame lastFpsTime is 0, so that frame reports a count
        // of 0.
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            lastFpsTime = System.currentTimeMillis();
            CameraLog.info(TAG, "on draw frame fps:" + frameCount);
            EventTracker.getInstance().getPublisher().post(EventMessage.obtain(25, frameCount));
            frameCount = 0;
        } else {
            frameCount++;
        }
        // Preview pipelines get flushPendingFrames once per drawn frame, after the draw.
        if (pipeline instanceof PreviewRenderer) {
            ((PreviewRenderer) pipeline).flushPendingFrames();
        }
        if (renderCallback != null) {
            renderCallback.onDrawFrame(gl);
        }
    }

    /**
     * Resets the output size to the view size. If a filter is set and no crop is in flight, it
     * asks the pipeline for a crop of the filter's output rect, or of the whole unit rect for a
     * full filter, and scales the output size only in the partial case. With updatePending set,
     * the crop is also marked pending, which makes applyFilter defer later filters until it is
     * consumed.
     */
    private void updateCropRegion(boolean updatePending) {
        outputWidth = viewWidth;
        outputHeight = viewHeight;
        if (filterParams != null && currentCrop == null) {
            if (filterParams.isFullRect()) {
                currentCrop = pipeline.createCropRegion(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
            } else {
                RectF outputRect = filterParams.getOutputRect();
                outputWidth = (int) (viewWidth * outputRect.width());
                outputHeight = (int) (viewHeight * outputRect.height());

                currentCrop = pipeline.createCropRegion(filterParams.getOutputRect());
            }
        }
        if (updatePending) {
            pendingCrop = currentCrop;
        }
    }

    /**
     * Consumes currentCrop once it reports not valid: it refits the view's output size to the
     * crop's aspect ratio, rebuilds or drops the offscreen path, notifies the filter, and releases
     * a deferred filter.
     */
    private void updateFrameBuffers() {
        if (currentCrop != null && filterParams != null && !currentCrop.isValid()) {
            Rect crop = currentCrop.getRect();
            int croppedWidth = crop.width();
            int croppedHeight = crop.height();

            Point outSize = renderView.getOutputSize();
            if (!SizeUtil.isSameRatio(croppedWidth, croppedHeight, outSize.x, outSize.y)) {
                com.lm.camerabase.common.FrameSizes.Size fitted = SizeUtil.fitSize(viewWidth, viewHeight, croppedWidth, croppedHeight);
                renderView.setOutputSize(fitted.width, fitted.height);
            }

            // A crop whose ratio differs from the view's is drawn through an offscreen target at
            // the refitted output size, with a PhotoFrameRender placed at the filter's crop rect.
            // A crop with the view's ratio drops both, so onDrawFrame falls back to the plain
            // frame render.
            if (!SizeUtil.isSameRatio(croppedWidth, croppedHeight, viewWidth, viewHeight)) {
                Point fbSize = renderView.getOutputSize();
                // A target of a stale size is destroyed and then recreated at the new output size.
                if (frameBuffer != null && (frameBuffer.getWidth() != fbSize.x || frameBuffer.getHeight() != fbSize.y)) {
                    frameBuffer.destroy();
                    frameBuffer = null;
                }
                if (frameBuffer == null) {
                    frameBuffer = new OffscreenTarget(fbSize.x, fbSize.y).create();
                }

                if (outputRender == null) {
                    outputRender = new PhotoFrameRender();
                    outputRender.init();
                }

                outputRender.onOutputSizeChanged(viewWidth, viewHeight);
                outputRender.setPositionRect(filterParams.getCropRect());
            } else {
                if (frameBuffer != null) {
                    frameBuffer.destroy();
                    frameBuffer = null;
                }

                if (outputRender != null) {
                    outputRender.releaseNoGLESRes();
                    outputRender.destroy();
                    outputRender = null;
                }
            }

            // The filter's callback runs only after the buffers match the new crop.
            CropCallback cropCallback = filterParams.getListener();
            if (cropCallback != null) {
                cropCallback.onCropChanged();
            }

            // If the consumed crop was the pending one and a filter was deferred meanwhile, that
            // filter is queued as a command and is applied at the start of the next frame.
            if (currentCrop == pendingCrop) {
                if (pendingFilter != null) {
                    setFilterParams(pendingFilter);
                    pendingFilter = null;
                    pendingCrop = null;
                }
            }
            // Clearing this lets applyFilter take the next filter directly.
            currentCrop = null;
        }
    }

    /**
     * Runs commands in queue order on the GL thread; an unknown id throws, and the exception
     * propagates out of onDrawFrame.
     */
    private void runCommands(Queue<Pair<Integer, Object>> taskSnapshot) {
        if (taskSnapshot != null) {
            while (!taskSnapshot.isEmpty()) {
                Pair<Integer, Object> currentTask = taskSnapshot.poll();
                CameraLog.info(TAG, "runAll cmdId: " + currentTask.first + ", param: " + currentTask.second);
                switch (currentTask.first) {
                    case CMD_INIT_BUFFERS:
                        initBuffers();
                        break;
                    case CMD_DESTROY_BUFFERS:
                        destroyBuffers();
                        break;
                    case CMD_START:
                        startRendering();
                        break;
                    case CMD_SET_FRAME_RENDER:
                        applyFrameRender((FrameRender) currentTask.second);
                        break;
                    case CMD_APPLY_CONFIG:
                        applyConfig((CaptureAction) currentTask.second);
                        break;
                    case CMD_SET_FILTER:
                        applyFilter((CropRegion) currentTask.second);
                        break;
                    default:
                        throw new RuntimeException("can't find command");
                }
            }
        }
    }

    /**
     * Rebuilds the buffer queue for the attached listener at the output size (scaled by a partial
     * filter's output rect) and tells the listener that size first. With no listener attached it
     * only destroys the old queue.
     */
    private void initBuffers() {
        if (frameBufferQueue != null) {
            frameBufferQueue.destroy();
            frameBufferQueue = null;
        }
        // Held for the whole rebuild, so the listener cannot be swapped between sizing it and
        // resetting it.
        synchronized (frameLock) {
            if (imageSource == null) {
                return;
            }
            if (filterParams != null && !filterParams.isFullRect()) {
                RectF outputRect = filterParams.getOutputRect();
                outputWidth = (int) (outputRect.width() * viewWidth);
                outputHeight = (int) (outputRect.height() * viewHeight);
            }
            imageSource.onOutputSizeChanged(outputWidth, outputHeight);
            frameBufferQueue = new FixedFrameBufferQueue();
            frameBufferQueue.init(outputWidth, outputHeight);
            if (imageSource != null) {
                imageSource.reset();
            }

            if (renderCallback != null) {
                renderCallback.onBuffersCreated();
            }
        }
    }

    /**
     * Undoes initBuffers: it has the view release the last drawn texture id, or -1 when there is
     * none, then destroys the queue and the frame render. onDrawFrame creates a new plain render
     * once a queue exists again.
     */
    private void destroyBuffers() {
        renderView.releaseTexture(currentFrameBuffer != null && currentFrameBuffer.second >= 0 ? currentFrameBuffer.second : -1);

        if (frameBufferQueue != null) {
            frameBufferQueue.destroy();
            frameBufferQueue = null;
        }

        if (frameRender != null) {
            frameRender.destroy();
            frameRender.releaseNoGLESRes();
            frameRender = null;
        }

        if (renderCallback != null) {
            renderCallback.onBuffersDestroyed();
        }

        currentFrameBuffer = null;
    }

    private void startRendering() {
        pipeline.start();
        if (renderView != null) {
            renderView.resume();
        }
    }

    /**
     * Swaps in a caller-supplied render on the GL thread; the old one is torn down only if it was
     * initialized, and the new one is initialized and sized to the view.
     */
    private void applyFrameRender(FrameRender render) {
        if (frameRender != null && frameRender.isInitialized()) {
            frameRender.releaseNoGLESRes();
            frameRender.destroy();
        }
        frameRender = render;
        frameRender.init();
        frameRender.onOutputSizeChanged(viewWidth, viewHeight);
    }

    /**
     * Configs with FLAG_FRAME go to a preview pipeline after its pending frames are flushed; any
     * other config, or any config when the pipeline is not a PreviewRenderer, goes to the view.
     */
    private void applyConfig(CaptureAction config) {
        if (config.hasFlag(CaptureAction.FLAG_FRAME) && pipeline instanceof PreviewRenderer) {
            ((PreviewRenderer) pipeline).flushPendingFrames();
            ((PreviewRenderer) pipeline).applyCaptureAction(config);
        } else {
            renderView.applyConfig(config);
        }
    }

    /**
     * Takes a filter at once when no crop is in flight and builds its crop without marking it
     * pending. While the pending crop is unconsumed, only the first filter to arrive is kept in
     * pendingFilter; later ones, nulls, and filters arriving while a non-pending crop is in flight
     * are not kept.
     */
    private void applyFilter(CropRegion filterParams) {
        if (filterParams != null && currentCrop == null) {
            this.filterParams = filterParams;
            updateCropRegion(false);
        } else if (currentCrop == pendingCrop && pendingCrop != null && pendingFilter == null) {
            pendingFilter = filterParams;
        }
    }

    /**
     * For example, two setFilterParams calls before a frame apply only the second. Every command
     * except buffer teardown also tells the view that a task is waiting.
     */
    private void enqueueCommand(int cmdId, Object param) {
        CameraLog.info(TAG, "runOnDraw cmdId: " + cmdId + ", param: " + param);
        synchronized (pendingCommands) {
            // Only the latest command of each kind is kept.
            Iterator<Pair<Integer, Object>> iter = pendingCommands.iterator();
            while (iter.hasNext()) {
                Pair<Integer, Object> preCmd = iter.next();
                // The boxed Integer is unboxed against the int, so ids are compared by value.
                if (preCmd.first == cmdId) {
                    CameraLog.info(TAG, "runOnDraw remove preTask: " + cmdId);
                    iter.remove();
                }
            }
            pendingCommands.add(new Pair<>(cmdId, param));
        }
        if (CMD_DESTROY_BUFFERS != cmdId) {
            renderView.notifyTaskQueued();
        }
    }

    /**
     * The listener's onAttach runs, and the buffer rebuild is queued, under frameLock, so the GL
     * thread never sees the new listener before its init command is queued.
     */
    public void setProcessListener(ProcessListener imageSource) {
        synchronized (frameLock) {
            this.imageSource = imageSource;
            this.imageSource.onAttach();
            enqueueCommand(CMD_INIT_BUFFERS, null);
        }
    }

    public void detachImageSource() {
        synchronized (frameLock) {
            if (imageSource != null) {
                imageSource.onDetach();
                imageSource = null;
            }
            // Buffer teardown skips notifyTaskQueued, so it runs on whatever frame is drawn next.
            enqueueCommand(CMD_DESTROY_BUFFERS, null);
        }
    }

    public void start() {
        enqueueCommand(CMD_START, null);
    }

    public void setConfigWithListener(boolean enableDetect, RenderView.FrameListener listener) {
        CaptureAction config = new CaptureAction(enableDetect ? CaptureAction.FLAG_FRAME : CaptureAction.FLAG_NONE,
                listener);
        setConfig(config);
    }

    /**
     * A config without FLAG_FRAME pauses the pipeline at once on the caller's thread; the config
     * itself is applied later on the GL thread.
     */
    public void setConfig(CaptureAction config) {
        if (!config.hasFlag(CaptureAction.FLAG_FRAME)) {
            pipeline.pause();
        }
        RenderStats.INSTANCE.reset();
        enqueueCommand(CMD_APPLY_CONFIG, config);
    }

    /**
     * Hands the render to the view directly, whereas queueFrameRender replaces this class's own
     * frame render on the GL thread.
     */
    public void setFrameRender(FrameRender render) {
        renderView.setFrameRender(render);
    }

    public void queueFrameRender(FrameRender render) {
        enqueueCommand(CMD_SET_FRAME_RENDER, render);
    }

    /**
     * Releases the pipeline now and its GL resources later on the view's queue; unlike release, it
     * has no once-only guard and does not release the view.
     */
    public void releaseRender() {
        pipeline.release();
        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                pipeline.releaseGlResources();
            }
        });
        awaitingFirstFrame = true;
    }

    /**
     * Does nothing before the first onSurfaceCreated. The pipeline release runs at most once. The
     * separately guarded GL cleanup runs inline when already on the GL thread and is queued to the
     * view otherwise, because GL objects must be destroyed on the thread that owns their context.
     */
    public void release() {
        if (glThread == null) {
            CameraLog.info(TAG, "release while in mGLThread is null, return");
            return;
        }

        if (imageReleased.compareAndSet(false, true)) {
            CameraLog.info(TAG, "release mImageProvider.release");
            pipeline.release();
        }

        Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                CameraLog.info(TAG, "release release gl, " + glReleased.get() + ", tid: "
                        + Thread.currentThread().getId());
                if (glReleased.compareAndSet(false, true)) {
                    pipeline.releaseGlResources();
                    renderView.release();
                    if (frameBuffer != null) {
                        frameBuffer.destroy();
                        frameBuffer = null;
                    }

                    if (outputRender != null) {
                        outputRender.destroy();
                        outputRender = null;
                    }

                    if (renderCallback != null) {
                        renderCallback.onDestroy();
                    }
                }
            }
        };

        if (glThread != null && Thread.currentThread() == glThread.get()) {
            CameraLog.info(TAG, "release run in gl thread");
            releaseTask.run();
        } else {
            CameraLog.info(TAG, "release queueEvent");
            renderView.queueEvent(releaseTask);
        }

        awaitingFirstFrame = true;
    }

    public void stop() {
        pipeline.stop();
        awaitingFirstFrame = true;
    }

    public void pause() {
        pipeline.pause();
        renderView.pause();
    }

    public void resume() {
        pipeline.resume();
        renderView.resume();
    }

    public void flushRender() {
        renderView.flushRender();
    }

    public CameraPipeline getPipeline() {
        return pipeline;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public void pauseRender() {
        CameraLog.info(TAG, "pauseRender");
        pipeline.pauseProcessing();
        renderView.pauseRendering();
    }

    public void resumeRender() {
        CameraLog.info(TAG, "resumeRender");
        pipeline.resumeProcessing();
        renderView.resumeRendering();
    }

    public void setFrontRenderSelected(boolean selected) {
        renderView.setFrontRenderSelected(selected);
    }

    /**
     * Queued so that applyFilter takes the filter on the GL thread, where it may be deferred while
     * a crop is still being applied.
     */
    public void setFilterParams(CropRegion filterParams) {
        enqueueCommand(CMD_SET_FILTER, filterParams);
    }

    /**
     * Alternative to onSurfaceChanged with an explicit output size: the surface is shrunk to the
     * output's aspect ratio, the output size becomes the view size, and the shrunk surface becomes
     * the size of the frames sent to the listener.
     */
    public void setSurfaceSize(GL10 gl, int outWidth, int outHeight, int surfWidth, int surfHeight) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(3));
        CameraLog.info(TAG, "onSurfaceChanged, width: " + surfWidth + ", height: " + surfHeight);

        // Shrink the surface size to the aspect ratio of the output size.
        float src = outWidth * 1.0f / outHeight;
        float des = surfWidth * 1.0f / surfHeight;
        // Example: output 1080x1440 (ratio 0.75) on a 1080x1920 surface (0.5625) has src > des, so
        // the height becomes 1080 / 0.75 = 1440. A zero outHeight makes src infinite, which gives
        // a height of 0.
        if (src > des) {
            surfHeight = (int) (surfWidth / src);
        } else if (src < des) {
            surfWidth = (int) (surfHeight * src);
        }

        viewWidth = outWidth;
        viewHeight = outHeight;
        outputWidth = surfWidth;
        outputHeight = surfHeight;

        pipeline.setViewSize(outputWidth, outputHeight);
        renderView.setOutputSize(outputWidth, outputHeight);

        // With no listener attached, an existing queue is kept even at a stale size; with one, the
        // queue is rebuilt only when the size changed.
        synchronized (frameLock) {
            if (imageSource != null) {
                if (frameBufferQueue != null) {
                    if (outputWidth != frameBufferQueue.getWidth() ||
                            outputHeight != frameBufferQueue.getHeight()) {
                        imageSource.onBuffersInvalidated();
                        frameBufferQueue.destroy();
                        frameBufferQueue = new FixedFrameBufferQueue();
                        frameBufferQueue.init(outputWidth, outputHeight);
                    }
                } else {
                    frameBufferQueue = new FixedFrameBufferQueue();
                    frameBufferQueue.init(outputWidth, outputHeight);
                }
            }

            if (frameRender != null) {
                frameRender.onOutputSizeChanged(viewWidth, viewHeight);
            }

            if (imageSource != null) {
                imageSource.onOutputSizeChanged(outputWidth, outputHeight);
            }
        }

        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(gl, outWidth, outHeight);
        }
    }
}
