/*
 * Shows a fixed privacy page in a WebView, with a loading view and a tap-to-retry error view whose
 * visibility the WebViewClient callbacks switch. initView finds the views, wires the title bar's
 * back button, starts the load and attaches the retry click. loadFailed is set by the error
 * callbacks and cleared by retryLoad, and onPageFinished reads it to decide whether the error view
 * appears. A main-frame HTTP error shows the error view after a delay posted on mHandler, whose
 * pending posts onDestroyView removes.
 */
package com.draletro.beauty.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.view.TitleBar;

public class PrivacyProtocolFragment extends BaseFragment {

    static final String  PRIVACY_URL  = "http://app.example/private.html";

    WebView              webView;
    View                 loadingView;
    View                 errorView;

    /**
     * Text zoom is a percentage; 100 keeps page text at its normal size.
     */
    final int            defaultTextZoom    = 100;
    /**
     * Stays true from any error until the next retry, and is read when the page finishes.
     */
    boolean              loadFailed         = false;

    /**
     * Used only for the delayed error display.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        initViews(view);

        ((TitleBar) view.findViewById(R.id.title_bar)).setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        loadPrivacyPage();

        errorView.setOnClickListener(retryClickListener);
    }

    void initViews(View view) {
        webView = view.findViewById(R.id.wv_private_protocol);
        loadingView = view.findViewById(R.id.gv_pay_loading);
        errorView = view.findViewById(R.id.txt_pay_help_load_error);

        // Initial state: the page is visible and both loading and error views are hidden; the
        // loading view only appears on retry.
        setLoadingVisible(false);
        setErrorVisible(false);
        setWebViewVisible(true);
    }

    void setWebViewVisible(boolean isVisible) {
        webView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void setLoadingVisible(boolean isVisible) {
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void setErrorVisible(boolean isVisible) {
        errorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void loadPrivacyPage() {
        // Removes a JavaScript interface by name before loading; the SDK check skips the call
        // below API 11, where the method does not exist.
        removeJsBridge();
        webView.loadUrl(PRIVACY_URL);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setTextZoom(defaultTextZoom);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( webView != null ) {
            // Focusing the WebView in touch mode lets it receive the key events that the listener
            // below handles.
            webView.setFocusableInTouchMode(true);
            webView.requestFocus();
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back is consumed. It sets the result and finishes,
                    // and the key-down still passes through.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retryLoad();
        }
    };

    WebViewClient        webViewClient      = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Brings the WebView back after an error hid it, so a retry can show the page again.
            setWebViewVisible(true);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error view appears if any error arrived during this load; the loading view is
            // hidden in every case.
            if ( loadFailed ) {
                setErrorVisible(true);
            } else {
                setLoadingVisible(false);
            }

            setLoadingVisible(false);


        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This callback has no main-frame check, so any error passed to it marks the load
            // failed and hides the page at once.
            loadFailed = true;

            setErrorVisible(true);
            setLoadingVisible(false);
            setWebViewVisible(false);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors on subresources are ignored, and a null request is treated as the main
            // frame.
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            loadFailed = true;

            // The error view replaces the page 2000ms later, though onPageFinished may show it
            // sooner because loadFailed is already set.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setErrorVisible(true);
                    setLoadingVisible(false);
                    setWebViewVisible(false);
                }
            }, 2000);
        }
    };

    void retryLoad() {
        setErrorVisible(false);
        setLoadingVisible(true);
        webView.loadUrl(PRIVACY_URL);
        // Cleared after the new load is issued; any error reported for that load sets it again.
        loadFailed = false;
    }


    void removeJsBridge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending delayed error display so it cannot touch views after they are
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_private_protocol;
    }
}
