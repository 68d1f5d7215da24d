/*
 * Decides whether a one-time copy is due by comparing a time stored in private SharedPreferences
 * with the package's install and update times. The caller commits the decision once the copy
 * succeeds.
 */
package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DeviceInfoUtils {
  private static final String TAG = "DeviceInfoUtils";
  private static long firstInstallTime;
  private static long lastUpdateTime;
  private static SharedPreferences prefs;

  /**
   * 获取安装或者更新信息,如果版本更新后还没有复制,或者以前未复制,will copy
   */
  public static InstallInfo getInstallInfo(Context context, Class cls, String key) {
    // Prefixing the class name keeps markers from different callers apart when they use the same
    // key.
    key = cls.getCanonicalName() + key;
    InstallInfo info = new InstallInfo();
    try {
      // The package times and prefs are cached statically once read, so later calls do not query
      // PackageManager again.
      if (firstInstallTime == 0 || lastUpdateTime == 0) {
        PackageInfo packageInfo = context.getApplicationContext()
            .getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

        firstInstallTime = packageInfo.firstInstallTime;
        lastUpdateTime = packageInfo.lastUpdateTime;
      }
      if (prefs == null) {
        prefs = context.getSharedPreferences("Bt-DeviceInfoUtils-SP", Context.MODE_PRIVATE);
      }

      long sharedFlag = prefs.getLong("lastWholeCopyTime" + key, -1);
      info.sharedPrefs = prefs;
      info.key = "lastWholeCopyTime" + key;
      // No marker means the first copy and stores firstInstallTime; a marker older than
      // lastUpdateTime means an update, e.g. stored 100 and update 200, so it stores 200.
      if (sharedFlag == -1) {
        info.time = firstInstallTime;
        info.needCopy = true;
      } else if (sharedFlag < lastUpdateTime) {
        info.time = lastUpdateTime;
        info.needCopy = true;
      }
    } catch (Throwable e) {
      Logger.e(TAG, "get install info error", e);
      info.needCopy = true;
    }
    return info;
  }

  public static class InstallInfo {
    public boolean needCopy;
    private SharedPreferences sharedPrefs;
    private String key;
    private long time;

    /**
     * Only a pending copy is recorded, so the next call sees the stored time and skips until
     * lastUpdateTime moves past it.
     */
    public void commit() {
      if (!needCopy) return;
      if (sharedPrefs != null && key != null) {
        prefs.edit().putLong(key, time).apply();
      }
    }
  }
}
