/*
 * Reads network and task state from Android system services to classify the current connection and
 * build a tip for the user. getNetworkType gives a coarse wifi, mobile or none code, and
 * isNetworkConnected and getNetworkTip build on it. getNetworkClass separately grades the mobile
 * generation from the active network's subtype. isOtherAppOnTop compares the package of the top
 * running task with this app's own package.
 */
package com.lemon.faceu.common.io;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.config.Resources2;

import java.util.List;

public class SystemUtils {
    final static String TAG = "SystemUtils";

    // returns 1 for mobile, 2 for wifi, 0 when not connected
    public static int getNetworkType(Context context) {

        // Each transport is queried on its own rather than through the active network, so a
        // transport counts whenever its own info reports connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobile = (mobile != null) && mobile.isConnected();
        boolean isWifi = (wifi != null) && wifi.isConnected();

        Logger.d(TAG, "mob: %b, wifi: %b", isMobile, isWifi);

        // Wifi is checked first, so when both mobile and wifi are connected this returns 2, not
        // 1.
        if (isWifi)
            return 2;
        else if (isMobile)
            return 1;
        else
            return 0;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * Returns true only when a top task exists and belongs to another package; an empty task list
     * gives false.
     */
    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (!taskInfoList.isEmpty()) {
            if (taskInfoList.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                return false;
            return true;
        }
        return false;
    }
    
    // returns 0 unknown, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile
    public static int getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return 0;

        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing or unavailable active network yields 0 before any transport is checked.
        if (info == null || !info.isAvailable())
            return 0;

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            // CONNECTING counts as well, so a device still joining wifi already reports 1.
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            String strSubTypeName = networkInfo.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // The generation comes from the active network's subtype, while the gate above
                // uses the mobile network's state; for example, an active LTE connection with
                // mobile connected returns 4.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:

                    case TelephonyManager.NETWORK_TYPE_CDMA:

                    case TelephonyManager.NETWORK_TYPE_EDGE:

                    case TelephonyManager.NETWORK_TYPE_GPRS:

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:

                    case TelephonyManager.NETWORK_TYPE_HSDPA:

                    case TelephonyManager.NETWORK_TYPE_HSPA:

                    case TelephonyManager.NETWORK_TYPE_HSPAP:

                    case TelephonyManager.NETWORK_TYPE_HSUPA:

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return 3;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;

                    default:
                        // Subtypes not listed above fall back to the subtype name, so a name such
                        // as "WCDMA" still maps to 3 and any other name to 5.
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA")
                                || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            return 3;
                        } else {
                            return 5;
                        }
                }
            }
        }

        return 0;
    }
    
    public static String getNetworkTip() {
        String strNetworkTip = "";
        // Uses the app-wide context from AppCore rather than one passed in by the caller.
        Context ctx = AppCore.getInstance().getContext();
        int nNetType = getNetworkType(ctx);

        // Not connected gives the invalid-network tip, mobile (1) gives the change-to-mobile tip,
        // and wifi (2) matches no case and leaves the empty string.
        switch (nNetType) {
            case 0:
            case -1: {
                strNetworkTip = ctx.getString(Resources2.string.str_network_tip_invalid);
            } break;
            case 1: {
                strNetworkTip = ctx.getString(Resources2.string.str_network_tip_change_to_mobile);
            } break;
        }
        
        return strNetworkTip;
    }
}
