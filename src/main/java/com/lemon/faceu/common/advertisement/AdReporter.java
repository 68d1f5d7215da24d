/*
 * Sends advertisement tracking requests. replacePlaceholders fills the device placeholders in a
 * URL template, and postReport then fetches the result with a GET request on a background network
 * task. Device values are read from DeviceInfo at call time, and four of the six placeholders are
 * hashed with MiscUtil.md5 before they go into the URL. A placeholder whose device value is empty
 * stays in the URL unchanged. Callers get no result, and a failed request is only logged.
 */
package com.lemon.faceu.common.advertisement;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import com.lemon.download.route.LocalServerRoute;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AdReporter {

  //-------------------------- config -------------------------------------//
  private static final String OS_PLACEHOLDER = "__OS__";
  private static final String IMEI_PLACEHOLDER = "__IMEI__";
  private static final String ANDROID_ID1_PLACEHOLDER = "__ANDROIDID1__";
  private static final String ANDROID_ID_PLACEHOLDER = "__ANDROIDID__";

  private static final String MAC_PLACEHOLDER =  "__MAC__";
  private static final String MAC1_PLACEHOLDER =  "__MAC1__";

  private static final String TAG = "a";

  /**
   * A null or empty URL is ignored. Otherwise the filled URL is sent asynchronously, so this
   * returns before the request is made.
   */
  public static void reportUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return;
    }

    String postUrl = replacePlaceholders(url);
    postReport(postUrl);
  }

  /**
   * Follows exactly the same path as reportUrl: placeholder replacement, then an asynchronous
   * request.
   */
  public static void reportUrlCompat(String url) {
    if (StringUtils.isEmpty(url)) {
      return;
    }
    String postUrl = replacePlaceholders(url);
    postReport(postUrl);
  }

  private static void postReport(String url) {
    if (StringUtils.isEmpty(url)) {
      return;
    }

    // The task runs on the NETWORK executor under the name report_ad_callback, so the blocking
    // execute call stays off the caller's thread.
    TaskRunner.submit(new Runnable() {
      @Override
      public void run() {
        try {
          // A new client is built for each report, and LocalServerRoute.interceptor is added to
          // every request it sends.
          OkHttpClient client = new OkHttpClient.Builder().addInterceptor(LocalServerRoute.interceptor).build();
          Request.Builder builder = new Request.Builder();
          Request request = builder.url(url).build();
          // Only whether the call throws matters here. A malformed URL or an IO error ends up in
          // the catch block and is logged with its message.
          client.newCall(request).execute();
        } catch (Exception e1) {
          Logger.e(TAG, "error info: " + e1.getMessage());
        }
      }
    }, "report_ad_callback", ExecutorType.NETWORK);

  }

  /**
   * Each placeholder is checked on its own, and String.replace swaps every occurrence of it.
   */
  private static String replacePlaceholders(String src) {
    if (StringUtils.isEmpty(src)) {
      return src;
    }

    if (src.indexOf(OS_PLACEHOLDER) > 0) {
      // The OS placeholder is replaced with the literal 0 and needs no device lookup.
      src = src.replace(OS_PLACEHOLDER, "0");
    }

    if (src.indexOf(IMEI_PLACEHOLDER) > 0) {
      // The IMEI is read through the application context and goes into the URL only as its md5.
      String imei = DeviceInfo.getImei(AppCore.getInstance().getContext());
      if (!StringUtils.isEmpty(imei)) {
        src = src.replace(IMEI_PLACEHOLDER, MiscUtil.md5(imei));
      }
    }

    if (src.indexOf(ANDROID_ID1_PLACEHOLDER) > 0) {
      String androidId = DeviceInfo.getAndroidId();
      if (!StringUtils.isEmpty(androidId)) {
        // This placeholder receives the raw Android ID, while the one below receives its md5.
        src = src.replace(ANDROID_ID1_PLACEHOLDER, androidId);
      }
    }

    if (src.indexOf(ANDROID_ID_PLACEHOLDER) > 0) {
      String androidId = DeviceInfo.getAndroidId();
      if (!StringUtils.isEmpty(androidId)) {
        src = src.replace(ANDROID_ID_PLACEHOLDER, MiscUtil.md5(androidId));
      }
    }

    if (src.indexOf(MAC_PLACEHOLDER) > 0) {
      String mac = DeviceInfo.getMacAddress();
      if (!StringUtils.isEmpty(mac)) {
        // Colons are stripped and letters upper-cased before hashing. For example,
        // aa:bb:cc:dd:ee:ff is hashed as AABBCCDDEEFF.
        mac = mac.replaceAll(":", "").toUpperCase();
        src = src.replace(MAC_PLACEHOLDER, MiscUtil.md5(mac));
      }
    }

    if (src.indexOf(MAC1_PLACEHOLDER) > 0) {
      String mac = DeviceInfo.getMacAddress();
      if (!StringUtils.isEmpty(mac)) {
        // The colons are kept, so the same address is hashed as AA:BB:CC:DD:EE:FF and the two MAC
        // placeholders get different digests.
        mac = mac.toUpperCase();
        src = src.replace(MAC1_PLACEHOLDER, MiscUtil.md5(mac));
      }
    }
    // Logs the final URL at debug level before it is handed to postReport.
    Logger.d(TAG, "last report url :" + src);
    return src;
  }
}
