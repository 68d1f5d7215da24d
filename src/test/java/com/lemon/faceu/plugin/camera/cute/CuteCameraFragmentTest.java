package com.lemon.faceu.plugin.camera.cute;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.camerabase.config.CameraConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The camera screen's base fragment: shown in the foreground, it opens the camera into its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CuteCameraFragmentTest {

    public static class HostActivity extends FuActivity {
        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected void setupContent(FrameLayout holderView, Bundle savedInstanceState) {
        }
    }

    public static class CameraScreen extends CuteCameraFragment {
        boolean opened;

        @Override
        protected void onCameraOpened() {
            super.onCameraOpened();
            opened = true;
        }
    }

    private CameraScreen fragment;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            // As the app's launch does: the saved account, or the guest one.
            AppCore.getInstance().loadLastLoginInfo();
        }
        FilterCore.initialize(app, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraConfig.init(app);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        AppCore.getInstance().setForeground(true);
    }

    @Test
    public void visibleFragmentOpensCameraIntoPreview() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = new CameraScreen();
        fragment.setInScreen(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setFragmentVisible();

        long deadline = System.currentTimeMillis() + 5000;
        while (!fragment.opened && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no preview view", fragment.fuCameraView);
        assertTrue("camera did not open", fragment.opened);
    }

    /**
     * Takes the screen's camera listeners off the process-wide EventBus, so a later test's camera reset does not reach this
     * screen's preview (its release waits for the preview's GL thread, which a test cannot count on).
     */
    @After
    public void tearDown() {
        if (fragment != null) {
            EventBus.getInstance().unregister("ReqResetCameraAllEvent", fragment.resetCameraListener);
            EventBus.getInstance().unregister("ReqResumeCameraEvent", fragment.resumeCameraListener);
        }
    }
}
