/*
 * Displays one web page in an embedded WebView with a title bar, a loading spinner and a
 * tap-to-retry text, and turns downloads started by the page into a confirm dialog followed by a
 * DownloadManager request. Callers launch it through start, whose extras readArguments reads back
 * in setupContent before setupWebView configures the view and loads the URL. The WebViewClient
 * callbacks share the loadError flag and the three visibility setters to switch between page,
 * spinner and retry text, and reload resets that state. When exit confirmation is on, back and the
 * navigation button open a fragment dialog whose answer arrives in onFragmentResult.
 */
package com.draletro.beauty.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.common.io.SystemUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;
import com.draletro.beauty.uimodule.view.TitleBar;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.draletro.beauty.uimodule.widget.CustomToast;

public class WebViewActivity extends FuActivity {
    public static final String TAG = "WebViewActivity";
    public static final String EXTRA_TITLE = "param1";
    public static final String EXTRA_URL = "param2";
    public static final String EXTRA_CONFIRM_EXIT = "param3";

    public static final String EXTRA_DOWNLOAD_TYPE = "download_file_alert_title";

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Turns a byte count into whole megabytes in buildDownloadMessage; for example 3,145,728 bytes
     * gives 3.
     */
    public static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Packs title, URL and the exit-confirmation flag into extras and always tags the launch as
     * TYPE_VIDEO; a launch that omits that extra falls back to TYPE_DEFAULT in readArguments.
     */
    public static void start(Activity activity, String title, String url, boolean confirmExit) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);

        Bundle b = new Bundle();
        b.putString(EXTRA_TITLE, title);
        b.putString(EXTRA_URL, url);
        b.putBoolean(EXTRA_CONFIRM_EXIT, confirmExit);
        b.putInt(EXTRA_DOWNLOAD_TYPE, TYPE_VIDEO);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * Launches with exit confirmation switched on.
     */
    public static void startDefault(Activity activity, String title, String url) {
        start(activity, title, url, true);
    }

    protected WebView webView;
    private TextView reloadingText;
    private LinearLayout loadingContainer;
    protected TitleBar titleBar;

    private String title;
    private String url;

    /**
     * Chooses the download prompt wording; only TYPE_VIDEO replaces the guessed file name.
     */
    private int downloadType = TYPE_DEFAULT;

    private final int maxRetries = 100;
    /**
     * Set by the error callbacks only when the main URL fails, read by onPageFinished to decide
     * whether the retry text appears, and cleared by reload.
     */
    private boolean loadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setLightStatusBar(this, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void setupContent(FrameLayout content, Bundle savedInstanceState) {
        // Arguments must be read first because the title bar and WebView setup below use title,
        // url and confirmExit.
        readArguments();
        webView = (WebView) findViewById(R.id.wv_fu_container);
        reloadingText = (TextView) findViewById(R.id.tv_reloading);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_loading_container);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        // Matches onBackPressed: with confirmation on, the navigation button opens the exit dialog
        // instead of finishing.
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmExit) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        reloadingText.setOnClickListener(retryClickListener);

        setupWebView();
    }

    /**
     * Tracks whether the exit dialog is up, so that a second back press is passed on instead of
     * opening another dialog; cleared in onFragmentResult and onBackPressed.
     */
    private boolean exitDialogShown = false;
    private boolean confirmExit = true;

    private void showDialog() {
        // Hides the soft keyboard before the dialog opens; if the service is null this step is
        // skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        PromptBundleConfig config = new PromptBundleConfig();
        config.setContent(getString(R.string.session_banner_dialog_content));
        config.setPositive(getString(R.string.str_ok));
        config.setCancelText(getString(R.string.str_cancel));
        config.setNeedAnim(false);
        // The user's answer comes back through onFragmentResult under REQUEST_CODE_EXIT_DIALOG.
        startFragmentRequest(REQUEST_CODE_EXIT_DIALOG, config);
        exitDialogShown = true;
    }

    private void readArguments() {
        title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);
        confirmExit = getIntent().getBooleanExtra(EXTRA_CONFIRM_EXIT, true);

        downloadType = getIntent().getIntExtra(EXTRA_DOWNLOAD_TYPE, TYPE_DEFAULT);
        // Runs after url is read, because it rewrites that field.
        appendUid();
    }

    void setWebViewVisible(boolean visibility) {
        webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    void setLoadingVisible(boolean visibility) {
        loadingContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    void setReloadingVisible(boolean visibility) {
        reloadingText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // 开始加载
            setWebViewVisible(true);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // 加载结束
            super.onPageFinished(webView, url);
            // After a main-URL error the retry text is shown; in every case the spinner ends
            // hidden, since the last call runs whatever loadError holds.
            if (loadError) {
                setReloadingVisible(true);
            } else {
                setLoadingVisible(false);
            }
            setLoadingVisible(false);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // getUrl on the request is read only on Lollipop and later, and errors on other
            // resources such as images are ignored because only a match with the activity's url
            // field counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String targetUrl = webResourceRequest.getUrl().toString();
                if (targetUrl.equals(url)) {
                    loadError = true;
                    setReloadingVisible(true);
                    setLoadingVisible(false);
                    setWebViewVisible(false);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String targetUrl = webResourceRequest.getUrl().toString();
                if (targetUrl.equals(url)) {
                    // The flag is set at once, but the retry view appears 2000 ms later through
                    // the main-looper handler.
                    loadError = true;
                    // 延迟2秒显示错误
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setReloadingVisible(true);
                            setLoadingVisible(false);
                            setWebViewVisible(false);
                        }
                    }, 2000);

                }
            }
        }
    };

    /**
     * Main-looper handler that carries the delayed HTTP-error display; its pending work is removed
     * in onDestroy.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d(TAG, "TITLE=" + title);
            // The parameter shadows the field, so the outer title is read explicitly; the page's
            // own title fills the bar only when the intent's title is empty.
            if (StringUtils.isEmpty(WebViewActivity.this.title)) {
                titleBar.setTitle(title);
            }
        }
    };

    /**
     * Called from setupContent and again from reload; each call reattaches the clients and the
     * download listener and loads url again.
     */
    void setupWebView() {
        webView.setWebViewClient(webViewClient);

        // A fixed text zoom of 100 keeps page text from following the system font scale.
        webView.getSettings().setTextZoom(100);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
                showDownloadConfirm(url, contentDisposition, mimeType, contentLength);
            }
        });
        // Loading starts only after every setting and client is attached, so the first callbacks
        // reach this activity's handlers.
        webView.loadUrl(url);
    }

    private void showDownloadConfirm(final String url, final String contentDisposition, final String mimeType, long contentLength) {
        // The network type is read once and reused both for the prompt wording and for the network
        // limit in startDownload.
        final int type = SystemUtils.getNetworkType(AppCore.getInstance().getContext());
        String extractName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setContent(buildDownloadMessage(type, extractName, contentLength));

        cd.setOkText(getString(R.string.str_ok));
        cd.setCancelText(getString(R.string.str_cancel));
        cd.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startDownload(type, url, contentDisposition, mimeType);
                dialogInterface.dismiss();
            }
        });
        cd.setCanceledOnTouchOutside(true);
        // Declining the download finishes the activity, as accepting does through startDownload.
        cd.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // The dialog is not shown on an activity that is already finishing.
        if (!this.isFinishing()) {
            cd.show();
        }
    }

    /**
     * Builds the prompt from the network type: type 1 adds the size only when the length is
     * positive, for example 5,500,000 bytes gives 5500000 / 1048576 = 5 by integer division and so
     * "(5MB)?", while a length of 0 or -1 adds just "?"; type 2 and all other values share one
     * short question.
     */
    private String buildDownloadMessage(int type, String extractName, long fileSize) {
        String downloadMessage;
        // TYPE_VIDEO launches replace the guessed file name with a fixed label.
        if (downloadType == TYPE_VIDEO) {
            extractName = "能赚钱的火山小视频";
        }
        switch (type) {
            case 1:
                downloadMessage = "当前处于移动网络，是否下载" + extractName;
                if (fileSize > 0) {
                    downloadMessage = downloadMessage + "(" + (int) ((fileSize / BYTES_PER_MB)) + "MB)?";
                } else {
                    downloadMessage += "?";
                }
                break;
            case 2:
                downloadMessage = "是否下载" + extractName + "?";
                break;
            default:
                downloadMessage = "是否下载" + extractName + "?";
                break;
        }
        return downloadMessage;
    }

    /**
     * type is the network type passed from showDownloadConfirm; a value equal to TYPE_VIDEO allows
     * mobile and Wi-Fi, and any other value limits the download to Wi-Fi.
     */
    private void startDownload(int type, String url, String contentDisposition, String mimeType) {

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request dmRequest = new DownloadManager.Request(downloadUri);
        if (TYPE_VIDEO == type) {
            dmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        } else {
            dmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name is guessed again from the same inputs, so it matches the prompt unless a
        // TYPE_VIDEO launch showed the fixed label.
        String extractName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        dmRequest.setTitle("下载" + extractName);
        dmRequest.setMimeType(mimeType);
        // Saves into a fixed subfolder of the public Downloads directory under the guessed file
        // name.
        dmRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "FaceU/" + extractName);
        DownloadManager dmManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (dmManager != null) {
            dmManager.enqueue(dmRequest);
        } else {
            CustomToast.makeText(AppCore.getInstance().getContext(), "获取下载服务失败", Toast.LENGTH_SHORT).show();
        }
        // The activity finishes whether or not the request was enqueued.
        finish();
    }

    /**
     * Hides the retry text, shows the spinner and loads again through setupWebView; loadError is
     * set back to false after that call.
     */
    void reload() {
        setReloadingVisible(false);
        setLoadingVisible(true);
        setupWebView();
        loadError = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable, including the delayed error display, so it does not run
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        Logger.d(TAG, "onDestroy");
    }


    public static final int REQUEST_CODE_EXIT_DIALOG = 1001;

    /**
     * For the exit dialog request, clears exitDialogShown and finishes only on RESULT_OK, while
     * other results leave the page open; every result still reaches the superclass.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle requestBundle, Bundle responseBundle) {
        if (REQUEST_CODE_EXIT_DIALOG == requestCode) {
            exitDialogShown = false;
            if (Activity.RESULT_OK == resultCode) {
                finish();
            }
        }
        super.onFragmentResult(requestCode, resultCode, requestBundle, responseBundle);
    }

    /**
     * With confirmation off, back is handled as usual; otherwise the first press opens the dialog,
     * and a press while the dialog is marked shown goes to the superclass and clears the flag.
     */
    @Override
    public void onBackPressed() {
        if (!confirmExit) {
            super.onBackPressed();
            return;
        }
        if (!exitDialogShown) {
            showDialog();
        } else {
            super.onBackPressed();
            exitDialogShown = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }

    private void appendUid() {
        if (!StringUtils.isEmpty(url)) {
            int pos = url.indexOf("__UID__");
            if (pos > 0) {
                String uid = DeviceInfo.getUid();
                if (!StringUtils.isEmpty(uid)) {
                    url = url.replace("__UID__", MiscUtil.md5(uid));
                }
                Logger.d(TAG, "final mTargetUrl = " + url);
            }
        }
    }
}
