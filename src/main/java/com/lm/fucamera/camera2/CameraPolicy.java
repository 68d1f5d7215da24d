/*
 * Reports whether device policy allows the camera: true when no DevicePolicyManager is available,
 * otherwise the inverse of getCameraDisabled across all admins.
 */
package com.lm.fucamera.camera2;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Camera相关权限检查
 *
 */
public class CameraPolicy {

  public static boolean isCameraAllowed(Context context) {
    final DevicePolicyManager dpm =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    if (dpm == null) return true;
    return !dpm.getCameraDisabled(null);
  }
}
