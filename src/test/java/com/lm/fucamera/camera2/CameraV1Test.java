/*
 * Drives the CameraV1 singleton against Robolectric's ShadowCamera. Setup registers the devices,
 * with the tests expecting back at id 0 and front at id 1. The open helper blocks until
 * onConfigure fires, and the tests treat that as "opened". Calls that finish on another thread are
 * awaited with latches, or by polling with a 5 s deadline. Every test uses the same
 * CameraV1.getInstance(), so opening again is how the tests switch facing. Camera and display
 * state is then read from the shadows.
 */
package com.lm.fucamera.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.lm.camerabase.common.CameraSettings;
import com.lm.fucamera.CameraTestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The camera device through CameraV1: open and preview, switch facing, take a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraV1Test {

    @Before
    public void setUp() {
        CameraTestDevice.addBackAndFrontCameras(RuntimeEnvironment.getApplication());
    }

    /**
     * open returns before the device is ready, so the helper waits for onConfigure; onOpened is
     * ignored.
     */
    private static void open(CameraV1 camera, boolean front) throws InterruptedException {
        final CountDownLatch opened = new CountDownLatch(1);
        // The first argument picks the facing: false opens id 0 (back), true opens id 1 (front).
        camera.open(new DefaultCameraParameters(front, 1920, 1080, 30, true), new CameraController.OpenCallback() {
            @Override
            public void onConfigure(CameraController controller, com.lm.fucamera.camera.CameraSettings settings) {
                opened.countDown();
            }

            @Override
            public void onOpened() {
            }
        });
        assertTrue("camera did not open", opened.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void opensBackCameraAndStartsPreview() throws Exception {
        CameraV1 camera = CameraV1.getInstance();
        open(camera, false);
        assertTrue(camera.isOpened());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The back camera is not mirrored; the front one is, as checked in the switch test.
        assertFalse(CameraSettings.getInstance().isCameraMirror(camera.getCamera()));
        assertNotNull(camera.getPreviewSize());

        final CountDownLatch started = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        // postStartPreview reports its result through the listener, possibly off the test thread,
        // hence the latch and the AtomicBoolean.
        camera.postStartPreview(new SurfaceTexture(0), false, new CameraController.PreviewStartListener() {
            @Override
            public void onResult(boolean ok) {
                result.set(ok);
                started.countDown();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(result.get());
        assertTrue(camera.isPreviewing());
        // Checks both CameraV1's own flag and whether the shadowed device is really previewing.
        assertTrue(shadowOf(camera.getCamera()).isPreviewing());
    }

    @Test
    public void switchesBetweenBackAndFrontCamera() throws Exception {
        CameraV1 camera = CameraV1.getInstance();
        open(camera, false);
        Camera back = camera.getCamera();

        // Opening the front camera while the back one is open must release the back device first,
        // as the assertions below require.
        open(camera, true);
        Camera front = camera.getCamera();
        assertNotSame(back, front);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(CameraSettings.getInstance().isCameraMirror(front));

        // Switching back gives id 0 again and releases the front device.
        open(camera, false);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
    }

    /** After the camera service reports an error the dead device is let go, and the next preview start opens the camera again. */
    @Test
    public void reopensCameraForPreviewAfterDeviceError() throws Exception {
        CameraV1 camera = CameraV1.getInstance();
        open(camera, false);
        Camera dead = camera.getCamera();
        // onError is called directly, as a camera error callback would be, with the server-died
        // code. Afterwards CameraV1 must report itself closed.
        camera.onError(Camera.CAMERA_ERROR_SERVER_DIED, dead);
        assertFalse(camera.isOpened());

        // No listener is passed, so the test polls isPreviewing every 10 ms for up to 5 s.
        camera.postStartPreview(new SurfaceTexture(0), false, null);
        long deadline = System.currentTimeMillis() + 5000;
        while (!camera.isPreviewing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue("preview did not start again", camera.isPreviewing());
        // The preview runs on a newly opened device, not the dead one.
        assertNotSame(dead, camera.getCamera());
        assertTrue(shadowOf(camera.getCamera()).isPreviewing());
    }

    /** The front camera's frames are turned by its sensor's 270 degrees plus the display's rotation. */
    @Test
    public void frontCameraRotationFollowsDisplayRotation() throws Exception {
        CameraV1 camera = CameraV1.getInstance();
        open(camera, true);
        // With the display at ROTATION_0, the result is the front sensor's 270.
        assertEquals(270, camera.getDisplayRotation());     // portrait
        // At ROTATION_90, 270 + 90 = 360, which wraps to 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        try {
            // The rotation is read again when the camera is opened, so the test reopens after
            // changing the display.
            open(camera, true);
            assertEquals(0, camera.getDisplayRotation());   // landscape
        } finally {
            // Restored in finally so the display is back in portrait even when the assertion
            // fails.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        }
    }

    @Test
    public void takesPictureAndHandsJpegOn() throws Exception {
        CameraV1 camera = CameraV1.getInstance();
        open(camera, false);
        final CountDownLatch taken = new CountDownLatch(1);
        final AtomicReference<Object[]> got = new AtomicReference<>();
        // takePicture delivers the JPEG through onPreviewFrame. onPreviewError also counts down,
        // so a failure ends the wait at once, and the null check below tells the two apart.
        camera.takePicture(new CameraController.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int format, CameraController controller) {
                got.set(new Object[]{data, format, controller});
                taken.countDown();
            }

            @Override
            public void onPreviewError(Exception e) {
                taken.countDown();
            }
        });
        assertTrue(taken.await(5, TimeUnit.SECONDS));
        assertNotNull("picture callback failed", got.get());
        assertNotNull(got.get()[0]);
        // The format slot carries CameraController.PreviewCallback.BUFFER_SIZE.
        assertEquals(CameraController.PreviewCallback.BUFFER_SIZE, got.get()[1]);
        // The controller argument is the CameraV1 instance itself.
        assertEquals(camera, got.get()[2]);
    }
}
