/*
 * Starts the attribution SDK once with the application context. For any channel other than
 * "googleplay" it first passes the channel name, then sets the device id and registers a listener
 * whose callbacks only write to the debug log, and last hands over the Application. Every call
 * goes to the same singleton from k.yh(), in that order.
 */
package com.draletro.beauty.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.i;
import com.appsflyer.k;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Map;

public class AppsFlyerInitializer {

    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * applicationContext must be the Application object itself, because the last step casts it; an
     * Activity or other Context throws ClassCastException there.
     */
    public static void init(Context applicationContext) {
        if (!"googleplay".equals(StoragePaths.CHANNEL)) {
            k.yh().c(StoragePaths.CHANNEL, "", "");
        }

        i conversionDataListener =
                new i() {
                    @Override
                    public void e(Map<String, String> conversionData) {
                    }

                    @Override
                    public void d(Map<String, String> attributionData) {
                        // Logs each entry of the received map as one "name = value" line, while
                        // callback e ignores its map.
                        for (String attrName : attributionData.keySet()) {
                            Logger.d("AppsFlyer_4.8.11", "attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void aL(String errorMessage) {
                        Logger.d("AppsFlyer_4.8.11", "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void aM(String errorMessage) {
                        Logger.d("AppsFlyer_4.8.11", "error onAttributionFailure : " + errorMessage);
                    }
                };

        k.yh().aS(DeviceInfo.getDeviceId());
        k.yh().a(
                APPSFLYER_DEV_KEY,
                conversionDataListener, applicationContext
        );

        k.yh().c((Application) applicationContext);
    }
}
