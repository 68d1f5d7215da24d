package com.draletro.beauty.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.data.LaunchInitManager;
import com.draletro.beauty.mainpage.MainActivity;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lm.fucamera.CameraTestDevice;
import com.lm.fucamera.display.CameraPreviewView;
import com.lm.fucamera.display.CameraV1TextureImageProvider;
import com.lm.fucamera.display.GLSurfaceRender;
import com.lm.fucamera.display.SurfaceRenderCore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen with the 3 s timer chosen in its settings: a shutter press counts down 3, 2,
 * 1 on the preview before the photo is taken; with touch capture on, a tap on the preview does
 * the same; a single tap leaves the camera as it is and a double tap switches it. (The app stays
 * in the background here, so the screen opens no camera.) In the foreground, with auto-save on,
 * the camera comes back after a ratio switch and a shutter press writes a picture, and a tap on
 * the rear camera's preview focuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraScreenJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        FilterCore.initialize(app, null);
        AppCore.getInstance().setForeground(false);
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20093, 1);   // timer: 3 s
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity startCameraScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        screen.get().setTheme(R.style.AppCompatFullScreenTheme);
        MainActivity activity = screen.setup().get();
        idle(1000);
        return activity;
    }

    /** Starts the app as FuApplication does, on a device with both cameras and GLES 2, in the foreground. */
    private static void startWithCameras() {
        Application app = RuntimeEnvironment.getApplication();
        new LaunchInitManager(app);   // as FuApplication starts
        CameraTestDevice.addBackAndFrontCameras(app);
        CameraTestDevice.reportGlEs2(app);
        AppCore.getInstance().setForeground(true);
    }

    private static void assertCountdown(TextView number) {
        assertEquals("3", number.getText().toString());
        idle(1000);
        assertEquals("2", number.getText().toString());
        idle(1000);
        assertEquals("1", number.getText().toString());
    }

    @Test
    public void shutterWithTimerCountsDown() {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 0);   // no touch capture
        MainActivity activity = startCameraScreen();

        View shutter = activity.findViewById(R.id.btn_shutter);
        press(shutter);
        idle(10);

        assertCountdown((TextView) activity.findViewById(R.id.tv_frag_camera_time_lapse_number));
    }

    /** A finger's press in the middle of the shutter. */
    private static void press(View shutter) {
        long t = SystemClock.uptimeMillis();
        float x = shutter.getWidth() / 2f;
        float y = shutter.getHeight() / 2f;
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(View view, long down, long up) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 300, 500, 0));
    }

    @Test
    public void singleTapKeepsTheCameraAndDoubleTapSwitchesIt() {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 0);   // no touch capture
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20001, 1);   // front camera
        MainActivity activity = startCameraScreen();
        View preview = activity.findViewById(R.id.rl_empty_background);

        long t = SystemClock.uptimeMillis();
        tap(preview, t, t + 50);
        idle(1000);
        assertEquals(1, AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20001, 1));

        t = SystemClock.uptimeMillis();
        tap(preview, t, t + 50);
        tap(preview, t + 150, t + 200);
        idle(1000);
        assertEquals(0, AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20001, 1));
    }

    /** What the preview's GL thread does on a phone: the surface, then a camera frame drawn on each run. */
    private static Runnable preview(MainActivity activity) throws Exception {
        ViewGroup container = activity.findViewById(R.id.rl_activity_gpuimage_container);
        assertTrue("no camera view", container.getChildAt(0) instanceof CameraPreviewView);
        SurfaceRenderCore core = ((CameraPreviewView) container.getChildAt(0)).getFuCameraCore();
        Field field = SurfaceRenderCore.class.getDeclaredField("pipeline");
        field.setAccessible(true);
        GLSurfaceRender renderer = (GLSurfaceRender) field.get(core);
        field = SurfaceRenderCore.class.getDeclaredField("faceEngine");
        field.setAccessible(true);
        CameraV1TextureImageProvider camera = (CameraV1TextureImageProvider) field.get(core);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 640);
        return () -> {
            camera.onFrameAvailable(null);
            renderer.onDrawFrame(null);
        };
    }

    @Test
    public void afterARatioSwitchTheShutterWritesAPicture() throws Exception {
        startWithCameras();
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20093, 0);   // no timer
        AppCore.getInstance().getConfigStoreImpl().setInt("sys.auto.save.selected", 1);
        File album = folder.newFolder("Camera");
        AppCore.getInstance().getLoginInfo().getIntroStore().setString(20143, album.getAbsolutePath());
        MainActivity activity = startCameraScreen();
        ShutterButton shutter = activity.findViewById(R.id.btn_shutter);

        activity.findViewById(R.id.btn_multi_grid).performClick();
        ((ViewGroup) activity.findViewById(R.id.ll_gridcamera_mutilgrid)).getChildAt(2).performClick();   // 1:1
        idle(1000);
        Runnable frame = preview(activity);
        waitFor(() -> {
            frame.run();
            return shutter.getUpClickAble();
        });

        press(shutter);
        waitFor(() -> {
            frame.run();
            return album.list().length == 1;
        });
    }

    /** A tap on the rear camera's preview gives the camera a focus area. */
    @Test
    public void tapOnTheRearPreviewFocuses() throws Exception {
        startWithCameras();
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 0);   // no touch capture
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20001, 0);   // rear camera
        MainActivity activity = startCameraScreen();
        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);
        CameraPreviewView view = (CameraPreviewView) ((ViewGroup) activity.findViewById(R.id.rl_activity_gpuimage_container)).getChildAt(0);
        Runnable frame = preview(activity);
        waitFor(() -> {
            frame.run();
            return CameraViewHelper.Companion.isCameraOpened(view);
        });
        Object device = CameraViewHelper.Companion.getCamera(view);
        for (String name : new String[] {"camera", "camera"}) {   // CameraController's CameraV1, then its phone camera
            Field field = device.getClass().getDeclaredField(name);
            field.setAccessible(true);
            device = field.get(device);
        }
        Camera rear = (Camera) device;
        Camera.Parameters params = rear.getParameters();
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(params).setMaxNumFocusAreas(1);
        rear.setParameters(params);

        long t = SystemClock.uptimeMillis();
        camera.onSingleTapEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 500, 0));   // a confirmed tap
        try {
            waitFor("no focus area", () -> rear.getParameters().getFocusAreas() != null);
        } finally {
            CameraViewHelper.Companion.onGalleryEnter();   // lets the camera view go while its GL thread runs
        }
    }

    @Test
    public void tapOnPreviewCapturesInTouchCaptureMode() {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, 1);   // touch capture
        MainActivity activity = startCameraScreen();
        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);

        long t = SystemClock.uptimeMillis();
        camera.onSingleTapEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 500, 0));   // a confirmed tap
        idle(10);

        assertCountdown((TextView) activity.findViewById(R.id.tv_frag_camera_time_lapse_number));
    }
}
