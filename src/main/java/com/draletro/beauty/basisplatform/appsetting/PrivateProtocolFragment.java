/*
 * Shows a fixed web page in a WebView beneath a title bar, with a loading view and an error view,
 * and closes on the title bar's navigation button or the back key. The WebViewClient switches
 * between these views as the page loads. hasError records a load error so onPageFinished keeps the
 * error view visible, and retry clears the flag and reloads. Main-frame HTTP errors show the error
 * view after a delay, posted on a main-looper handler whose callbacks are dropped in
 * onDestroyView.
 */
package com.draletro.beauty.basisplatform.appsetting;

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

import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.view.TitleBar;

public class PrivateProtocolFragment extends BaseFragment {

    WebView webView;
    View loadingView;
    View errorView;

    static final String PRIVATE_URL = "http://site.example/private.html";

    /**
     * Percentage passed to setTextZoom in loadPage; 100 means page text is not scaled.
     */
    final int defaultTextZoom = 100;

    /**
     * Set by either error callback and read in onPageFinished; only retry resets it to false.
     */
    boolean hasError = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_private_protocol;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Views must be bound before loadPage and the error listener below, because both use the
        // bound fields.
        bindViews(rootView);
        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadPage();
        errorView.setOnClickListener(retryClickListener);
    }

    /**
     * Leaves the initial state with only the WebView visible; loading and error stay hidden until
     * a load fails or retry runs.
     */
    void bindViews(View root) {
        webView = root.findViewById(R.id.wv_private_protocol);
        loadingView = root.findViewById(R.id.gv_pay_loading);
        errorView = root.findViewById(R.id.txt_pay_help_load_error);

        setLoadingVisible(false);
        setErrorVisible(false);
        setWebViewVisible(true);
    }

    void setWebViewVisible(boolean visible) {
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setErrorVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called once from initView. retry reloads the URL only and does not reinstall the client or
     * the text zoom.
     */
    void loadPage() {
        removeJsInterface();
        webView.loadUrl(PRIVATE_URL);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setTextZoom(defaultTextZoom);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.setFocusableInTouchMode(true);
            webView.requestFocus();
            // The WebView takes focus so it receives key events. Back on key release sets result 0
            // and closes; every other key returns false so the WebView handles it. Each resume
            // replaces the listener.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        setResult(0);
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows the loading view instead of the error view before reloading, so the user sees progress
     * while the page loads again.
     */
    void retry() {
        setErrorVisible(false);
        setLoadingVisible(true);
        webView.loadUrl(PRIVATE_URL);
        hasError = false;
    }

    void removeJsInterface() {
        // removeJavascriptInterface exists only from API level 11, hence the version check around
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Bound to the main looper so the delayed error runnable can change views directly; clearing
     * it in onDestroyView keeps that runnable from running after the views are gone.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setWebViewVisible(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // With an earlier error the error view stays up; in every case the loading view ends
            // hidden.
            if (hasError) {
                setErrorVisible(true);
            } else {
                setLoadingVisible(false);
            }
            setLoadingVisible(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hasError = true;
            // Shows the error view at once and hides both the loading view and the WebView.
            setErrorVisible(true);

            setLoadingVisible(false);
            setWebViewVisible(false);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Errors for sub-resources such as images are ignored; a null request is treated as a
            // main-frame failure.
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            // Set immediately, so a page finish that arrives before the 2000 ms runnable already
            // shows the error view.
            hasError = true;
            // show the error view after a short delay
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
}
