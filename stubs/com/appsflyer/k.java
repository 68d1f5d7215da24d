// Stand-in for the AppsFlyer SDK (not served), under the names the caller uses: the SDK entry point.
// Plain: it keeps what it is given and sends nothing, so no conversion data ever arrives.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class k {
    private static final k INSTANCE = new k();

    private String customerUserId;
    private String devKey;
    private i listener;

    public static k yh() {
        return INSTANCE;
    }

    /** The pre-install attribution (media source, campaign, site id). */
    public void c(String mediaSource, String campaign, String siteId) {
    }

    public void aS(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public k a(String devKey, i conversionListener, Context context) {
        this.devKey = devKey;
        this.listener = conversionListener;
        return this;
    }

    /** Starts tracking the application. */
    public void c(Application application) {
    }
}
