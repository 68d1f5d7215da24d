/*
 * Static helpers for runtime permissions: sending the user to a page where permissions can be
 * changed, reading whether a Camera instance holds access through a private field, and checking a
 * named permission against both its app-op and its runtime grant. The methods share no state and
 * can be called in any order. Results use PERMISSION_GRANTED and PERMISSION_DENIED, and the camera
 * check adds -1 for unknown.
 */
package com.draletro.beauty.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.lang.reflect.Field;

public class PermissionManager {

    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_DENIED = 0;
    private static final String TAG = "PermissionManager";

    /**
     * Prefers launching the package named in the config store. If that name is empty, or if
     * launching it throws, it falls back to this app's system details page, and a failure there is
     * only logged.
     */
    public static void openAppSettings(Context context) {
        String packageName = AppCore.getInstance().getConfigStore().getString(43);
        if (StringUtils.isNullOrEmpty(packageName)) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package name comes from the application context, not from the passed
                // context, so the details page is always this app's.
                intent.setData(Uri.parse("package:" + AppCore.getInstance().getContext().getPackageName()));
                context.startActivity(intent);
            } catch (Exception ex) {
                Logger.e(TAG, "go to setting page error");
            }
        } else {
            try {
                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(LaunchIntent);
            } catch (Exception ex) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + AppCore.getInstance().getContext().getPackageName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.e(TAG, "go to setting page error");
                }
            }
        }
    }

    /**
     * 获取相机权限
     *
     * @return 相机权限结果，1有权限，0无权限，-1获取失败
     */
    public static int checkCameraPermission(Camera camera) {
        int result = -1;
        try {
            // Reads mHasPermission by reflection from the fields declared on the camera's runtime
            // class itself; superclasses are not searched. A missing field or refused access is
            // logged and leaves the result at -1.
            Class<?> clazz = Class.forName(camera.getClass().getCanonicalName());
            Field field = clazz.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            boolean isOK = field.getBoolean(camera);
            result = isOK ? 1 : 0;
        } catch (Exception e) {
            Logger.e(TAG, "checkCameraPermission failed, " + e.getMessage());
        }
        return result;
    }

    /**
     * 检查权限
     */
    public static int checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check always reports
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PERMISSION_GRANTED;
        }
        String managerName = null;
        try {
            // A permission without an app-op is decided by the runtime grant alone. One that has
            // an op is denied when the op is ignored or the grant is missing; noteProxyOp also
            // notes the access with the app-op service.
            managerName = AppOpsManagerCompat.permissionToOp(permission);
            if (TextUtils.isEmpty(managerName)) {
                if (!(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                    return PERMISSION_DENIED;
                }
            } else {
                int model = AppOpsManagerCompat.noteProxyOp(context, managerName, context.getPackageName());
                if (model == AppOpsManagerCompat.MODE_IGNORED || (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)) {
                    return PERMISSION_DENIED;
                }
            }
        } catch (Throwable e) {
            // Any throwable is printed, and the method then falls through to report granted.
            e.printStackTrace();
        }
        return PERMISSION_GRANTED;
    }
}
