/*
 * Exercises the camera screen's display chain without a real GL thread. setUp registers the
 * cameras, reports GL ES 2 support and adds an EventTracker listener; tearDown removes it and
 * destroys any view. startPreview opens the back camera through SurfaceRenderCore's controller and
 * calls the renderer's surface and draw callbacks on the test thread. It then polls until CameraV1
 * previews, feeds frames to the texture provider until one is queued, and draws again until the
 * display reports it. The capture and recording tests build on that shown frame. The still-image
 * source and the transition run on their own.
 */
package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.lm.camerabase.common.OffscreenTarget;
import com.lm.camerabase.event.EventListener;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.fucamera.CameraTestDevice;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraSettings;
import com.lm.fucamera.camera2.CameraV1;
import com.lm.fucamera.camera2.DefaultCameraParameters;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.recorder.ProcessListener;
import com.lm.fucamera.render.TransitionAnimationRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The camera screen's display pipeline: CameraV1 -> texture provider -> DisplayRender -> listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayPipelineTest {
    /**
     * Counted down by the event listener; startPreview waits on it to know the display showed a
     * frame.
     */
    private final CountDownLatch firstFrameShown = new CountDownLatch(1);
    private final EventListener events = new EventListener() {
        @Override
        public void onEvent(EventMessage message) {
            // Only EVENT_28 counts; every other message is ignored.
            if (message.what == EVENT_28) {
                firstFrameShown.countDown();
            }
        }
    };
    /**
     * Kept in a field so tearDown can destroy it. It stays null in tests that never call
     * startPreview.
     */
    private CameraPreviewView view;

    @Before
    public void setUp() {
        CameraTestDevice.addBackAndFrontCameras(RuntimeEnvironment.getApplication());
        CameraTestDevice.reportGlEs2(RuntimeEnvironment.getApplication());
        // EventTracker is shared by every test, so the listener is removed in tearDown. A leftover
        // listener would count down latches of a finished test.
        EventTracker.getInstance().addListener(events);
    }

    @After
    public void tearDown() {
        EventTracker.getInstance().removeListener(events);
        if (view != null) {
            view.destroyAll();
        }
    }

    /** Opens the back camera, starts the preview and shows one camera frame. */
    private SurfaceRenderCore startPreview() throws Exception {
        view = new CameraPreviewView(RuntimeEnvironment.getApplication());
        SurfaceRenderCore core = view.getFuCameraCore();
        // 720x1280 matches the surface size given below and the output size the recording test
        // expects.
        core.setPreviewSize(720, 1280);

        final CountDownLatch opened = new CountDownLatch(1);
        // This OpenCallback, from the camera package, signals with onOpened(settings); the test
        // waits on that.
        core.getCameraController().open(new DefaultCameraParameters(false, 1920, 1080, 30, true),
                new CameraController.OpenCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onOpened(CameraSettings settings) {
                        opened.countDown();
                    }
                });
        assertTrue("camera did not open", opened.await(5, TimeUnit.SECONDS));

        // What the GLSurfaceView's GL thread does: surface callbacks, then a frame per request.
        GLSurfaceRender renderer = core.pipeline;
        // The renderer gets null for the GL and config arguments, in the same order as on the GL
        // thread: created, changed, then draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        // start() must return true. The preview itself starts asynchronously, hence the polling
        // loop below.
        assertTrue(core.getCameraController().start());
        renderer.onDrawFrame(null);

        CameraV1 camera = CameraV1.getInstance();
        long deadline = System.currentTimeMillis() + 5000;
        while (!camera.isPreviewing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue("preview did not start", camera.isPreviewing());

        // The camera's SurfaceTexture reports a frame: the provider renders it into a slot and
        // queues it for the display.
        CameraV1TextureImageProvider provider = (CameraV1TextureImageProvider) core.faceEngine;
        deadline = System.currentTimeMillis() + 5000;
        // The test calls onFrameAvailable itself, with a null SurfaceTexture, every 20 ms until
        // peekFrame shows a queued frame.
        while (provider.peekFrame() == null && System.currentTimeMillis() < deadline) {
            provider.onFrameAvailable(null);
            Thread.sleep(20);
        }
        assertNotNull("no camera frame queued", provider.peekFrame());

        // This draw shows the queued frame, which fires EVENT_28.
        renderer.onDrawFrame(null);
        assertTrue("display did not show the frame", firstFrameShown.await(5, TimeUnit.SECONDS));
        return core;
    }

    @Test
    public void captureThroughDisplayHandsPictureOn() throws Exception {
        SurfaceRenderCore core = startPreview();
        final CountDownLatch handedOn = new CountDownLatch(1);
        final AtomicReference<FrameSupplier> picture = new AtomicReference<>();
        // FLAG_NONE asks for a plain capture; the picture arrives as a FrameSupplier in onFrame.
        core.getCameraController().requestCapture(new CaptureAction(CaptureAction.FLAG_NONE,
                new RenderView.FrameListener() {
                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onFrame(FrameSupplier frame) {
                        picture.set(frame);
                        handedOn.countDown();
                    }
                }));

        // The display captures the shown camera frame on the next drawn frame.
        long deadline = System.currentTimeMillis() + 5000;
        // Each pass runs pending main-looper work and then draws one frame, until onFrame fires or
        // 5 s pass.
        while (handedOn.getCount() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            core.pipeline.onDrawFrame(null);
            Thread.sleep(20);
        }
        assertNotNull("picture was not handed on", picture.get());
        // Only checks that the supplier has a non-empty size.
        assertTrue(picture.get().getWidth() > 0 && picture.get().getHeight() > 0);
    }

    /** Recording: a frame consumer attached to the running preview gets buffers at the output size and every shown frame. */
    @Test
    public void recorderAttachedToPreviewGetsShownFrames() throws Exception {
        SurfaceRenderCore core = startPreview();
        final int[] outputSize = new int[2];
        final List<Long> frameTimes = new CopyOnWriteArrayList<>();
        final CountDownLatch attached = new CountDownLatch(1);
        // onAttach runs inside setProcessListener, since the count is checked straight after with
        // no wait.
        core.setProcessListener(new ProcessListener() {
            @Override
            public void onAttach() {
                attached.countDown();
            }

            @Override
            public void onDetach() {
            }

            @Override
            public void reset() {
            }

            @Override
            public Semaphore onFrameAvailable(int textureId, long timestamp, boolean isPreview) {
                frameTimes.add(timestamp);
                return null;
            }

            @Override
            public void onOutputSizeChanged(int outputWidth, int outputHeight) {
                outputSize[0] = outputWidth;
                outputSize[1] = outputHeight;
            }

            @Override
            public void onBuffersInvalidated() {
            }
        });
        assertEquals(0, attached.getCount());

        CameraV1TextureImageProvider provider = (CameraV1TextureImageProvider) core.faceEngine;
        long deadline = System.currentTimeMillis() + 5000;
        // Each pass queues a camera frame, gives the provider 20 ms, then draws. The loop stops
        // once the listener has seen two frames.
        while (frameTimes.size() < 2 && System.currentTimeMillis() < deadline) {
            provider.onFrameAvailable(null);
            Thread.sleep(20);
            core.pipeline.onDrawFrame(null);
        }
        // The output size is the preview size set in startPreview, 720x1280.
        assertEquals(720, outputSize[0]);
        assertEquals(1280, outputSize[1]);
        assertTrue("recorder got " + frameTimes.size() + " frames", frameTimes.size() >= 2);
        // Timestamps of successive frames never go backwards.
        assertTrue(frameTimes.get(1) >= frameTimes.get(0));
    }

    /** The still-image source: release ends its update thread, and a start after release updates again. */
    @Test
    public void stillImageSourceEndsItsThreadOnReleaseAndUpdatesAfterANewStart() throws Exception {
        BitmapProvider source = new BitmapProvider();
        final Semaphore updates = new Semaphore(0);
        final AtomicReference<Thread> updateThread = new AtomicReference<>();
        // Called on the source's update thread: it records that thread and adds one permit per
        // update.
        source.setAttachListener(new CameraPipeline.AttachListener() {
            @Override
            public void onAttached(CameraPipeline render) {
                updateThread.set(Thread.currentThread());
                updates.release();
            }
        });
        source.start();
        // tryAcquire waits up to 5 s for the first update's permit.
        assertTrue("no update after start", updates.tryAcquire(5, TimeUnit.SECONDS));

        source.release();
        // join waits up to 5 s, then the thread must have ended.
        updateThread.get().join(5000);
        assertFalse("update thread still runs after release", updateThread.get().isAlive());

        // A new start after release must update again; updateThread is replaced with the new
        // thread.
        source.start();
        assertTrue("no update after a start that follows release", updates.tryAcquire(5, TimeUnit.SECONDS));
        // Ends the second update thread too.
        source.release();
    }

    /** The still-image source without its picture file keeps no picture instead of crashing. */
    @Test
    public void stillImageSourceWithoutItsPictureKeepsNoPicture() {
        BitmapProvider source = new BitmapProvider();
        source.setViewSize(720, 1280);   // this machine has no /sdcard/faceu_1.jpg
        // With no picture file, the preview size stays null.
        assertNull(source.getPreviewSize());
    }

    /** A capture transition with no listeners still turns on continuous rendering, so it plays. */
    @Test
    public void transitionWithoutListenersRendersContinuously() throws Exception {
        final AtomicInteger mode = new AtomicInteger(-1);
        final CountDownLatch modeSet = new CountDownLatch(1);
        // requestRender and queueEvent do nothing here, so queued GL work never runs; only setMode
        // is recorded.
        GlView glView = new GlView() {
            @Override
            public void requestRender() {
            }

            @Override
            public void queueEvent(Runnable task) {
            }

            @Override
            public void setMode(int renderMode) {
                mode.set(renderMode);
                modeSet.countDown();
            }
        };
        // The listener list is empty; the transition must still switch the render mode when
        // started.
        AnimationTransition transition = new AnimationTransition(
                new TransitionAnimationRender(new OffscreenTarget(720, 1280)),
                new AnimationTransition.RenderParams(0, 0, null, null), glView,
                Collections.<AnimationTransition.AnimationListener>emptyList());
        transition.start();
        // Waits up to 5 s for setMode to be called.
        assertTrue("render mode was not set", modeSet.await(5, TimeUnit.SECONDS));
        // The mode set must be continuous rendering, so frames keep coming while the transition
        // plays.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, mode.get());
        transition.destroy();
    }
}
