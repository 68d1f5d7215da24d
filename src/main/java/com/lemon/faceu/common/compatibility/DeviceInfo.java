/*
 * Gathers device, build, locale, network, install-id and login facts from static sources: Build
 * fields, the default Locale, BuildInfo, StoragePaths, system services and the AppCore singleton.
 * Most methods read their source afresh on each call. The GPU info is different: it is built on
 * the first call and then kept. The install UUID is also different: it is made once and kept in
 * the app's prefs. Several methods are aliases of another (getVersion and getVersionName,
 * getVersionCode and getUpdateVersionCode, getUid and getUserId, getAndroidId and getOpenUdid), so
 * a change to one source shows up under both names.
 */
package com.lemon.faceu.common.compatibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.draletro.beauty.BuildInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about this device, this install and the signed-in user that the app reports to its
 * servers.
 */
public final class DeviceInfo {
    /**
     * Filled by the first getGpuInfo call and guarded by that method's class lock.
     */
    private static GpuInfo gpuInfo;

    private DeviceInfo() {
    }

    /**
     * The Context used by getAndroidId and getNetworkType, taken from AppCore on each call.
     */
    private static Context context() {
        return AppCore.getInstance().getContext();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getRomName() {
        return Build.DISPLAY;
    }

    public static String getRomVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Read once, then kept. */
    public static synchronized GpuInfo getGpuInfo(Context context) {
        // Only the first caller's context builds GpuInfo; contexts passed on later calls are
        // ignored, and synchronized keeps two threads from building it twice.
        if (gpuInfo == null) {
            gpuInfo = new GpuInfo(context);
        }
        return gpuInfo;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads the language of the context's resource configuration, which can differ from the JVM
     * default that getLanguage() returns when the app's configuration carries its own locale.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocation() {
        return AppCore.getInstance().getLocation();
    }

    public static String getChannel() {
        return StoragePaths.channel;
    }

    public static String getVersion() {
        return BuildInfo.VERSION_NAME;
    }

    public static String getVersionName() {
        return BuildInfo.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildInfo.VERSION_CODE;
    }

    public static int getUpdateVersionCode() {
        return BuildInfo.VERSION_CODE;
    }

    /** The device id the analytics service gave this install ("" until it has one). */
    public static String getDeviceId() {
        return AppCore.getInstance().getDeviceId();
    }

    /** A random id made once per install and kept in the app's prefs. */
    public static synchronized String getUuid() {
        // Synchronized so two first calls can't each make and store a different UUID; apply writes
        // to disk in the background, but the in-memory prefs hold the value at once, so the next
        // call reads it back.
        String uuid = AppCore.getInstance().getPrefs().getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            AppCore.getInstance().getPrefs().edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getOpenUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the install UUID when the system has no Android ID, so the result is never
        // null.
        return id == null ? getUuid() : id;
    }

    public static String getAndroidId() {
        return getOpenUdid(context());
    }

    /** Hardware ids are not readable by apps: "" as on current systems. */
    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress() {
        // Always the same fixed string, whatever the device.
        return "02:00:00:00:00:00";
    }

    public static String getLocalIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are listed; IPv6 addresses are passed over.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface has such an address or when the scan throws.
        return null;
    }

    /** 0: no network, 1: wifi, 2: mobile or other. */
    @SuppressLint("MissingPermission")
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getAccessType() {
        switch (getNetworkType()) {
            case 0: return "none";
            case 1: return "wifi";
            // Covers 2, so any connected non-wifi network is reported as mobile.
            default: return "mobile";
        }
    }

    public static String getUid() {
        // An empty string rather than null when no one is signed in.
        return AppCore.getInstance().hasLoginInfo() ? AppCore.getInstance().getLoginInfo().getUid() : "";
    }

    public static String getUserId() {
        return getUid();
    }

    public static int getGender() {
        return AppCore.getInstance().hasLoginInfo() ? AppCore.getInstance().getLoginInfo().getSex() : 0;
    }

    public static int getAuthType() {
        return AppCore.getInstance().getLoginType();
    }

    public static boolean isMobileBinded() {
        // True only with a signed-in user whose phone is neither null nor empty.
        return AppCore.getInstance().hasLoginInfo()
                && AppCore.getInstance().getLoginInfo().getPhone() != null
                && !AppCore.getInstance().getLoginInfo().getPhone().isEmpty();
    }

    public static boolean isContactsUploaded() {
        return AppCore.getInstance().getPrefs().getBoolean("contacts_uploaded", false);
    }

    public static String isOld() {
        return AppCore.getInstance().getOldFlag();
    }

    public static String getAbTest() {
        return AppCore.getInstance().getPrefs().getString("abtest", "");
    }

    /** Saving each picture automatically is on by default. */
    public static boolean isAutoSaveDefaultOn() {
        return true;
    }

    public static boolean isAutoSaveDefault() {
        return isAutoSaveDefaultOn();
    }
}
