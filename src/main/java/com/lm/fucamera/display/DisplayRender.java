/*
 * Drives a camera preview on a GL render thread, where isTextureReady runs each frame: it drains
 * queued events, runs capture jobs, and otherwise draws the latest camera texture with its face
 * data through the selected FrameRender. Callers on other threads reach the GL thread through
 * three locked queues, which are copied out and run at the start or end of a frame. Those are main
 * events, capture interceptors and end-of-frame tasks, and event tasks run only between init and
 * release. A capture renders a bitmap or the live texture into one shared cache framebuffer,
 * passing through optional caller-supplied renders on the way. While renderingBitmap is set,
 * frames show that cache instead of the preview, and captureRegion reads it back into a Bitmap.
 * Each capture detects faces anew, but a rescaled copy of the live result replaces them when the
 * live result found more faces.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.config.DeviceConfig;
import com.lm.camerabase.config.RenderConfig;
import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.DecodedImage;
import com.lm.camerabase.common.OffscreenTarget;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FaceRegion;
import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.SizeUtil;
import com.lm.camerabase.utils.GlConstants;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.direction.DirectionDetectorHolder;
import com.lm.fucamera.display.rotation.RotationHelper;
import com.lm.fucamera.stats.RenderStats;
import com.lm.fucamera.render.NormalFrameRender;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.TransitionAnimationRender;
import com.lm.fucamera.texture.CameraFrame;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts as the render view's per-frame callback and as the pipeline's attach listener; fields are
 * touched both on the GL thread and by callers, with cross-thread handoff going through the locked
 * queues and the atomic or volatile fields.
 */
public class DisplayRender implements CameraPipeline.AttachListener, RenderView {
    private static final String TAG = "DisplayRender";
    /**
     * Shared sentinel: it means no texture when the provider returns it, and the default
     * framebuffer when passed as a target, where renderCacheToTarget and startCacheTask turn any
     * negative id into 0.
     */
    private static final int STATUS_UNKNOWN = -1;
    /**
     * Only FACE_MODE_ON makes drawRenderTarget remap face points with scaleFaceToSurface;
     * FACE_MODE_FULL and FACE_MODE_OFF leave the points as detected.
     */
    private static final int FACE_MODE_FULL = 2;
    private static final int FACE_MODE_ON = 1;
    private static final int FACE_MODE_OFF = 0;
    /**
     * Message ids dispatched by drainEventQueue; enqueueEvent keeps at most one pending
     * MSG_SET_FRAME_RENDER.
     */
    private static final int MSG_SET_FRAME_RENDER = 2;
    private static final int MSG_RUN_AFTER = 1;
    private static final int MSG_RUN_MAIN = 0;

    /**
     * Direct, native-order float buffers are filled once in the constructor and passed to every
     * draw call as vertex and texture coordinates.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * Tasks drained only after a full preview draw in isTextureReady; frames that return early
     * leave them waiting.
     */
    private final Queue<Pair<Integer, Object>> afterQueue;
    private RenderConfig settings;
    private FrameData faceResult;
    private int surfaceWidth;
    private int surfaceHeight;
    private Point surfaceSize;
    private GlView renderView;
    // 0: initialized on the GL thread, 1: released
    private int glState = STATUS_UNKNOWN;
    private volatile FrameRender frontFrameRender;
    private volatile FrameRender backFrameRender;
    private boolean frontRenderSelected = true;
    private CameraPipeline imageProvider;
    private TransitionAnimationRender renderCache;
    private PboBitmapReader captureCache;
    private DirectionDetector directionDetector;
    private NormalFrameRender cacheRender;
    /**
     * Tasks drained at the start of every isTextureReady call, before any capture job.
     */
    private final Queue<Pair<Integer, Object>> mainQueue;
    /**
     * True while a render request is outstanding, so requestRender posts at most one; frame paths
     * clear it, and pause sets it to block further requests.
     */
    private AtomicBoolean renderPending = new AtomicBoolean(false);
    private OffscreenTarget cacheFbo;
    private boolean cacheEnabled;
    private AnimationTransition cacheTask;
    private int faceMode = FACE_MODE_OFF;
    /**
     * Starts at 1; clearDrawingCache frees the cache only while the value is exactly 1, and
     * clearToTransparentOrDraw keeps showing the cache while bit 2 is set.
     */
    private AtomicInteger visibilityFlags = new AtomicInteger(1);
    /**
     * True while a captured image is on screen; isTextureReady then redraws cacheFbo instead of
     * the camera texture until resumeRendering or clearDrawingCache resets it.
     */
    private volatile boolean renderingBitmap = false;
    /**
     * Engine frame drawn last; it is redrawn when the engine has no new frame, and its state is
     * reset once a different frame replaces it.
     */
    private CameraFrame lastCaptureFrame = null;
    /**
     * Capture jobs from other threads; a job that returns true makes the current frame skip the
     * preview draw.
     */
    private final Queue<Callable<Boolean>> interceptQueue;
    /**
     * Recorded by init so captureRegion can tell whether it already runs on the GL thread; held
     * weakly, so it does not keep the thread reachable.
     */
    private WeakReference<Thread> renderThread;

    /**
     * No GL call happens here; renderers and framebuffers are created later by setOutputSize,
     * applyFrameRender and the capture paths.
     */
    public DisplayRender(RenderConfig settings) {
        this.settings = settings;
        mainQueue = new LinkedList<>();
        afterQueue = new LinkedList<>();
        interceptQueue = new LinkedList<>();

        // Four bytes per float.
        cubeBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(GlConstants.CUBE).position(0);

        // Texture coordinates are computed once for CameraRotation.NORMAL and shared by every draw
        // in this class.
        float[] textureCords = RotationHelper.getRotation(CameraRotation.NORMAL,
                false, true);
        textureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureCords).position(0);

        // May be null; drawRenderTarget checks before reading the direction.
        directionDetector = DirectionDetectorHolder.getDirectionDetector(CameraConfig.getContext());
        // The shared faceResult gets five face and five region slots that later detections fill in
        // place.
        initFaceBuffers();
        glState = STATUS_UNKNOWN;
    }

    /**
     * Adds an event under the queue lock. For MSG_SET_FRAME_RENDER, earlier pending entries with
     * that id are removed first, so only the newest render is applied. A render dropped this way
     * is never initialized or destroyed by this class.
     */
    private void enqueueEvent(int id, Object obj) {
        Pair<Integer, Object> element = new Pair<>(id, obj);
        synchronized (mainQueue) {
            if (MSG_SET_FRAME_RENDER == id) {
                Iterator<Pair<Integer, Object>> ite = mainQueue.iterator();
                while (ite.hasNext()) {
                    Pair<Integer, Object> ele = ite.next();
                    if (ele != null && ele.first == id) {
                        ite.remove();
                    }
                }
            }
            mainQueue.add(element);
        }
    }

    /**
     * No deduplication here; every queued task runs once, in order, after the next full preview
     * frame.
     */
    private void enqueuePostRender(int id, Object obj) {
        Pair<Integer, Object> element = new Pair<>(id, obj);
        synchronized (afterQueue) {
            afterQueue.add(element);
        }
    }

    /**
     * Copies and clears the queue under its lock, then runs the copy without the lock, so a task
     * may enqueue more work without deadlock; that work waits for the next drain. The loop stops
     * as soon as glState leaves 0, and tasks left in the copy are dropped, since they are no
     * longer in the shared queue.
     */
    private void drainEventQueue(Queue<Pair<Integer, Object>> queue) {
        Queue<Pair<Integer, Object>> processingQueue = null;
        synchronized (queue) {
            if (!queue.isEmpty()) {
                processingQueue = new LinkedList<>(queue);
                queue.clear();
            }
        }
        if (processingQueue != null) {
            while (!processingQueue.isEmpty() && glState == 0) {
                Pair<Integer, Object> tasks = processingQueue.poll();
                // The id fixes the payload type: a Runnable for MSG_RUN_MAIN and MSG_RUN_AFTER,
                // and a FrameRender, possibly null, for MSG_SET_FRAME_RENDER; other ids are
                // skipped.
                switch (tasks.first) {
                    case MSG_RUN_MAIN:
                        runMainTask((Runnable) tasks.second);
                        break;
                    case MSG_SET_FRAME_RENDER:
                        applyFrameRender((FrameRender) tasks.second);
                        break;
                    case MSG_RUN_AFTER:
                        runAfterTask((Runnable) tasks.second);
                        break;
                }
            }
        }
    }

    /**
     * Runs on the GL thread from the main queue. A different renderer replaces the front one, and
     * the old one is released and destroyed first; null installs a fresh NormalFrameRender. The
     * new renderer is initialized and sized to the surface. Example: with front A, passing null
     * destroys A and installs a new default renderer. Passing the current front renderer again
     * changes nothing but still queues the cache clear.
     */
    private void applyFrameRender(FrameRender tempFrameRender) {
        if (frontFrameRender != null && tempFrameRender != frontFrameRender) {
            frontFrameRender.releaseNoGLESRes();
            frontFrameRender.destroy();
        }
        if (tempFrameRender != frontFrameRender || tempFrameRender == null) {
            frontFrameRender = tempFrameRender;
            if (frontFrameRender == null) {
                frontFrameRender = new NormalFrameRender();
            }
            frontFrameRender.init();
            frontFrameRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
        // The drawing cache is cleared only after the next full preview frame, so a shown capture
        // stays visible until the new renderer has drawn the preview once.
        enqueuePostRender(MSG_RUN_AFTER, new Runnable() {
            @Override
            public void run() {
                clearDrawingCache();
            }
        });
    }

    private void runMainTask(Runnable task) {
        task.run();
    }

    private void runAfterTask(Runnable task) {
        task.run();
    }

    /**
     * Uses the same snapshot-and-clear pattern as drainEventQueue. Every job runs even after one
     * returns true, and the results are OR-ed together. A job that throws is logged and counts as
     * false. Unlike event tasks, jobs run whatever the value of glState.
     */
    private boolean runInterceptors(Queue<Callable<Boolean>> interceptor) {
        Queue<Callable<Boolean>> processingQueue = null;
        synchronized (interceptor) {
            if (!interceptor.isEmpty()) {
                processingQueue = new LinkedList<>(interceptor);
                interceptor.clear();
            }
        }
        boolean result = false;
        if (processingQueue != null) {
            while (!processingQueue.isEmpty()) {
                Callable<Boolean> callable = processingQueue.poll();
                try {
                    result |= callable.call();
                } catch (Exception e) {
                    CameraLog.errorWithThrowable(TAG, "onIntercept error, " + callable, e);
                }
            }
        }
        return result;
    }

    /**
     * Callers pair this with notifyTaskQueued so that a frame runs and executes the job.
     */
    private void addInterceptor(Callable<Boolean> callable) {
        synchronized (interceptQueue) {
            interceptQueue.add(callable);
        }
    }

    /**
     * Registers for onAttached, which requests a frame once the pipeline reports attachment.
     */
    @Override
    public void attachRenderer(CameraPipeline scrDataProvider) {
        imageProvider = scrDataProvider;
        imageProvider.setAttachListener(this);
    }

    /**
     * Must run on the GL thread before frames draw: it records that thread for captureRegion and
     * sets glState to 0, which drainEventQueue requires.
     */
    @Override
    public void init() {
        this.renderThread = new WeakReference<>(Thread.currentThread());
        glState = 0;
    }

    /**
     * Does nothing unless the size changes. The back renderer is rebuilt at the new size, and the
     * front one is resized but kept. The stored size also drives cache sizing, viewport restores
     * and face rescaling elsewhere.
     */
    @Override
    public void setOutputSize(int width, int height) {
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
            surfaceSize = new Point(surfaceWidth, surfaceHeight);

            if (backFrameRender != null) {
                backFrameRender.releaseNoGLESRes();
                backFrameRender.destroy();
            }

            backFrameRender = new NormalFrameRender();
            backFrameRender.init();
            backFrameRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);

            if (frontFrameRender != null) {
                //Resize previous filter to this opengl context size when different.
                frontFrameRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            }
        }
    }

    @Override
    public void setGlView(GlView renderView) {
        this.renderView = renderView;
    }

    /**
     * The change is applied on the GL thread at the start of the next frame; a render that is
     * already the front one is not queued.
     */
    @Override
    public void setFrameRender(FrameRender render) {
        if (render != frontFrameRender) {
            enqueueEvent(MSG_SET_FRAME_RENDER, render);
        }
    }

    /**
     * Chooses what currentFrameRender returns: the front renderer set by setFrameRender, or the
     * NormalFrameRender rebuilt by setOutputSize.
     */
    @Override
    public void setFrontRenderSelected(boolean selected) {
        frontRenderSelected = selected;
    }

    /**
     * Stored as given; drawRenderTarget compares it with FACE_MODE_ON.
     */
    @Override
    public void setDisplayMode(int mode) {
        this.faceMode = mode;
    }

    /**
     * Queues the capture as an interceptor, so it runs on the GL thread in the next frame; because
     * the job returns true, that frame skips the preview draw.
     */
    @Override
    public void processFrame(DrawArgs drawArgs, CaptureAction captureAction, DetectionGate gate) {
        addInterceptor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Receives cacheFbo from doRenderBitmap, and the callback to the listener reads it
                // back from there.
                AtomicReference<OffscreenTarget> atomicFbo = new AtomicReference<>();
                doRenderBitmap(drawArgs.frame, drawArgs.viewWidth,
                        drawArgs.viewHeight, drawArgs.vertices, drawArgs.texCoords,
                        drawArgs.rotation, atomicFbo, gate, captureAction);
                renderPending.set(false);
                return true;
            }
        });
        notifyTaskQueued();
    }

    /**
     * Renders a decoded capture into cacheFbo on the GL thread, in this order: snapshot the live
     * preview for the transition, create the cache, copy the raw pixels if needed, pick the
     * viewport, detect faces, upload and flip the image, then run the optional user render. After
     * that the frame render draws, through the optional offscreen render, into cacheFbo. The
     * renderer and viewport go back to surface size, the result is shown, and temporary targets
     * are destroyed, while cacheFbo stays as the drawing cache.
     */
    private void doRenderBitmap(DecodedImage bitmap, int beautyWidth, int beautyHeight,
                                float[] vertices, float[] texCoords, int rotation,
                                AtomicReference<OffscreenTarget> fboRef, DetectionGate gate,
                                CaptureAction captureAction) {
        // Set first, so frames that run before the capture ends show the cache rather than the
        // live preview.
        renderingBitmap = true;
        // Must run before cacheFbo is replaced and the renderer is resized, because it draws the
        // live frame at surface size into a new transition render.
        cacheCurrentFrame();

        CameraLog.info(TAG, "renderBitmap enter callback: " + captureAction);
        Rect rect = computeDrawRect(captureAction, beautyWidth, beautyHeight);

        createDrawingCache(beautyWidth, beautyHeight, rect);
        fboRef.set(cacheFbo);

        RenderFactory supplier = captureAction.getProcessor();
        FrameSupplier.FrameData buffer = null;
        if (captureAction.hasFlag(CaptureAction.FLAG_SNAPSHOT)) {
            // Four bytes per pixel, so a 1000x800 capture gets 3,200,000 bytes; the buffer is
            // sized by the draw size, while FrameData records the image's own width and height.
            ByteBuffer pixels = ByteBuffer.allocateDirect(beautyWidth * beautyHeight * 4);
            JniYuvEntry.memcpy(bitmap.getNativePtr(), pixels);
            buffer = new FrameSupplier.FrameData(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.extras.getInt("orientation", 0));
            buffer.flipped = bitmap.extras.getBoolean("mirror", false);
            buffer.buffer = pixels;
            buffer.format = 1;
        }

        int[] resizeViewPort = null;
        RenderFactory.RenderParams params = null;
        // params.left and top carry the capture size, and right and bottom carry the surface size,
        // not rectangle edges; a non-null array from generateTextureIds becomes the viewport x, y,
        // width and height.
        if (supplier != null) {
            params = new RenderFactory.RenderParams();
            params.enabled = true;
            params.left = beautyWidth;
            params.top = beautyHeight;
            params.right = surfaceWidth;
            params.bottom = surfaceHeight;
            resizeViewPort = supplier.generateTextureIds(params);
        }
        if (resizeViewPort == null) {
            GLES20.glViewport(0, 0, beautyWidth, beautyHeight);
        } else {
            // offset 0,0, w,h
            GLES20.glViewport(resizeViewPort[0], resizeViewPort[1],
                    resizeViewPort[2], resizeViewPort[3]);
            CameraLog.info(TAG, "renderBitmap, resizeViewPort: " + Arrays.toString(resizeViewPort));
        }

        // Faces must be known before the frame render runs, since drawRenderTarget passes them to
        // it.
        FrameData result = detectFaces(gate, beautyWidth, beautyHeight);

        // textureId
        int textureId = bitmap.hasBitmap() ? GlUtils.loadTexture(bitmap.getBitmap(), -1) :
                JniEntry.loadTexture(bitmap.getNativePtr(), bitmap.getWidth(), bitmap.getHeight(), true);

        RenderStats.INSTANCE.beginFrame();

        // The flip pass writes here; flipFboId then names the texture each later stage reads, and
        // it switches to the user render's output when that render exists.
        OffscreenTarget flipTexFbo = new OffscreenTarget(beautyWidth, beautyHeight);
        flipTexFbo.create();
        int flipFboId = flipTexFbo.getTextureId();

        // step1, flip input texture
        NormalFrameRender filpRender = new NormalFrameRender(vertices);
        filpRender.init();
        filpRender.onOutputSizeChanged(beautyWidth, beautyHeight);
        CameraLog.info(TAG, "renderBitmap flipTexFbo: " + flipTexFbo);
        filpRender.draw(flipTexFbo.getFboId(), textureId, cubeBuffer, textureBuffer);

        FrameRender userRender = null;
        if (supplier != null) {
            userRender = supplier.createFrameRender(params);
        }

        OffscreenTarget userTexFbo = null;
        if (userRender != null) {
            userTexFbo = new OffscreenTarget(beautyWidth, beautyHeight);
            userTexFbo.create();
            userRender.init();
            userRender.onOutputSizeChanged(beautyWidth, beautyHeight);
            userRender.draw(userTexFbo.getFboId(), flipTexFbo.getTextureId(),
                    cubeBuffer, textureBuffer);
            flipFboId = userTexFbo.getTextureId();
        }

        // step2, frame render
        GLES20.glViewport(0, 0, beautyWidth, beautyHeight);
        // The shared renderer is sized to the capture here and set back to surface size after the
        // capture has been drawn.
        FrameRender commonRender = currentFrameRender();
        commonRender.onOutputSizeChanged(beautyWidth, beautyHeight);

        FrameRender recordRender = null;
        if (supplier != null) {
            recordRender = supplier.createOffscreenRender(params);
        }

        if (result != null) {
            CameraLog.info(TAG, "render capture face, count: " + result.faceCount);
            for (int i = 0; i < result.faceCount; i++) {
                CameraLog.info(TAG, "render capture faceRect, index: " + i + ", rect: " +
                        result.faces[i].getFaceRect().toShortString());
            }
        }

        OffscreenTarget recordTexFbo = null;
        // With an offscreen render, the frame render draws into recordTexFbo and the offscreen
        // render copies that into cacheFbo; without one, the frame render draws straight into
        // cacheFbo. Either way, captureCache reads cacheFbo's texture when it exists.
        if (recordRender != null) {
            recordTexFbo = new OffscreenTarget(beautyWidth, beautyHeight);
            recordTexFbo.create();

            drawRenderTarget(recordTexFbo.getFboId(), flipFboId, result,
                    beautyWidth, beautyHeight, "CAPTURE");

            recordRender.init();
            recordRender.onOutputSizeChanged(beautyWidth, beautyHeight);
            recordRender.draw(cacheFbo.getFboId(), recordTexFbo.getTextureId(),
                    cubeBuffer, textureBuffer);
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        } else {
            drawRenderTarget(cacheFbo.getFboId(), flipFboId, result,
                    beautyWidth, beautyHeight, "CAPTURE");
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        }

        CameraLog.info(TAG, "renderBitmap doRender finish callback: " + captureAction);

        RenderStats.INSTANCE.endFrame();
        // Restores renderer size and viewport so the next preview frame draws at surface size.
        commonRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        RenderView.FrameListener callback = captureAction.getCallback();
        CachedBitmapFrame previewCallback = null;
        if (callback != null) {
            // Wraps cacheFbo's framebuffer id and the crop rect; its face count comes from the
            // live faceResult, not from this capture's result.
            CachedBitmapFrame bf = new CachedBitmapFrame(fboRef.get().getFboId(), rect, 0, this);
            bf.setFaceCount(faceResult != null ? faceResult.faceCount : 0);
            previewCallback = bf;
            if (buffer != null) {
                previewCallback.setFrameData(buffer);
            }
        }

        // When cacheCurrentFrame built a transition render, the capture appears through an
        // animation with the action's listeners; otherwise it is drawn straight to the default
        // framebuffer.
        if (renderCache != null) {
            List<AnimationTransition.AnimationListener> listeners = captureAction.getOutputs();
            startCacheTask(STATUS_UNKNOWN, cacheFbo.getTextureId(), listeners);
        } else {
            renderCacheToTarget(STATUS_UNKNOWN, cacheFbo.getTextureId());
        }
        // The listener is called only after the result has been drawn on screen.
        if (callback != null) {
            callback.onFrame(previewCallback);
        }
        CameraLog.info(TAG, "renderBitmap before callback: " + captureAction);

        // clean {
        flipTexFbo.destroy();
        GlUtils.deleteTexture(textureId);
        filpRender.destroy();

        if (userTexFbo != null) userTexFbo.destroy();
        if (recordTexFbo != null) recordTexFbo.destroy();
        if (userRender != null) userRender.destroy();
        if (recordRender != null) recordRender.destroy();
        // } clean end

        CameraLog.info(TAG, "renderBitmap end, cacheFbo: " + cacheFbo);
    }

    /**
     * Draws a texture at surface size through the lazily built cacheRender. A negative id means
     * the default framebuffer, so -1 becomes 0. The target is cleared to transparent first, and
     * framebuffer 0 is bound again on exit.
     */
    private void renderCacheToTarget(int fboId, int textureId) {
        CameraLog.warn(TAG, "renderCache targetFboId: " + fboId + ", texId: " + textureId);
        ensureRenderCache();
        fboId = fboId < 0 ? 0 : fboId;

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        clearToTransparent();
        cacheRender.draw(fboId, textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws the first transition frame at once, then replaces any running AnimationTransition with
     * a new one. While cacheTask is set, isTextureReady draws it each frame instead of the
     * preview, and only clearDrawingCache and release remove it.
     */
    private void startCacheTask(int targetFboId, int texId, List<AnimationTransition.AnimationListener> listeners) {
        CameraLog.warn(TAG, "renderCache targetFboId: " + targetFboId + ", texId: " + texId);

        targetFboId = targetFboId < 0 ? 0 : targetFboId;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFboId);
        clearToTransparent();
        renderCache.draw(targetFboId, texId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        AnimationTransition.RenderParams params = new AnimationTransition.RenderParams(targetFboId, texId, cubeBuffer, textureBuffer);

        if (cacheTask != null) {
            cacheTask.destroy();
        }
        cacheTask = new AnimationTransition(renderCache, params, renderView, listeners);
        cacheTask.start();
    }

    /**
     * Keeps the live preview before a capture replaces it: the latest frame is drawn with its
     * faces into a surface-sized framebuffer, which becomes the source of a new
     * TransitionAnimationRender. Engine frames are peeked rather than polled, so the display queue
     * keeps them. When no texture is available, nothing is drawn and the previous transition
     * render remains.
     */
    private void cacheCurrentFrame() {
        OffscreenTarget tempFbo = new OffscreenTarget(surfaceWidth, surfaceHeight).create();
        int textureId;

        FrameData result;
        if (imageProvider instanceof TextureFaceEngine) {
            CameraFrame frame = ((TextureFaceEngine) imageProvider).peekFrame();
            if (frame != null) {
                CameraFrame cameraFrame = frame;
                textureId = cameraFrame.getTextureId();
                result = cameraFrame.getFaceInfo();
            } else {
                result = null;
                textureId = STATUS_UNKNOWN;
            }
        } else {
            // Non-engine providers report the texture through getStatus and fill the shared
            // faceResult; resized is cleared so that the first draw below rescales the points.
            textureId = imageProvider.getStatus();
            result = faceResult;
            if (textureId != STATUS_UNKNOWN) {
                imageProvider.detectFaces(result, surfaceWidth, surfaceHeight);
                result.resized = false;
            }
        }

        if (textureId != STATUS_UNKNOWN) {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

            // Both draws pass frozen as true with the same result: the first one sets
            // result.resized, so the second reuses the scaled points instead of scaling them
            // twice.
            drawRenderTarget(tempFbo.getFboId(), textureId, result,
                    surfaceWidth, surfaceHeight, "NORMAL", true);

            // Waits until the draw into tempFbo has completed before its texture is handed to the
            // transition render.
            GLES20.glFinish();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            drawRenderTarget(-1, textureId, result, surfaceWidth, surfaceHeight, "NORMAL", true);

            if (renderCache != null) {
                renderCache.releaseNoGLESRes();
                renderCache.destroy();
            }
            // tempFbo passes to the transition render and is not destroyed here.
            renderCache = new TransitionAnimationRender(tempFbo);
            renderCache.init();
            renderCache.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
    }


    /**
     * Renders a Bitmap capture into cacheFbo on the GL thread and draws the result on screen. An
     * image that does not fit is resized to the surface. The image is uploaded and flipped
     * vertically, then passes through the optional user render, the frame render and the optional
     * offscreen render. Unlike doRenderBitmap, the listener is called before rendering, with
     * framebuffer id 0, and no transition starts. Without a frame render the bitmap is recycled
     * and nothing else happens.
     */
    private void renderBitmapToCache(CaptureAction captureAction, Bitmap bitmap) {

        FrameRender commonRender = currentFrameRender();
        if (commonRender == null) {
            CameraLog.error(TAG, "genCaptureCache, error: mFrameRender is null.");
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }

        int beautyWidth = bitmap.getWidth();
        int beautyHeight = bitmap.getHeight();
        boolean fit = SizeUtil.fitsSurface(beautyWidth, beautyHeight, surfaceWidth, surfaceHeight);
        if (!fit) {
            com.lm.camerabase.common.FrameSizes.Size size = SizeUtil.fitSize(surfaceWidth, surfaceHeight, bitmap.getWidth(), bitmap.getHeight());
            beautyWidth = size.width;
            beautyHeight = size.height;
        }
        CameraLog.infoFormatted(TAG, "genCaptureCache, surface: %dx%d, bitmap: %dx%d", beautyWidth, beautyHeight, bitmap.getWidth(), bitmap.getHeight());
        renderingBitmap = true;

        RenderView.FrameListener callback = captureAction.getCallback();
        FrameSupplier.FrameData buffer = null;
        if (captureAction.hasFlag(CaptureAction.FLAG_SNAPSHOT)) {
            buffer = new FrameSupplier.FrameData(bitmap.getWidth(), bitmap.getHeight(), 0);
            // Heap buffer at four bytes per pixel; copyPixelsToBuffer throws if the bitmap needs
            // more room.
            buffer.buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.copyPixelsToBuffer(buffer.buffer);
            buffer.format = 1;
        }

        final int textureId = GlUtils.loadTexture(bitmap, -1);
        OffscreenTarget[] fbos = new OffscreenTarget[2];
        for (int i = 0; i < fbos.length; i++) {
            fbos[i] = new OffscreenTarget(beautyWidth, beautyHeight);
            fbos[i].create();
        }

        GLES20.glViewport(0, 0, beautyWidth, beautyHeight);
        // translate(0,1) followed by scale(1,-1) maps y to 1 - y, so y = 0 becomes 1 and y = 0.25
        // becomes 0.75; this flips the image vertically and leaves x unchanged.
        float[] transformM = new float[16];
        Matrix.setIdentityM(transformM, 0);
        Matrix.translateM(transformM, 0, 0.f, 1.f, 0.f);
        Matrix.scaleM(transformM, 0, 1.f, -1.f, 1.f);
        NormalFrameRender filpRender = new NormalFrameRender(transformM);
        filpRender.init();
        filpRender.onOutputSizeChanged(beautyWidth, beautyHeight);
        //draw to filp texture
        filpRender.draw(fbos[0].getFboId(), textureId, cubeBuffer, textureBuffer);
        // fbos[0] now holds the flipped image.
        int flippedTextureId = fbos[0].getTextureId();

        Rect rect = computeDrawRect(captureAction, beautyWidth, beautyHeight);
        createDrawingCache(beautyWidth, beautyHeight, rect);

        // The listener gets the frame before anything has been drawn into cacheFbo.
        final boolean callbackEnabled = (callback != null);
        if (callbackEnabled) {
            CachedBitmapFrame bCallback = new CachedBitmapFrame(0, rect, 0, this);
            bCallback.setFaceCount(faceResult != null ? faceResult.faceCount : 0);
            bCallback.setFrameData(buffer);
            callback.onFrame(bCallback);
        }

        RenderFactory supplier = captureAction.getProcessor();
        RenderFactory.RenderParams params = null;
        FrameRender userRender = null;
        FrameRender outRender = null;
        int[] resizeViewPort = null;
        // Caller renders are created only when a listener exists; params.enabled is false here,
        // while doRenderBitmap passes true.
        if (callbackEnabled && supplier != null) {
            params = new RenderFactory.RenderParams();
            params.enabled = false;
            params.left = beautyWidth;
            params.top = beautyHeight;
            params.right = surfaceWidth;
            params.bottom = surfaceHeight;
            resizeViewPort = supplier.generateTextureIds(params);
            userRender = supplier.createFrameRender(params);
            outRender = supplier.createOffscreenRender(params);
        }

        if (resizeViewPort != null) {
            GLES20.glViewport(resizeViewPort[0], resizeViewPort[1],
                    resizeViewPort[2], resizeViewPort[3]);
            CameraLog.info(TAG, "genCaptureCache, resizeViewPort: " + Arrays.toString(resizeViewPort));
        } else {
            GLES20.glViewport(0, 0, beautyWidth, beautyHeight);
        }
        commonRender.onOutputSizeChanged(beautyWidth, beautyHeight);

        // The two scratch targets take turns. A user render writes fbos[1], and fboIndex then
        // switches to 0, since the flipped image in fbos[0] is no longer needed; without a user
        // render the next stage writes fbos[1]. No stage reads and writes the same framebuffer.
        int colorTextureId = flippedTextureId;
        int fboIndex = 1;
        if (userRender != null) {
            userRender.init();
            userRender.onOutputSizeChanged(beautyWidth, beautyHeight);
            userRender.draw(fbos[1].getFboId(), flippedTextureId, cubeBuffer, textureBuffer);

            colorTextureId = fbos[1].getTextureId();
            fboIndex = 0;
        }

        // face
        GLES20.glViewport(0, 0, beautyWidth, beautyHeight);
        // Detection runs at the draw size; applyConfig has already run another detection at the
        // bitmap size.
        FrameData result = detectFacesSync(beautyWidth, beautyHeight);

        if (result != null) {
            CameraLog.info(TAG, "render capture face, count: " + result.faceCount);
            for (int i = 0; i < result.faceCount; i++) {
                CameraLog.info(TAG, "render capture faceRect, index: " + i + ", rect: " +
                        result.faces[i].getFaceRect().toShortString());
            }
        }

        if (outRender != null) {
            drawRenderTarget(fbos[fboIndex].getFboId(), colorTextureId, result,
                    beautyWidth, beautyHeight, "CAPTURE");

            colorTextureId = fbos[fboIndex].getTextureId();

            outRender.init();
            outRender.onOutputSizeChanged(beautyWidth, beautyHeight);
            outRender.draw(cacheFbo.getFboId(), colorTextureId, cubeBuffer, textureBuffer);
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        } else {
            drawRenderTarget(cacheFbo.getFboId(), colorTextureId, result,
                    beautyWidth, beautyHeight, "CAPTURE");
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        }

        CameraLog.info(TAG, "fbo render finish, cache: " + cacheFbo);
        // Waits for all GL work on cacheFbo before it is drawn on screen and the scratch targets
        // are deleted.
        GLES20.glFinish();

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        commonRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        renderCacheToTarget(STATUS_UNKNOWN, cacheFbo.getTextureId());

        // release
        filpRender.destroy();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

        for (int i = 0; i < fbos.length; i++) {
            fbos[i].destroy();
        }

        if (userRender != null) {
            userRender.destroy();
        }
        if (outRender != null) {
            outRender.destroy();
        }
    }

    /**
     * Builds the drawing cache from the provider's live texture instead of a bitmap, at a size
     * with the surface's aspect ratio and the preview's resolution; the stage chain is the same as
     * in renderBitmapToCache. Without a preview size, the surface size is used.
     */
    private void genRenderCache(CaptureAction captureAction) {
        renderingBitmap = true;
        RenderView.FrameListener callback = captureAction.getCallback();
        FrameSupplier.FrameData buffer = captureAction.hasFlag(CaptureAction.FLAG_SNAPSHOT) ?
                new FrameSupplier.FrameData() : null;
        // FrameData exists only with FLAG_SNAPSHOT, and it is handed both to getTextureId and to
        // the listener's frame.
        final int textureId = imageProvider.getTextureId(buffer);

        int resizeWidth = surfaceWidth;
        int resizeHeight = surfaceHeight;
        Point size = imageProvider.getPreviewSize();
        if (size != null) {
            CameraLog.info(TAG, "genRenderCache, preview: " + size + ", surface: " + surfaceWidth + "x" + surfaceHeight);
            // The ratios are compared exactly as floats. Equal ratios take the preview size, a
            // wider surface keeps the preview height, and a taller one keeps the preview width.
            // Example: a 1080x2160 surface (0.5) with a 720x1280 preview (0.5625) gives 720 wide
            // and 720 / 0.5 = 1440 high.
            float ratioS = (float) surfaceWidth / surfaceHeight;
            float ratioP = (float) size.x / size.y;
            if (ratioS == ratioP) {
                resizeWidth = size.x;
                resizeHeight = size.y;
            } else if (ratioS > ratioP) {
                resizeHeight = size.y;
                resizeWidth = (int) (resizeHeight * ratioS);
            } else {
                resizeWidth = size.x;
                resizeHeight = (int) (resizeWidth / ratioS);
            }
        }
        CameraLog.infoFormatted(TAG, "genRenderCache, final: %dx%d, surface: %dx%d", resizeWidth, resizeHeight, surfaceWidth, surfaceHeight);
        Rect rect = computeDrawRect(captureAction, resizeWidth, resizeHeight);
        createDrawingCache(resizeWidth, resizeHeight, rect);
        final boolean callbackEnabled = (callback != null);
        if (callbackEnabled) {
            CachedBitmapFrame bCallback = new CachedBitmapFrame(0, rect, 0, this);
            bCallback.setFaceCount(faceResult != null ? faceResult.faceCount : 0);
            bCallback.setFrameData(buffer);
            callback.onFrame(bCallback);
        }

        FrameRender commonRender = currentFrameRender();
        // Without a frame render it stops after creating cacheFbo and calling the listener, and
        // renderingBitmap stays set.
        if (commonRender == null) {
            return;
        }

        RenderFactory supplier = captureAction.getProcessor();
        RenderFactory.RenderParams params = null;
        FrameRender userRender = null;
        FrameRender outRender = null;
        int[] resizeViewPort = null;
        if (callbackEnabled && supplier != null) {
            params = new RenderFactory.RenderParams();
            params.enabled = false;
            params.left = resizeWidth;
            params.top = resizeHeight;
            params.right = surfaceWidth;
            params.bottom = surfaceHeight;
            resizeViewPort = supplier.generateTextureIds(params);
            userRender = supplier.createFrameRender(params);
            outRender = supplier.createOffscreenRender(params);
        }

        if (resizeViewPort != null) {
            GLES20.glViewport(resizeViewPort[0], resizeViewPort[1],
                    resizeViewPort[2], resizeViewPort[3]);
            CameraLog.info(TAG, "genRenderCache resizeViewPort: " + Arrays.toString(resizeViewPort));
        } else {
            GLES20.glViewport(0, 0, resizeWidth, resizeHeight);
        }
        commonRender.onOutputSizeChanged(resizeWidth, resizeHeight);

        // Scratch targets are allocated only for the stages that exist, not as a fixed pair.
        int colorTextureId = textureId;
        OffscreenTarget userTexFbo = null;
        if (userRender != null) {

            userTexFbo = new OffscreenTarget(resizeWidth, resizeHeight);
            userTexFbo.create();

            userRender.init();
            userRender.onOutputSizeChanged(resizeWidth, resizeHeight);
            userRender.draw(userTexFbo.getFboId(), colorTextureId, cubeBuffer, textureBuffer);

            colorTextureId = userTexFbo.getTextureId();
        }

        GLES20.glViewport(0, 0, resizeWidth, resizeHeight);
        FrameData result = detectFacesSync(resizeWidth, resizeHeight);

        if (result != null) {
            CameraLog.info(TAG, "render capture face, count: " + result.faceCount);
            for (int i = 0; i < result.faceCount; i++) {
                CameraLog.info(TAG, "render capture faceRect, index: " + i + ", rect: " +
                        result.faces[i].getFaceRect().toShortString());
            }
        }

        OffscreenTarget cacheTexFbo = null;
        if (outRender != null) {
            cacheTexFbo = new OffscreenTarget(resizeWidth, resizeHeight);
            cacheTexFbo.create();

            drawRenderTarget(cacheTexFbo.getFboId(), colorTextureId, result,
                    resizeWidth, resizeHeight, "CAPTURE");

            colorTextureId = cacheTexFbo.getTextureId();

            outRender.init();
            outRender.onOutputSizeChanged(resizeWidth, resizeHeight);
            outRender.draw(cacheFbo.getFboId(), colorTextureId, cubeBuffer, textureBuffer);
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        } else {
            drawRenderTarget(cacheFbo.getFboId(), colorTextureId, result,
                    resizeWidth, resizeHeight, "CAPTURE");
            if (captureCache != null) {
                captureCache.renderAndReadPixels(cacheFbo.getTextureId());
            }
        }
        CameraLog.info(TAG, "fbo render finish, cache: " + cacheFbo);

        // Waits for the cache to finish rendering before it is drawn on screen and the scratch
        // targets are freed.
        GLES20.glFinish();
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        commonRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        renderCacheToTarget(STATUS_UNKNOWN, cacheFbo.getTextureId());

        // release
        if (userTexFbo != null) {
            userTexFbo.destroy();
        }
        if (cacheTexFbo != null) {
            cacheTexFbo.destroy();
        }
        if (userRender != null) {
            userRender.destroy();
        }
        if (outRender != null) {
            outRender.destroy();
        }
    }

    /**
     * Converts the action's normalized crop rect into pixels by multiplying each edge by the size
     * and truncating. Example: a crop of (0.25, 0.1, 0.75, 0.9) on 1000x800 gives Rect(250, 80,
     * 750, 720). Without a crop, the whole size is used.
     */
    private Rect computeDrawRect(CaptureAction captureAction, int width, int height) {
        RectF cropRect = captureAction.getCropRect();
        Rect rect;
        if (cropRect == null) {
            rect = new Rect(0, 0, width, height);
        } else {
            float widthRatio = width;
            float heightRatio = height;
            int left = (int) (cropRect.left * widthRatio);
            int top = (int) (cropRect.top * heightRatio);
            int right = (int) (cropRect.right * widthRatio);
            int bottom = (int) (cropRect.bottom * heightRatio);
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }

    /**
     * Reorders interleaved x,y point coordinates, for rotation 270 only: index / 2 is the point
     * number and index % 2 the axis. The point number is remapped by fixed ranges that are
     * reversed, shifted or swapped in pairs. Example: index 5 is point 2, y; point 2 maps to 30,
     * which gives 1 + 60 = 61. Point numbers from 106 up, and all other rotations, stay unchanged.
     */
    private int mapRotatedIndex(int index, int rotation) {
        if (rotation == 270) {
            int newIndex;
            int nIndex = index / 2;
            if (nIndex < 33) {
                newIndex = 32 - nIndex;
            } else if (nIndex < 43) {
                newIndex = 42 - nIndex + 33;
            } else if (nIndex < 47) {
                newIndex = nIndex;
            } else if (nIndex < 52) {
                newIndex = 51 - nIndex + 47;
            } else if (nIndex < 56) {
                // Blocks 52..55 and 58..61 trade places in reverse order (52 goes to 61, 58 to
                // 55), and 56..57 and 62..63 do the same.
                newIndex = 55 - nIndex + 58;
            } else if (nIndex < 58) {
                newIndex = 57 - nIndex + 62;
            } else if (nIndex < 62) {
                newIndex = 61 - nIndex + 52;
            } else if (nIndex < 64) {
                newIndex = 63 - nIndex + 56;
            } else if (nIndex < 72) {
                newIndex = 71 - nIndex + 64;
            } else if (nIndex < 75) {
                // 72..74 move up by three and 75..77 move down by three, which swaps the two
                // blocks.
                newIndex = nIndex + 3;
            } else if (nIndex < 78) {
                newIndex = nIndex - 3;
            } else if (nIndex == 78) {
                newIndex = 79;
            } else if (nIndex == 79) {
                newIndex = 78;
            } else if (nIndex == 80) {
                newIndex = 81;
            } else if (nIndex == 81) {
                newIndex = 80;
            } else if (nIndex == 82) {
                newIndex = 83;
            } else if (nIndex == 83) {
                newIndex = 82;
            } else if (nIndex < 91) {
                newIndex = 90 - nIndex + 84;
            } else if (nIndex < 96) {
                newIndex = 95 - nIndex + 91;
            } else if (nIndex < 101) {
                newIndex = 100 - nIndex + 96;
            } else if (nIndex < 104) {
                newIndex = 103 - nIndex + 101;
            } else if (nIndex == 104) {
                newIndex = 105;
            } else if (nIndex == 105) {
                newIndex = 104;
            } else {
                newIndex = nIndex;
            }
            return index % 2 + 2 * newIndex;
        }
        return index;
    }

    /**
     * Maps face points from full-frame coordinates into the centered 65% of the render size: each
     * coordinate becomes 17.5% of the size plus 0.65 times itself. Example: width 1000 gives
     * startX 175, so x = 100 becomes 240 and x = 1000 becomes 825. Points are changed in place in
     * the shared FaceInfo arrays.
     */
    private void scaleFaceToSurface(FrameData result, int beautyWidth, int beautyHeight, boolean adjusted) {
        // With adjusted, result.resized marks a result that is already scaled, so a result drawn
        // twice is scaled once, as happens for a redrawn engine frame or the double draw in
        // cacheCurrentFrame. Without adjusted, the points are scaled on every call.
        if (adjusted) {
            if (result.resized) {
                return;
            }
            result.resized = true;
        }

        int startX = (int) (beautyWidth * 0.175f);
        int startY = (int) (beautyHeight * 0.175f);
        // Walks every face slot, not only the first faceCount.
        for (int n = 0; n < result.faces.length; ++n) {
            PointF[] contours = result.faces[n].getPoints();
            for (int i = 0, count = contours.length; i < count; ++i) {
                contours[i].x = (float) (startX + 0.65 * contours[i].x);
                contours[i].y = (float) (startY + 0.65 * contours[i].y);
            }
            PointF[] leftEyebrow = result.faces[n].leftBrowPoints;
            PointF[] rightEyebrow = result.faces[n].rightBrowPoints;
            PointF[] leftEye = result.faces[n].leftEyePoints;
            PointF[] rightEye = result.faces[n].rightEyePoints;
            PointF[] mouth = result.faces[n].contourPoints;

            // Counts are fixed: each brow array needs at least 13 points, each eye 22 and
            // contourPoints 64, or indexing throws.
            for (int i = 0, count = 13; i < count; ++i) {
                leftEyebrow[i].x = (float) (startX + 0.65 * leftEyebrow[i].x);
                leftEyebrow[i].y = (float) (startY + 0.65 * leftEyebrow[i].y);
                rightEyebrow[i].x = (float) (startX + 0.65 * rightEyebrow[i].x);
                rightEyebrow[i].y = (float) (startY + 0.65 * rightEyebrow[i].y);
            }

            for (int i = 0, count = 22; i < count; ++i) {
                leftEye[i].x = (float) (startX + 0.65 * leftEye[i].x);
                leftEye[i].y = (float) (startY + 0.65 * leftEye[i].y);
                rightEye[i].x = (float) (startX + 0.65 * rightEye[i].x);
                rightEye[i].y = (float) (startY + 0.65 * rightEye[i].y);
            }

            for (int i = 0, count = 64; i < count; ++i) {
                mouth[i].x = (float) (startX + 0.65 * mouth[i].x);
                mouth[i].y = (float) (startY + 0.65 * mouth[i].y);
            }
        }
    }

    /**
     * Per-frame entry on the GL thread. Checks come in a fixed order: main-queue events, then
     * capture jobs, where a true result ends the frame. Next come a running transition, then a
     * missing or stopped provider, then the cached capture while renderingBitmap is set. Only
     * after all of these is the live texture drawn with its faces, and end-of-frame tasks run only
     * after that draw. Returns true after the preview draw, or while renderingBitmap is set.
     */
    @Override
    public boolean isTextureReady(int targetFboId) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(26));

        drainEventQueue(mainQueue);
        boolean intercepted = runInterceptors(interceptQueue);
        if (intercepted) {
            return false;
        }

        if (cacheTask != null) {
            cacheTask.drawFrame();
            renderPending.set(false);
            return false;
        }

        // Asks for another frame, so queued work keeps being processed until a provider is
        // attached.
        if (imageProvider == null) {
            CameraLog.info(TAG, "onDrawFrame mImageProvider is null");
            notifyTaskQueued();
            return false;
        }

        if (!imageProvider.isRunning()) {
            clearToTransparentOrDraw();
            return false;
        }

        if (renderingBitmap) {
            CameraLog.warn(TAG, "onDrawFrame protected render joggle while rendering bitmap");
            if (cacheFbo != null) {
                renderCacheToTarget(targetFboId, cacheFbo.getTextureId());
            }
            renderPending.set(false);
            return true;
        }

        int textureId;
        CameraFrame rawFrame = null;
        // false while the previously shown frame is drawn again
        boolean releaseLastFrame;
        boolean fromEngine;
        // Takes a new engine frame if there is one, and otherwise redraws lastCaptureFrame while
        // it still has a texture; releaseLastFrame stays false only when the old frame is redrawn.
        if (imageProvider instanceof TextureFaceEngine) {
            CameraFrame gpuBuffer = ((TextureFaceEngine) imageProvider).pollFrame();
            if (gpuBuffer == null) {
                CameraLog.debug(TAG, "safePixels == null");
                if (lastCaptureFrame != null && lastCaptureFrame.getTextureId() != -1) {
                    rawFrame = lastCaptureFrame;
                    releaseLastFrame = false;
                } else {
                    releaseLastFrame = true;
                }
            } else {
                rawFrame = gpuBuffer;
                releaseLastFrame = true;
            }

            if (rawFrame == null) {
                clearToBlack();
                renderPending.set(false);
                CameraLog.info(TAG, "onDrawFrame textbuffer == null");
                return false;
            }

            textureId = rawFrame.getTextureId();
            if (textureId == STATUS_UNKNOWN) {
                CameraLog.info(TAG, "onDrawFrame OpenGlUtils.NO_TEXTURE");
                clearToBlack();
                renderPending.set(false);
                return false;
            }
            faceResult = rawFrame.getFaceInfo();
            // pollFrame can return the object shown last; it is then treated as a redraw, so its
            // state is not reset below.
            if (rawFrame == lastCaptureFrame) {
                releaseLastFrame = false;
            }
            fromEngine = true;
        } else {
            textureId = imageProvider.getStatus();
            if (textureId == STATUS_UNKNOWN) {
                CameraLog.info(TAG, "onDrawFrame OpenGlUtils.NO_TEXTURE");
                clearToBlack();
                renderPending.set(false);
                return false;
            }

            imageProvider.detectFaces(faceResult, surfaceWidth, surfaceHeight);
            releaseLastFrame = true;
            fromEngine = false;
        }

        // This happens only when a different frame replaces the previous one, not when the same
        // frame is redrawn.
        if (releaseLastFrame && lastCaptureFrame != null && lastCaptureFrame.getTextureId() != -1) {
            // reset the state of the previously shown frame
            lastCaptureFrame.enabled.set(true);
            lastCaptureFrame.outputReady = false;
        }

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        // fromEngine is passed as frozen, so faces of a redrawn engine frame that were already
        // scaled are not scaled again.
        drawRenderTarget(targetFboId, textureId, faceResult, surfaceWidth, surfaceHeight, "NORMAL", fromEngine);

        drainEventQueue(afterQueue);

        renderPending.set(false);

        // The drawn frame becomes lastCaptureFrame, and notifyFrameQueued is then called on the
        // engine.
        if (imageProvider instanceof TextureFaceEngine) {
            lastCaptureFrame = rawFrame;
            ((TextureFaceEngine) imageProvider).notifyFrameQueued();
        }

        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(27));
        return true;
    }

    private void clearToBlack() {
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    private void clearToTransparent() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Runs when the provider is stopped. With visibility bit 2 set and a valid cache, the capture
     * stays on screen; otherwise the screen turns black and the cache is freed. Example: flags 3
     * keep the cache, flags 1 free it.
     */
    private void clearToTransparentOrDraw() {
        if ((visibilityFlags.get() & 2) == 2
                && cacheFbo != null && cacheFbo.isValid()) {
            renderCacheToTarget(STATUS_UNKNOWN, cacheFbo.getTextureId());
            CameraLog.info(TAG, "drawCacheOrClear draw cache, rendering bitmap: " + renderingBitmap);
        } else {
            CameraLog.info(TAG, "drawCacheOrClear clear color, rendering bitmap: " + renderingBitmap);
            clearToBlack();
            releaseDrawingCache();
        }
        renderPending.set(false);
    }

    private void drawRenderTarget(int target, int texture, FrameData result,
                                  int renderWidth, int renderHeight, String tag) {
        drawRenderTarget(target, texture, result, renderWidth, renderHeight, tag, false);
    }

    /**
     * Common draw path for previews and captures. frozen matters only with FACE_MODE_ON, where it
     * decides whether result.resized prevents scaling twice. Phone direction, mode tag and face
     * data are pushed into the renderer before the draw, and the six-argument overload passes
     * false.
     */
    private void drawRenderTarget(int target, int texture, FrameData result,
                                  int renderWidth, int renderHeight, String tag, boolean frozen) {
        FrameRender commonRender = currentFrameRender();
        if (commonRender == null) {
            CameraLog.error(TAG, "doRender mFrameRender is null!");
            return;
        }

        if (result != null && result.faceCount > 0 && FACE_MODE_ON == faceMode) {
            scaleFaceToSurface(result, renderWidth, renderHeight, frozen);
        }

        if (directionDetector != null) {
            commonRender.setPhoneDirection(directionDetector.getDirection());
        }

        commonRender.setMode(tag);
        commonRender.updateFrame(result, renderWidth, renderHeight);

        commonRender.draw(target,
                texture,
                cubeBuffer, textureBuffer);
    }

    /**
     * Reads the volatile front or back field; the back one is null before the first setOutputSize,
     * and the front one is null before a render has been applied.
     */
    private FrameRender currentFrameRender() {
        return frontRenderSelected ? frontFrameRender : backFrameRender;
    }

    /**
     * Queues a capture job that pauses the front renderer while it runs. With rendering enabled
     * and a bitmap from the provider, faces are detected at bitmap size and the bitmap path runs;
     * otherwise the cache is built from the live texture. Both paths return true, so that frame
     * skips the preview draw.
     */
    @Override
    public void applyConfig(CaptureAction captureAction) {
        addInterceptor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                frontFrameRender.pause();
                if (settings.isRenderingEnabled()) {
                    Bitmap bitmap = imageProvider.captureBitmap();
                    if (bitmap != null) {
                        detectFacesSync(bitmap.getWidth(), bitmap.getHeight());
                        renderBitmapToCache(captureAction, bitmap);
                        frontFrameRender.resume();
                        return true;
                    }
                }
                genRenderCache(captureAction);
                frontFrameRender.resume();
                return true;
            }
        });
        notifyTaskQueued();
    }

    /**
     * Blocks the caller until the rect is read from cacheFbo on the GL thread. On that thread the
     * task runs inline, so the semaphore is released before acquire; from any other thread it is
     * queued through the render view. The finally block stores the bitmap and releases the waiter
     * even if reading throws. Without cacheFbo, an empty bitmap of the rect size comes back.
     */
    @Override
    public Bitmap captureRegion(int input, final Rect rect) {
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        final Semaphore waiter = new Semaphore(0);

        CameraLog.info(TAG, "readFbo begin to read~~");
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                int width = rect.width();
                int height = rect.height();
                // RGBA bytes: a 100x50 rect needs 20,000.
                int len = width * height * 4;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                long now = System.currentTimeMillis();
                try {
                    CameraLog.info(TAG, "readFbo: " + cacheFbo);
                    if (cacheFbo != null) {
                        // captureCache is used when it reports it can read; otherwise the pixels
                        // are read synchronously from cacheFbo with glReadPixels.
                        if (captureCache == null || !captureCache.canRead()) {
                            ByteBuffer buffer = ByteBuffer.allocate(len);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheFbo.getFboId());
                            GLES20.glReadPixels(rect.left, rect.top, width, height,
                                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                            JniYuvEntry.invertRgba(buffer.array(), width, -height);
                            bitmap.copyPixelsFromBuffer(buffer);
                        } else {
                            captureCache.readToBitmap(bitmap);
                        }
                    }
                    CameraLog.info(TAG, "get bitmap cost " + (System.currentTimeMillis() - now));
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                } finally {
                    result.set(bitmap);
                    waiter.release();
                }

                RenderStats.INSTANCE.reset();
                RenderStats.INSTANCE.dump();
            }
        };

        // run directly on the render thread, otherwise hand it to the render view
        if (renderThread != null && renderThread.get() == Thread.currentThread()) {
            try {
                task.run();
            } catch (Exception e) {
                CameraLog.errorWithThrowable(TAG, "readFbo directly error", e);
            }
        } else {
            queueEvent(task);
        }

        try {
            CameraLog.info(TAG, "readFbo wait to read finish~~");
            waiter.acquire();
            CameraLog.info(TAG, "readFbo read finish~~");
        } catch (InterruptedException e) {
            CameraLog.warn(TAG, "readFbo waiter interrupt~~");
        }

        return result.get();
    }

    @Override
    public void queueEvent(Runnable runnable) {
        if (renderView != null && runnable != null) {
            renderView.queueEvent(runnable);
        }
    }

    /**
     * compareAndSet lets only the first caller post until a frame, pause or resume changes the
     * flag.
     */
    @Override
    public void requestRender() {
        if (renderPending.compareAndSet(false, true)) {
            renderView.requestRender();
        }
    }

    /**
     * Always posts and ignores renderPending, so queued jobs get a frame even while a request is
     * pending.
     */
    @Override
    public void notifyTaskQueued() {
        renderView.requestRender();
    }

    /**
     * Leaves renderPending true, so requestRender posts nothing until resume or a frame clears it.
     */
    @Override
    public void pause() {
        if (frontFrameRender != null) {
            frontFrameRender.pause();
        }
        renderPending.set(true);
    }

    /**
     * Resumes the selected renderer, which may be the back one, while pause acts only on the front
     * one.
     */
    @Override
    public void resume() {
        FrameRender commonRender = currentFrameRender();
        if (commonRender != null) {
            commonRender.resume();
        }
        renderPending.set(false);
    }

    /**
     * Destroys both renderers, the caches, the transition and the reader, then sets glState to 1,
     * after which drainEventQueue runs no more events.
     */
    @Override
    public void release() {
        CameraLog.info(TAG, "release all, tid: " + Thread.currentThread().getId());
        if (frontFrameRender != null) {
            frontFrameRender.releaseNoGLESRes();
            frontFrameRender.destroy();
        }
        if (backFrameRender != null) {
            backFrameRender.releaseNoGLESRes();
            backFrameRender.destroy();
        }

        releaseDrawingCache();
        releaseCacheRender();
        releaseRenderCache();
        releaseCacheTask();

        if (captureCache != null) {
            captureCache.release();
            captureCache = null;
        }
        lastCaptureFrame = null;

        glState = 1;
    }

    @Override
    public Point getOutputSize() {
        return surfaceSize;
    }

    /**
     * A repeated state 2 is ignored. State 1 queues a main-queue task that re-queues itself once:
     * its first run counts 2 down to 1, and its run in the next frame reaches 0 and clears the
     * drawing cache if the value is still 1. The cache therefore lasts one more frame, and it is
     * kept if the state changes in the meantime.
     */
    @Override
    public void setVisibility(final int state) {
        if (state == 2 && visibilityFlags.get() == state) {
            return;
        }
        CameraLog.info(TAG, "setVisibility pre: " + visibilityFlags + ", new: " + state);
        visibilityFlags.set(state);

        if (state == 1) {
            // clears the drawing cache on the second pass through the main queue
            final AtomicInteger atomicInt = new AtomicInteger(2);
            enqueueEvent(MSG_RUN_MAIN, new Runnable() {
                @Override
                public void run() {
                    if (atomicInt.decrementAndGet() == 0) {
                        if (1 == visibilityFlags.get()) {
                            clearDrawingCache();
                        }
                    } else {
                        enqueueEvent(MSG_RUN_MAIN, this);
                    }
                }
            });
        }
    }

    /**
     * Shows externalInput instead of the preview: it builds a surface-sized cache and draws the
     * texture into it and onto the screen. Setting renderingBitmap then makes later frames redraw
     * the cache, and the shared face data is reset.
     */
    @Override
    public void releaseTexture(int externalInput) {
        final Rect rect = new Rect(0, 0, surfaceWidth, surfaceHeight);
        createDrawingCache(surfaceWidth, surfaceHeight, rect);
        renderCacheToTarget(cacheFbo.getFboId(), externalInput);
        renderCacheToTarget(0, externalInput);
        renderingBitmap = true;
        faceResult.reset();
    }

    /**
     * Goes to the main queue under the MSG_RUN_AFTER id, so the clear runs at the start of the
     * next frame, not after the preview draw.
     */
    @Override
    public void flushRender() {
        enqueueEvent(MSG_RUN_AFTER, new Runnable() {
            @Override
            public void run() {
                clearDrawingCache();
            }
        });
    }

    /**
     * Freezes the current preview: after the next full preview frame, the live texture becomes the
     * drawing cache, with no crop and no listener. Skipped while a capture is already shown.
     */
    @Override
    public void pauseRendering() {
        if (!renderingBitmap) {
            enqueuePostRender(MSG_RUN_AFTER, new Runnable() {
                @Override
                public void run() {
                    genRenderCache(new CaptureAction(CaptureAction.FLAG_NONE, null));
                }
            });
            notifyTaskQueued();
        }
    }

    /**
     * The flag is cleared at once, and an end-of-frame task clears it again after the next full
     * preview frame.
     */
    @Override
    public void resumeRendering() {
        renderingBitmap = false;
        notifyTaskQueued();
        enqueuePostRender(MSG_RUN_AFTER, new Runnable() {
            @Override
            public void run() {
                renderingBitmap = false;
            }
        });
    }

    /**
     * Read by createDrawingCache; with false, no captureCache is created and captureRegion reads
     * with glReadPixels.
     */
    @Override
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Drops the last engine frame, so an empty engine queue then shows black instead of redrawing
     * that frame.
     */
    @Override
    public void clearBuffers() {
        lastCaptureFrame = null;
    }

    /**
     * Frees the cache render, cacheFbo, the reader, the transition render and the animation, and
     * ends bitmap display, but only while visibility is exactly 1; any other value is logged and
     * everything is kept.
     */
    private void clearDrawingCache() {
        if (1 == visibilityFlags.get()) {
            renderingBitmap = false;
            if (cacheFbo != null) {
                CameraLog.info(TAG, "clearDrawingCache to remove: " + cacheFbo);
            } else {
                CameraLog.info(TAG, "clearDrawingCache to remove fid: null");
            }
            releaseCacheRender();
            releaseDrawingCache();
            releaseRenderCache();
            releaseCacheTask();
        } else {
            CameraLog.warn(TAG, "clearDrawingCache in wrong state, skip!! mFlags: " + visibilityFlags);
        }
    }

    @Override
    public void onAttached(CameraPipeline imageProvider) {
        requestRender();
    }

    /**
     * Detections write into these preallocated slots instead of allocating new ones.
     */
    private void initFaceBuffers() {
        faceResult = new FrameData();
        faceResult.imageFrame = new ImageFrame();
        faceResult.faces = new FaceInfo[5];
        for (int i = 0; i < 5; ++i) {
            faceResult.faces[i] = new FaceInfo();
        }
        faceResult.regions = new FaceRegion[5];
        for (int i = 0; i < 5; i++) {
            faceResult.regions[i] = new FaceRegion();
        }
    }

    /**
     * Uses the gate's detection when a gate is given, and falls back to a synchronous detection if
     * the wait is interrupted. If the live faceResult holds more faces, a copy of it rescaled to
     * the capture width replaces the result. Example: 2 live faces against 1 in the capture, at
     * width 2160 on a 1080 surface, gives the live faces scaled by 2.
     */
    private FrameData detectFaces(DetectionGate gate, int textureWidth, int textureHeight) {
        FrameData result;
        if (gate != null) {
            result = newFaceResult();
            try {
                gate.waitAndDetect(result, textureWidth, textureHeight);
            } catch (InterruptedException e) {
                CameraLog.warn(TAG, "getFaceDetectResult timeout~");
                result = detectFacesSync(textureWidth, textureHeight);
            }
            CameraLog.info(TAG, "getFaceDetectResult result.faceCount: " + result.faceCount);
        } else {
            result = detectFacesSync(textureWidth, textureHeight);
        }
        if (faceResult != null && faceResult.faceCount > result.faceCount) {
            CameraLog.info(TAG, "try fix high quality detect result");
            result = cloneResizedFaces(faceResult, textureWidth, textureHeight);
        }
        return result;
    }

    /**
     * Both axes use the width ratio, so positions are exact only when the target has the surface's
     * aspect ratio. For example, w = 2160 on a 1080 surface gives 2.0. faceCount and regionCount
     * must not exceed the 5 slots. imageFrame and extraBuffer are shared, not copied.
     */
    private FrameData cloneResizedFaces(FrameData result, int w, int h) {
        FrameData newResult = newFaceResult();
        newResult.imageFrame = result.imageFrame;
        newResult.frameIndex = result.frameIndex;
        newResult.faceCount = result.faceCount;
        // The copy carries no timestamp.
        newResult.timestamp = 0;
        newResult.rotation = result.rotation;
        newResult.format = result.format;
        newResult.lightLevel = result.lightLevel;
        newResult.mirror = result.mirror;
        newResult.orientation = result.orientation;
        newResult.regionCount = result.regionCount;
        newResult.confidence = result.confidence;
        float resizeRatio = (float) w / surfaceWidth;
        CameraLog.info(TAG, "cloneAndResizeFaceResult, resizeRatio: " + resizeRatio);
        FaceInfo[] faceArray = newResult.faces;
        FaceInfo[] originalFaceArray = result.faces;
        for (int i = 0; i < newResult.faceCount; i++) {
            FaceInfo faceInfo = faceArray[i];
            FaceInfo originalFaceInfo = originalFaceArray[i];
            // Writes into the existing point arrays of the new slot, which must be at least as
            // long as the originals.
            scalePoints(originalFaceInfo.points, faceInfo.points, resizeRatio);
            scalePoints(originalFaceInfo.leftBrowPoints, faceInfo.leftBrowPoints, resizeRatio);
            scalePoints(originalFaceInfo.rightBrowPoints, faceInfo.rightBrowPoints, resizeRatio);
            scalePoints(originalFaceInfo.leftEyePoints, faceInfo.leftEyePoints, resizeRatio);
            scalePoints(originalFaceInfo.rightEyePoints, faceInfo.rightEyePoints, resizeRatio);
            scalePoints(originalFaceInfo.contourPoints, faceInfo.contourPoints, resizeRatio);
            faceInfo.setScore(originalFaceInfo.getScore());
            faceInfo.setSize(originalFaceInfo.getSize() * resizeRatio);
            Rect rect = originalFaceInfo.getFaceRect();
            faceInfo.setFaceRect((int) (rect.left * resizeRatio), (int) (rect.top * resizeRatio),
                    (int) (rect.right * resizeRatio), (int) (rect.bottom * resizeRatio));
            faceInfo.setPose(originalFaceInfo.getYaw(), originalFaceInfo.getPitch(),
                    originalFaceInfo.getRoll());
        }

        // Regions up to regionCount get new scaled rects, and each region's type is copied.
        for (int i = 0; i < result.regionCount; i++) {
            FaceRegion regionDest = newResult.regions[i];
            FaceRegion regionOrg = result.regions[i];
            regionDest.type = regionOrg.type;
            Rect rectDst = regionOrg.rect;
            regionDest.rect = new Rect((int) (rectDst.left * resizeRatio), (int) (rectDst.top * resizeRatio),
                    (int) (rectDst.right * resizeRatio), (int) (rectDst.bottom * resizeRatio));
        }
        newResult.extraBuffer = result.extraBuffer;
        Rect rect = result.frameRect;
        newResult.frameRect = new Rect((int) (rect.left * resizeRatio), (int) (rect.top * resizeRatio),
                (int) (rect.right * resizeRatio), (int) (rect.bottom * resizeRatio));
        return newResult;
    }

    /**
     * Writes scaled coordinates into the existing PointF objects of newPoints, which must hold at
     * least points.length entries.
     */
    private void scalePoints(PointF[] points, PointF[] newPoints, float resizeRatio) {
        for (int i = 0; i < points.length; i++) {
            newPoints[i].x = points[i].x * resizeRatio;
            newPoints[i].y = points[i].y * resizeRatio;
        }
    }

    /**
     * Returns a fresh five-slot result that the provider fills at the given size; the shared
     * faceResult is not touched.
     */
    private FrameData detectFacesSync(int textureWidth, int textureHeight) {
        FrameData result = newFaceResult();
        imageProvider.detectFaces(result, textureWidth, textureHeight);
        return result;
    }

    @NonNull
    private FrameData newFaceResult() {
        FrameData result = new FrameData();
        result.imageFrame = new ImageFrame();
        result.faces = new FaceInfo[5];
        for (int i = 0; i < 5; ++i) {
            result.faces[i] = new FaceInfo();
        }
        result.regions = new FaceRegion[5];
        for (int i = 0; i < 5; i++) {
            result.regions[i] = new FaceRegion();
        }
        return result;
    }

    /**
     * Created once, at the surface size of that moment, and reused until releaseCacheRender.
     */
    private void ensureRenderCache() {
        if (cacheRender == null) {
            cacheRender = new NormalFrameRender();
            cacheRender.init();
            cacheRender.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
    }

    private void releaseCacheRender() {
        if (cacheRender != null) {
            cacheRender.releaseNoGLESRes();
            cacheRender.destroy();
            cacheRender = null;
        }
    }

    private void releaseRenderCache() {
        if (renderCache != null) {
            renderCache.releaseNoGLESRes();
            renderCache.destroy();
            renderCache = null;
        }
    }

    private void releaseCacheTask() {
        if (cacheTask != null) {
            cacheTask.destroy();
            cacheTask = null;
        }
    }

    /**
     * Only one drawing cache exists, so the previous cacheFbo and reader are freed first. A reader
     * is created, at the cache size and with drawRect, only when DeviceConfig.pboDisabled is false
     * and caching was enabled.
     */
    private void createDrawingCache(int resizeWidth, int resizeHeight, Rect drawRect) {
        releaseDrawingCache();

        cacheFbo = new OffscreenTarget(resizeWidth, resizeHeight);
        cacheFbo.create();
        if (DeviceConfig.pboDisabled || !cacheEnabled) return;
        captureCache = new PboBitmapReader(resizeWidth, resizeHeight, drawRect);
        captureCache.init();
    }

    /**
     * Nulls both fields, so repeated calls do nothing.
     */
    private void releaseDrawingCache() {
        if (cacheFbo != null) {
            cacheFbo.destroy();
            cacheFbo = null;
        }
        if (captureCache != null) {
            captureCache.release();
            captureCache = null;
        }
    }
}
