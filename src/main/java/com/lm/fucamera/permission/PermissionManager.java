/*
 * Reports camera and runtime permission state as the int codes below. One method reads a private
 * flag off a Camera object by reflection and returns -1 if that read fails. The other method
 * combines the app-op mode with the runtime permission check on Android 6.0 and later. The two
 * methods share no state.
 */
package com.lm.fucamera.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lm.camerabase.utils.CameraLog;

import java.lang.reflect.Field;

public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public static final int PERMISSION_DENIED = 0;
    public static final int PERMISSION_GRANTED = 1;

    /**
     * 通过反射检查相机权限，返回PERMISSION_DENIED或PERMISSION_GRANTED，反射失败时返回-1
     */
    public static int checkCameraPermission(Camera camera) {
        // Stays -1 unless the field read succeeds; any exception, including one from a null
        // camera, is caught and logged, so callers must treat -1 as unknown.
        int ret = -1;
        try {
            Class<?> clazz = Class.forName(camera.getClass().getCanonicalName());
            Field field = clazz.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            boolean result = field.getBoolean(camera);

            ret = result ? PERMISSION_GRANTED : PERMISSION_DENIED;
        } catch (Exception e) {
            CameraLog.error(TAG, "checkCameraPermission failed, " + e.getMessage());
        }

        return ret;
    }

    /**
     * 在6.0及以上系统中检查权限，同时检查AppOps中的权限配置
     */
    public static int checkPermission(Context context, String permission) {
        // Before API 23, permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PERMISSION_GRANTED;
        }
        //检查出现异常时按已授权处理
        boolean hasPermission = true;
        try {
            // A permission with no app-op mapping gives an empty op name and is judged by
            // checkSelfPermission alone.
            String opName = AppOpsManagerCompat.permissionToOp(permission);
            //unknow permission
            if (TextUtils.isEmpty(opName)) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                } else {
                    hasPermission = true;
                }
            }
            else if (AppOpsManagerCompat.noteProxyOp(context, opName,
                    context.getPackageName()) == AppOpsManagerCompat.MODE_IGNORED) {
                // An app-op set to ignored denies access even if the runtime permission is
                // granted; any other mode falls through to the runtime check.
                hasPermission = false;
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasPermission ? PERMISSION_GRANTED : PERMISSION_DENIED;
    }
}
