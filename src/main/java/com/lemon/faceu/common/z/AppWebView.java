package com.lemon.faceu.common.z;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view for its H5 pages: JavaScript (the pages talk to the app through a JS bridge)
 * and DOM storage are on.
 */
public class AppWebView extends WebView {

    public AppWebView(Context context) {
        // Delegating here means both constructors apply the same settings.
        this(context, null);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
