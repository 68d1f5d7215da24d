package com.lemon.faceu.plugin.camera.cute;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.fucamera.CameraTestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The camera screen's base fragment: shown in the foreground, it opens the camera into its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CuteCameraFragmentTest {

    /**
     * Minimal host: no layout and no content, and the fragment is added straight to
     * android.R.id.content.
     */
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
            // opened is set after the base class has handled the open, so the test can poll it.
            super.onCameraOpened();
            opened = true;
        }
    }

    private CameraScreen fragment;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppCore and the account are only set up when missing, so state already in place is kept.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            // As the app's launch does: the saved account, or the guest one.
            AppCore.getInstance().loadLastLoginInfo();
        }
        FilterCore.initialize(app, null);
        // Gives the device a back and a front camera and GL ES 2 support for the preview.
        CameraTestDevice.addBackAndFrontCameras(app);
        CameraTestDevice.reportGlEs2(app);
        // The camera screen is shown with the app in the foreground.
        AppCore.getInstance().setForeground(true);
    }

    @Test
    public void visibleFragmentOpensCameraIntoPreview() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = new CameraScreen();
        // setInScreen comes before the fragment is added, and setFragmentVisible after commitNow
        // has attached it.
        fragment.setInScreen(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setFragmentVisible();

        // The camera opens asynchronously; waitFor fails with this message if it never does.
        waitFor("camera did not open", () -> fragment.opened);
        assertNotNull("no preview view", fragment.fuCameraView);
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
