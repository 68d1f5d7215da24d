package com.lm.fucamera;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;

import com.lm.camerabase.config.CameraConfig;

import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/** For the camera tests: the phone's cameras and GL ES version, as the camera code reads them (Robolectric reports none). */
public final class CameraTestDevice {
    private CameraTestDevice() {
    }

    /** The camera permission granted, the camera config read, and two cameras: 0 at the back (90°), 1 in front (270°). */
    public static void addBackAndFrontCameras(Application app) {
        // Robolectric denies permissions that were not granted, so the camera permission is
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraConfig.init(app);
        // Clearing first leaves exactly these two cameras, whatever an earlier test registered.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The phone reports GL ES 2.0, which the camera preview asks for. */
    public static void reportGlEs2(Application app) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // The high 16 bits hold the major version and the low 16 bits the minor one, so 0x20000 is
        // GL ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }
}
