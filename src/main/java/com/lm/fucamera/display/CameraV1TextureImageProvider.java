/*
 * Streams Camera1 preview frames into an external OES texture through a SurfaceTexture, runs face
 * detection on them and queues the processed frames for the render side to consume. A lazily
 * started handler thread owns the EGL context, the SurfaceTexture and the three pooled CameraFrame
 * slots. Each onFrameAvailable is paced and then drawn into the first free slot by tryRenderFrame,
 * which hands it to the detector. onResult then enqueues it into frameQueue, where pollFrame and
 * peekFrame read it. init must run before start, because start and the callbacks use frameSlots
 * and renderParams, and release blocks until the thread has torn everything down.
 */
package com.lm.fucamera.display;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.gles.EglCore;
import com.lm.camerabase.gles.SurfaceRenderer;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.config.RenderConfig;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.fucamera.camera2.CameraController;
import com.lm.fucamera.camera2.CameraParameters;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.crop.DetectResult;
import com.lm.fucamera.texture.CameraFrame;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 基于Camera1的图片提供者，以SurfaceTexture的形式提供当前的相机预览
 */

public class CameraV1TextureImageProvider extends BaseImageProvider implements SurfaceTexture.OnFrameAvailableListener,
        TextureFaceEngine {
    private static final String TAG = "CameraV1TextureImageProvider";

    /**
     * 图片队列池大小
     */
    private static final int FRAME_POOL_SIZE = 3;

    /**
     * 相机图片队列池
     */
    private CameraFrame[] frameSlots = new CameraFrame[FRAME_POOL_SIZE];

    /**
     * Created once on the render thread by start, from the EGL context current on the thread that
     * called start; release sets it back to null so the next start builds a new one.
     */
    private EglCore eglCore = null;

    /**
     * 长宽等于传感器输出尺寸的渲染器
     */
    private SurfaceRenderer textureRenderer = null;

    /**
     * External texture name bound to surfaceTexture; stays -1 until start has run on the render
     * thread.
     */
    private int textureId = -1;

    /**
     * Filled from surfaceTexture.getTransformMatrix on every rendered frame and passed to the slot
     * that draws it; identity until the first frame.
     */
    protected float[] texMatrix = new float[16];

    /**
     * 缓存最后一帧图片数据
     */
    private CameraFrame lastFrame = null;

    /**
     * 图片队列
     */
    private ConcurrentLinkedQueue<CameraFrame> frameQueue = new ConcurrentLinkedQueue<CameraFrame>();

    /**
     * Volatile because it is created and cleared on the render thread but read from the caller and
     * camera callback threads; null means no render thread is running.
     */
    private volatile Handler renderHandler = null;

    private CameraParameters renderParams;
    private int frameBufferCount;
    private int cameraWidth;
    private int cameraHeight;
    /**
     * True until the first frame after start or release passes through tryRenderFrame, which flips
     * it so the first-frame event is posted once.
     */
    private final AtomicBoolean firstFrameFlag = new AtomicBoolean(true);
    /**
     * Counts accepted frames for the pacing gate in onFrameAvailable; nothing in this class resets
     * it.
     */
    private int frameIndex;
    /**
     * Cached so getLastFrameSize returns the same Point while the size is unchanged.
     */
    private Point lastFrameSize;
    private final List<PictureCallback> pictureCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void init() {
        // Allocates the pool once; each later start re-inits these same slots instead of replacing
        // them.
        for (int i = 0; i < frameSlots.length; i++) {
            frameSlots[i] = new CameraFrame();
        }
        renderParams = camera.getParams();
        this.frameBufferCount = FRAME_POOL_SIZE;
    }

    @Override
    public void setPreviewSize(final int width, final int height) {
        // Stores the size even with no render thread, because start re-inits every slot with
        // previewWidth and previewHeight.
        if (previewWidth != width || previewHeight != height) {
            previewWidth = width;
            previewHeight = height;
        }
        // Slot resizing touches GL state, so it is posted to the render thread and only when that
        // thread exists.
        if (renderHandler != null) {
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < frameSlots.length; i++) {
                        frameSlots[i].updateOutputSize(width, height);
                    }

                }
            });
        }
    }

    @Override
    @TargetApi(21)
    public void start() {
        camera.setErrorListener(this);

        // A repeated start is ignored only when the state is 1 and the camera is front-facing; in
        // any other case preview is restarted.
        if (state == 1 && camera.isFrontFacing()) {
            CameraLog.warn(TAG, "camera has already start~~");
            return;
        }
        Point point = camera.getPreviewSize();
        cameraWidth = point.x;
        cameraHeight = point.y;
        cameraInfo = CameraRotation.fromAngle(camera.getDisplayRotation());

        startPreviewDetect();

        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }

        firstFrameFlag.set(true);

        if (detector != null) {
            detector.setEnabled(true);
        }

        glView.clearBuffers();
        // Drops frames queued before a restart so consumers never see a stale slot from the
        // previous session.
        frameQueue.clear();

        // Read on the calling thread before posting, since the render thread has no current
        // context of its own to share.
        final EGLContext eglContext = EGL14.eglGetCurrentContext();
        getTextureHandler().post(new Runnable() {
            @Override
            public void run() {
                // The GL objects survive across starts until release nulls them, so a second start
                // reuses the same texture and SurfaceTexture.
                if (null == eglCore) {
                    eglCore = new EglCore(eglContext, 0);
                    textureRenderer = new SurfaceRenderer(eglCore, cameraWidth, cameraHeight);
                    textureRenderer.makeCurrent();
                    textureId = GlUtils.createExternalTexture();
                    surfaceTexture = new SurfaceTexture(textureId);
                    surfaceTexture.setDefaultBufferSize(cameraWidth, cameraHeight);
                    surfaceTexture.setOnFrameAvailableListener(CameraV1TextureImageProvider.this);
                    Matrix.setIdentityM(texMatrix, 0);
                }

                // Every slot is cleared, re-enabled and sized to the preview before preview
                // starts, so tryRenderFrame can pick any of them.
                for (int i = 0; i < frameSlots.length; i++) {
                    frameSlots[i].clear();
                    frameSlots[i].clearStatus();
                    frameSlots[i].init(previewWidth, previewHeight);
                    frameSlots[i].enabled.set(true);
                }
                camera.setPreviewCallback(null);
                camera.postStartPreview(surfaceTexture, true, new CameraController.PreviewStartListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // The camera object is only valid once preview has started, so the slots
                        // are updated from the result callback, again on the render thread.
                        getTextureHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < frameSlots.length; i++) {
                                    frameSlots[i].updateCamera(camera.getCamera());
                                }
                            }
                        });

                        if (isSuccess) {
                            frameBufferCount = FRAME_POOL_SIZE;
                        }
                    }
                });
            }
        });

        glView.setVisibility(1);

        // Keeps state 4 if it was already 4; every other state becomes 1.
        state = (4 == state) ? 4 : 1;
    }

    @Override
    public void resume() {
        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }

        // Preview is only restarted from states 2 or 3, reusing the SurfaceTexture that start
        // created.
        if (state == 2 || state == 3) {
            if (glView != null) {
                glView.setVisibility(1);
            }
            camera.startPreview(surfaceTexture, true);
            state = 1;
        }
    }

    @Override
    public void release() {
        // Starts at zero permits, so acquire below blocks until the render-thread task releases
        // it.
        final Semaphore releaseLatch = new Semaphore(0);

        if (glView != null) {
            glView.setVisibility(2);
        }

        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }

        firstFrameFlag.set(true);
        // Set before teardown is posted; state -1 matches none of the values that
        // onFrameAvailable, onResult or resume check.
        state = -1;
        if (renderHandler != null) {
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    camera.stopPreview();

                    frameQueue.clear();

                    // Slots are re-enabled before destroy so that a later start finds them in the
                    // same enabled state that it sets.
                    for (int i = 0; i < frameSlots.length; i++) {
                        frameSlots[i].clearStatus();
                        frameSlots[i].enabled.set(true);
                        frameSlots[i].destroy();
                    }

                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    if (textureRenderer != null) {
                        textureRenderer.destroy();
                        textureRenderer = null;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }

                    // Quitting the looper here lets this teardown message finish first, and
                    // renderHandler becomes null so the next start makes a new thread.
                    stopHandlerThread();
                    releaseLatch.release();
                }
            });

            // If the wait is interrupted, release returns while teardown may still be running on
            // the render thread.
            try {
                CameraLog.info(TAG, "wait to release finish~~");
                releaseLatch.acquire();
                CameraLog.info(TAG, "release finish~~");
            } catch (InterruptedException e) {
                CameraLog.warn(TAG, "release waiter interrupt~~");
            }
        }
    }

    @Override
    public int getTextureId(FrameSupplier.FrameData textureCoordinate) {
        // Falls back to the last polled frame when the queue is empty, so the view keeps showing
        // the previous image rather than nothing.
        CameraFrame frame = frameQueue.peek();
        if (frame == null) {
            frame = lastFrame;
        }
        return null != frame ? frame.getTextureId() : -1;
    }

    /**
     * 返回队列头部的帧
     */
    public CameraFrame peekFrame() {
        CameraFrame frame = frameQueue.peek();
        if (frame == null) {
            frame = lastFrame;
        }
        return frame;
    }

    @Override
    public Bitmap captureBitmap() {
        // Must not be called on the render thread: the posted task would queue behind the blocked
        // caller and acquire would never return.
        final AtomicReference<Bitmap> bitmapAtomicReference = new AtomicReference<>();
        final Semaphore readLatch = new Semaphore(0);
        CameraLog.info(TAG, "getLastFrameBitmap begin to read~~");
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraLog.info(TAG, "getLastFrameBitmap: " + lastFrame);
                    // Reads lastFrame on the render thread so toBitmap runs with that thread's GL
                    // context current; null is returned when nothing has been polled yet.
                    if (lastFrame != null) {
                        Bitmap bitmap = lastFrame.toBitmap();
                        bitmapAtomicReference.set(bitmap);
                    }
                } finally {
                    // Released in finally so the waiting caller is freed even if toBitmap throws.
                    readLatch.release();
                }
            }
        });

        try {
            CameraLog.info(TAG, "getLastFrameBitmap wait to read finish~~");
            readLatch.acquire();
            CameraLog.info(TAG, "getLastFrameBitmap read finish~~");
        } catch (InterruptedException e) {
            CameraLog.warn(TAG, "getLastFrameBitmap waiter interrupt~~");
        }

        return bitmapAtomicReference.get();
    }

    /**
     * Runs only on the render thread; returns true when the detector accepted the frame, in which
     * case the frame reaches consumers later through onResult.
     */
    private boolean tryRenderFrame() {
        boolean renderResult = false;

        if (firstFrameFlag.compareAndSet(true, false)) {
            EventTracker.getInstance().getPublisher().post(EventMessage.obtain(22));
        }
        synchronized (surfaceLock) {
            CameraFrame frame = null;
            // Must be read after updateTexImage so the matrix matches the image just latched.
            surfaceTexture.getTransformMatrix(texMatrix);

            // Slots are tried in order 0, 1, 2; a slot is disabled while it waits in frameQueue,
            // so with slot 0 queued the frame goes to slot 1, and if all three are busy no slot is
            // used.
            for (int i = 0; i < frameSlots.length; i++) {
                if (frameSlots[i].enabled.get() && frameSlots[i].renderFrame(camera.getCamera(), textureId, texMatrix)) {
                    frame = frameSlots[i];
                    break;
                }
            }

            // True when the feature is off, or when a slot actually received the frame.
            boolean needRender = !CameraConfig.getFeatureConfig().dropEmptyFrame || (CameraConfig.getFeatureConfig().dropEmptyFrame && frame != null);
            if (detector != null && directionDetector != null && needRender) {
                // A slot still marked renderPending is not sent to the detector again.
                if (frame != null && !frame.renderPending.get()) {
                    renderResult = detector.detect(frame, CameraRotation.NORMAL, getDirection());
                }
            }

            // When detection was not started or was refused, the view is asked to redraw directly
            // so the display keeps updating.
            if (!renderResult && glView != null) {
                glView.requestRender();
            }
            if (renderResult) {
                EventTracker.getInstance().getPublisher().post(EventMessage.obtain(15));
            }
        }
        return renderResult;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (renderHandler != null) {
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Guards against frames that arrive after release has freed the SurfaceTexture
                    // but before the render thread quits.
                    if (null == surfaceTexture) {
                        CameraLog.error(TAG, "mSurfaceTexture == null");
                        return;
                    }
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Throwable e) {
                    }
                    // Counts frames in one-second windows: the frame that closes a window posts
                    // the count and resets it to zero without counting itself.
                    if (System.currentTimeMillis() - lastEventTime > 1000) {
                        lastEventTime = System.currentTimeMillis();
                        CameraLog.info(TAG, "on preview Frame fps:" + eventCount);
                        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(23, eventCount));
                        eventCount = 0;
                    } else {
                        eventCount++;
                    }

                    // Pacing gate: frame N is accepted only once N*33 ms have passed since the
                    // first accepted frame, which caps input near 30 fps. For example, with
                    // lastTimestamp at 0 and frameIndex 9, a frame arriving at 320 ms is dropped
                    // because 320 < 330. While lastTimestamp is still -1 the left side is huge,
                    // so the first frame always passes.
                    if (System.currentTimeMillis() - lastTimestamp < (frameIndex + 1) * 33) {
                        CameraLog.debug(TAG, "too many frame from camera, drop it");
                        return;
                    }
                    // Frames are still latched above while the state is 2, but nothing is drawn or
                    // detected.
                    if (2 == state) {
                        CameraLog.info(TAG, "onPreviewFrame taking picture, freeze!!" + this);
                        return;
                    } else {
                        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(14));
                    }

                    // Sets the pacing origin on the first frame that gets past the gate.
                    if (-1 == lastTimestamp) {
                        lastTimestamp = System.currentTimeMillis();
                    }
                    frameIndex++;

                    tryRenderFrame();
                }
            });
        }

    }

    public void onDetectorCreated(DetectorApi detector) {

    }

    @Override
    public void onResult(boolean hasFace, Frame faceFrame) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(17, hasFace));
        // Only the pooled CameraFrame type can be queued; other frames post the event and stop
        // here.
        if (!(faceFrame instanceof CameraFrame)) {
            return;
        }
        final CameraFrame current = (CameraFrame) faceFrame;

        // A pending bitmap request takes this result instead of the queue; the holder is opened
        // once and then cleared so later results queue normally.
        if (null != bitmapResultHolder) {
            CameraLog.info(TAG, "mBitmapDetectResultHolder notify~");
            bitmapResultHolder.open();
            bitmapResultHolder = null;
            // The frame is marked not ready because it was never enqueued.
            current.outputReady = false;
        } else if (2 == state) {
            CameraLog.info(TAG, "current state is pause, skip!!~");
            current.outputReady = false;
        } else {
            enqueueFrame(faceFrame);

            if (null != directionDetector) {
                directionDetector.updateDirection(hasFace);
            }

            if (null != detectCallback) {
                detectCallback.onAttached(CameraV1TextureImageProvider.this);
            }

            notifyFaceDetected();

            // Same one-second counting window as onFrameAvailable, applied to completed
            // detections.
            if (System.currentTimeMillis() - lastFpsTime > 1000) {
                lastFpsTime = System.currentTimeMillis();
                CameraLog.info(TAG, "on Detect finish fps:" + frameCount);
                EventTracker.getInstance().getPublisher().post(EventMessage.obtain(24, frameCount));
                frameCount = 0;
            } else {
                frameCount++;
            }
        }
    }

    public void onDetectorReset(DetectorApi detector) {

    }

    public void onCameraStopped() {

    }

    @Override
    public DetectResult createCropRegion(RectF regionInfo) {
        return null;
    }

    @Override
    public void applyCaptureAction(CaptureAction frameConsumer) {
        super.applyCaptureAction(frameConsumer);
    }

    /**
     * 抽取一帧数据并提供消费
     */
    public CameraFrame pollFrame() {
        // Remembers each polled frame as lastFrame, which getTextureId, peekFrame, captureBitmap
        // and getLastFrameSize fall back on.
        CameraFrame result = frameQueue.poll();
        if (result != null) {
            lastFrame = result;
        }
        return result;
    }

    /**
     * 当帧队列有缓存帧数据的时候，通知监听者
     */
    public void notifyFrameQueued() {
        // Only notifies when a frame is waiting, so listeners are not woken for an empty queue.
        if (frameQueue.size() != 0 && detectCallback != null) {
            detectCallback.onAttached(CameraV1TextureImageProvider.this);
        }
    }

    public Point getLastFrameSize() {
        if (lastFrame != null) {
            int width = lastFrame.getWidth();
            int height = lastFrame.getHeight();
            // For example, a lastFrame of 720x1280 with a cached Point of 720x1280 returns the
            // same object, while 1080x1920 replaces it.
            if (lastFrameSize == null || lastFrameSize.x != width || lastFrameSize.y != height) {
                lastFrameSize = new Point(width, height);
            }
        }
        return lastFrameSize;
    }

    /**
     * 把当前帧入队列
     */
    private void enqueueFrame(Frame frame) {
        CameraFrame cameraFrame = (CameraFrame) frame;
        // Disabling the slot keeps tryRenderFrame from drawing over it while it is queued.
        cameraFrame.enabled.set(false);
        cameraFrame.getFaceInfo().hasResult = false;
        // hasResult is cleared first so the face info reflects only this process call; faceCount
        // decides which face callback fires.
        int faceCount = detector.process(cameraFrame.getFaceInfo(), previewWidth, previewHeight);
        frameQueue.offer(cameraFrame);
        if (null != faceCallback) {
            if (faceCount > 0) {
                // Copies the frame rectangle so the callback gets its own Rect, and reports only
                // the first face's points.
                Rect rectF = new Rect(cameraFrame.getFaceInfo().frameRect);
                faceCallback.onFacesDetected(rectF, cameraFrame.getFaceInfo().faces[0].getPoints());
            } else {
                faceCallback.onFaceStart();
            }
        }
    }

    private Handler getTextureHandler() {
        // Creates the render thread on first use; start reaches this through getTextureHandler,
        // while the other methods use renderHandler directly and do nothing when it is null.
        if (renderHandler == null) {
            HandlerThread thread = new HandlerThread("surface-texture-handler");
            thread.start();
            renderHandler = new Handler(thread.getLooper());
        }
        return renderHandler;
    }

    private void stopHandlerThread() {
        if (renderHandler != null) {
            renderHandler.getLooper().quit();
            renderHandler = null;
        }
    }

    @Override
    public void setPictureCallback(PictureCallback callback) {
        // Null and duplicate callbacks are ignored; the copy-on-write list lets callbacks be added
        // while another thread iterates them.
        if (callback != null && !pictureCallbacks.contains(callback)) {
            pictureCallbacks.add(callback);
        }
    }

    @Override
    public void removePictureCallback(PictureCallback callback) {
        pictureCallbacks.remove(callback);
    }

    @Override
    public Point getPreviewSize() {
        return camera.getPreviewSize();
    }

    /**
     * Returns the preview state (STATE_*).
     */
    @Override
    public int open(RenderConfig config) {
        // Returns the current state without opening anything; config is not used.
        return state;
    }
}
