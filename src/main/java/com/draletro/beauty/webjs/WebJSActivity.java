/*
 * Hosts a web page in an X5 WebView and lets the app's own pages call native actions through a
 * JavaScript bridge. onCreate copies the page URL from the launching intent into one extra;
 * setupContent builds the views and loadTargetPage reads that extra, starting the X5 core once per
 * process before initWebView creates and loads the WebView. Calls from the page are posted to the
 * main thread, turned into WebJsTask objects that share currentTask and taskList, and answered
 * through buildJsInvoke. A bottom photo-source menu and a share panel slide in over a dimmed
 * backdrop, and the photo menu answers the page's file-chooser callbacks with a camera or gallery
 * result.
 */
package com.draletro.beauty.webjs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.FileUriUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.z.AppWebView;
import com.lemon.faceu.common.z.ResultCallback;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.router.RouteRequest;
import com.draletro.beauty.router.Router;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.task.ClientShareManager;
import com.draletro.beauty.webjs.task.ClientShareTask;
import com.draletro.beauty.webjs.task.FeedBackTask;
import com.draletro.beauty.webjs.task.GetNetworkTask;
import com.draletro.beauty.webjs.task.SavePicTask;
import com.draletro.beauty.webjs.task.SetPageTitleTask;
import com.draletro.beauty.webjs.task.ShareTask;
import com.draletro.beauty.webjs.task.WebJsTask;
import com.draletro.beauty.webjs.widget.MenuChooseLayout;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJSActivity extends FuActivity implements View.OnClickListener {
    private static final String TAG = "WebJSActivity";

    /**
     * Tokens that replaceUrlPlaceholders swaps for device values in app-page URLs before loading.
     */
    private static final String UID_PLACEHOLDER = "__UID__";
    private static final String DID_PLACEHOLDER = "__DID__";
    private static final String REGION_PLACEHOLDER = "__REGION__";
    private static final String LAN_PLACEHOLDER = "__LAN__";
    private static final String TRUE = "true";
    // The host of the app's own pages; only they get the JS bridge and the device placeholders.
    private static final String APP_PAGE_HOST = "res.example";

    /**
     * Static, so it is shared by every instance: once one activity has started the X5 core, later
     * ones call initWebView directly.
     */
    private static boolean x5Initialized;

    /**
     * Measured height of the share panel, captured by shareLayoutListener and used as the slide
     * distance in animateSlide.
     */
    private int shareItemsHeight;

    private ProgressBar loadingBar;
    private TextView reloadText;
    private TextView backText;
    private TextView closeText;
    private TextView titleText;
    //Web Share按钮
    private TextView shareText;
    private AppWebView webView;

    /**
     * Absolute path of the file handed to the camera, set by createImageFile and read back in
     * onActivityResult because the camera result carries no URI of its own.
     */
    private String lastPhotoPath;
    /**
     * URL to load; after replaceUrlPlaceholders it is also the value the error callbacks compare
     * against, so only failures of the main page count.
     */
    private String targetUrl;
    /**
     * Measured height of the photo-source menu, captured once by menuLayoutListener.
     */
    private int menuHeight;

    private MenuChooseLayout menuLayout;
    private ShareItemsLayout shareItemsLayout;
    private View bgFadeView;
    private FrameLayout webViewContainer;

    /**
     * At most one chooser request is pending: fileCallback for the single-URI openFileChooser
     * path, fileCallbackArray for onShowFileChooser.
     */
    private ValueCallback<Uri> fileCallback = null;
    private ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Every started task, kept so onDestroy can cancel them; tasks remove themselves through
     * taskListener.onTaskDone.
     */
    private Vector<WebJsTask> taskList = new Vector<>();
    /**
     * The most recent task, used to drop duplicate requests and to cancel a share of type 2 when
     * its panel is hidden.
     */
    private WebJsTask currentTask;

    /**
     * True while a slide animation runs; bgFadeClickListener ignores taps until onAnimationEnd
     * clears it.
     */
    private boolean animating = false;
    /**
     * Set when the main URL fails, so onPageFinished, which still fires after an error, keeps the
     * reload view shown instead of the blank page.
     */
    private boolean loadFailed = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Object registered with the WebView as LMApiCoreAndroid, so page script can call its
     * JavascriptInterface methods.
     */
    private ResultCallback jsBridge = new ResultCallback() {
        @Override
        public void onResult(String result) {
            Logger.i(TAG, "onJsFunctionCalled():" + result);
        }

        @JavascriptInterface
        public void invokeClientMethod(final String extra, final String keyCode, final String data, final String callbackId) {
            Logger.printf(TAG, "invokeClientMethod keyCode = %s", keyCode);
            // Both values are needed later: keyCode selects the action and data is parsed by every
            // handler.
            if (keyCode == null || data == null) {
                Logger.e(TAG, "invokeClientMethod error keyCode == null || data == null");
                return;
            }
            // The work is posted to the main looper because the tasks and handlers change views
            // and the WebView.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // keyCode is first mapped to a number and the number then picks the action; an
                    // unknown code stays -1, matches no case below, leaves task null and is
                    // ignored.
                    int keyType = -1;
                    switch (keyCode) {
                        case "share":
                            keyType = 0;
                            break;
                        case "save":
                            keyType = 1;
                            break;
                        case "jumpToDeepLink":
                            keyType = 2;
                            break;
                        case "deepLink":
                            keyType = 3;
                            break;
                        case "getInfo":
                            keyType = 4;
                            break;
                        case "reportLog":
                            keyType = 5;
                            break;
                        case "setPageTitle":
                            keyType = 6;
                            break;
                        case "closeWebView":
                            keyType = 7;
                            break;
                        case "toggleMenuShare":
                            keyType = 8;
                            break;
                        case "menuShare":
                            keyType = 9;
                            break;
                        case "getNetwork":
                            keyType = 10;
                            break;
                    }
                    WebJsTask task = null;
                    // "reportLog" maps to 5, which has no case here, so it also ends with a null
                    // task and does nothing.
                    switch (keyType) {
                        case 0:
                            task = new ShareTask(WebJSActivity.this, shareItemsLayout, taskListener);
                            break;
                        case 1:
                            task = new SavePicTask(WebJSActivity.this, taskListener);
                            break;
                        case 2:
                        // Both deep-link codes read a "deepLink" field from data and navigate
                        // through the router; no task is tracked for them.
                        case 3:
                            handleDeepLink(data);
                            return;
                        case 4:
                            task = new FeedBackTask(WebJSActivity.this, taskListener, callbackId);
                            break;
                        case 6:
                            task = new SetPageTitleTask(WebJSActivity.this, taskListener, titleText,
                                    callbackId);
                            break;
                        case 7:
                            finish();
                            return;
                        // Shows or hides the title-bar share button from the page's "isShow"
                        // value.
                        case 8:
                            handleShareToggle(data);
                            return;
                        case 9:
                            // The share data is handed to the shared ClientShareManager; it is
                            // used later when the share button starts a ClientShareTask.
                            ClientShareManager.getInstance().parseShareData(data, callbackId);
                            return;
                        case 10:
                            task = new GetNetworkTask(WebJSActivity.this, taskListener, callbackId);
                    }
                    if (task == null) {
                        return;
                    }
                    task.loadParams(data);
                    // A task matching the one already running per isSameTask is dropped, so a
                    // repeated call does not start a second copy.
                    if (isTaskRunning(task)) {
                        return;
                    }
                    // The new task becomes current and is recorded in taskList before execute, so
                    // a task that finishes during execute can still be removed by onTaskDone.
                    currentTask = task;
                    addTask(currentTask);
                    currentTask.execute();
                }
            });
        }
    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Logger.d(TAG, "onPageStarted");
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.printf(TAG, "onPageFinished url = %s", url);
            // loadFailed is set by the error callbacks, which fire before this for a failed main
            // load, so a failed page stays hidden behind the reload view.
            if (WebJSActivity.this.loadFailed) {
                WebJSActivity.this.showLoadError(true);
            } else {
                WebJSActivity.this.showLoadError(false);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // The request URL is compared with targetUrl so that failing images or scripts do not
            // hide a page whose main document loaded.
            if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                String webString = webResourceRequest.getUrl().toString();
                if (webString.equals(WebJSActivity.this.targetUrl)) {
                    WebJSActivity.this.loadFailed = true;
                    WebJSActivity.this.showLoadError(true);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                String webString = request.getUrl().toString();
                if (webString.equals(WebJSActivity.this.targetUrl)) {
                    WebJSActivity.this.loadFailed = true;
                    WebJSActivity.this.showLoadError(true);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web and secure-socket URLs are loaded in this same view; any other scheme returns
            // true, so the WebView does not load it.
            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("wss://")) {
                view.loadUrl(url);
                return false;
            }
            return true;
        }
    };

    private WebJsTask.Callback taskListener = new WebJsTask.Callback() {
        @Override
        public void onTaskDone(boolean success, WebJsTask task) {
            removeTask(task);
            if (task.isSameTask(currentTask)) {
                currentTask = null;
            }
        }

        @Override
        public void dispatch(String keyCode, JSONObject data, String objectId) {
            // Three codes map to different numbers but all reach the same case, which sends the
            // result back to the page.
            int keyType = -1;
            switch (keyCode) {
                case "getInfo":
                    keyType = 2;
                    break;
                case "setPageTitle":
                    keyType = 0;
                    break;
                case "getNetwork":
                    keyType = 1;
                    break;
            }
            switch (keyType) {
                case 2:
                case 0:
                case 1:
                    // The call is delivered by loading a javascript: URL; for objectId "cb1" and
                    // data {"ok":1} the page runs LMApiCore.invokeWebMethod(cb1,{"ok":1}).
                    WebJSActivity.this.webView.loadUrl(WebJSActivity.this.buildJsInvoke(objectId, data.toString()));
            }
        }
    };

    private MenuChooseLayout.MenuChooseListener menuListener = new MenuChooseLayout.MenuChooseListener() {
        @Override
        public void onCancel() {
            // Cancelling the menu also answers the pending chooser with null so the page's file
            // input is released.
            WebJSActivity.this.setMenuShown(false);
            WebJSActivity.this.clearFileCallbacks();
        }

        @Override
        public void onAlbumChoose() {
            // The menu is hidden after the picker intent is started; the chooser callback stays
            // pending until onActivityResult.
            WebJSActivity.this.openGallery();
            WebJSActivity.this.setMenuShown(false);
        }

        @Override
        public void onPhotoTake() {
            WebJSActivity.this.openCamera();
            WebJSActivity.this.setMenuShown(false);
        }
    };

    private View.OnClickListener bgFadeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps during a slide are ignored so a half-run animation is not reversed with the
            // animating flag out of step.
            if (WebJSActivity.this.animating) {
                return;
            }
            // The menu is checked first; only when it is hidden does a tap close the share panel.
            if (WebJSActivity.this.isMenuShowing()) {
                WebJSActivity.this.setMenuShown(false);
                WebJSActivity.this.clearFileCallbacks();
            } else if (WebJSActivity.this.isShareItemsShowing()) {
                WebJSActivity.this.setShareItemsShown(false);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener menuLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Height stays 0 until the first layout pass; the first positive value is kept as the
            // slide distance.
            if (WebJSActivity.this.menuLayout.getHeight() > 0) {
                WebJSActivity.this.menuHeight = WebJSActivity.this.menuLayout.getHeight();
                // removeOnGlobalLayoutListener needs API 16; on older devices the listener stays
                // and keeps updating menuHeight on later layouts.
                if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                    WebJSActivity.this.menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener shareLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (WebJSActivity.this.shareItemsLayout.getHeight() > 0) {
                WebJSActivity.this.shareItemsHeight = WebJSActivity.this.shareItemsLayout.getHeight();
                if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                    WebJSActivity.this.shareItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Downloads are not handled in the page: the URL is sent to an ACTION_VIEW intent so
            // another app can open it.
            if (StringUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Two launch forms are accepted: a routed URI whose host is "web" with a "url" query
        // parameter, or a plain "url" string extra; both end in the "web_js_activity_arg_page_url"
        // extra that loadTargetPage reads.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Uri uri = (Uri) intent.getParcelableExtra("uri_cmd_full");
            if (uri != null && "web".equals(uri.getHost())) {
                String url = uri.getQueryParameter("url");
                // The query value "config" means the URL is taken from the config store instead of
                // the link.
                if ("config".equals(url)) {
                    url = AppCore.getInstance().getConfigStore().getString(20195, "");
                }
                // With no URL the activity finishes; super.onCreate below still runs, and
                // loadTargetPage finishes again on the empty extra.
                if (StringUtils.isEmpty(url)) {
                    finish();
                } else {
                    intent.putExtra("web_js_activity_arg_page_url", url);
                }
            } else if (intent.hasExtra("url")) {
                String url = intent.getStringExtra("url");
                if (StringUtils.isEmpty(url)) {
                    finish();
                } else {
                    Logger.i(TAG, "linkUrl:" + url);
                    intent.putExtra("web_js_activity_arg_page_url", url);
                }
            }
        }
        // The window pixel format is set before super.onCreate, so it is in place when the content
        // is built.
        getWindow().setFormat(-3);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupContent(FrameLayout container, Bundle savedInstanceState) {
        // Order matters: listeners need the views from initViews, and loading the page needs the
        // container and title views.
        initViews();
        bindListeners();
        loadTargetPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Beyond the superclass call nothing here reads the new intent, so the current page is
        // kept.
        super.onNewIntent(intent);
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_web_back);
        closeText = (TextView) findViewById(R.id.tv_web_close);
        titleText = (TextView) findViewById(R.id.tv_web_title);
        shareText = (TextView) findViewById(R.id.tv_web_share);
        // The close button starts hidden; onProgressChanged shows it once the WebView has history.
        closeText.setVisibility(View.GONE);
        menuLayout = (MenuChooseLayout) findViewById(R.id.menu_choose_container);
        bgFadeView = findViewById(R.id.bg_fade_view);
        loadingBar = (ProgressBar) findViewById(R.id.loading_view);
        reloadText = (TextView) findViewById(R.id.tv_reloading);
        webViewContainer = (FrameLayout) findViewById(R.id.js_webview_container);
        shareItemsLayout = (ShareItemsLayout) findViewById(R.id.share_items_container);
        // Reload clears loadFailed before the new load, so a successful retry shows the page in
        // onPageFinished.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebJSActivity.this.webView != null) {
                    WebJSActivity.this.webView.reload();
                    WebJSActivity.this.loadFailed = false;
                    WebJSActivity.this.showLoadError(false);
                }
            }
        });
        initShareText();
    }

    /**
     * 初始化shareText
     */
    private void initShareText() {
        // The share button starts hidden and is shown only when the page asks through
        // "toggleMenuShare".
        shareText.setVisibility(View.GONE);
        shareText.setTextColor(Color.BLACK);
        shareText.setOnClickListener(this);
    }

    private void setShareVisible(boolean visible) {
        shareText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        menuLayout.setListener(menuListener);
        bgFadeView.setOnClickListener(bgFadeClickListener);
        // Both panels are measured by layout listeners because their heights are unknown until
        // laid out, and animateSlide needs them.
        menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(menuLayoutListener);
        shareItemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(shareLayoutListener);
        backText.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    private void loadTargetPage() {
        // An empty URL finishes the activity before any WebView or X5 work starts.
        targetUrl = getIntent().getStringExtra("web_js_activity_arg_page_url");
        if (StringUtils.isEmpty(targetUrl)) {
            finish();
            return;
        }
        // The first activity in a process waits for X5 start-up; later ones create the WebView at
        // once.
        if (!x5Initialized) {
            initX5Environment();
        } else {
            initWebView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_web_back:
                this.goBackOrFinish();
                return;
            case R.id.tv_web_close:
                this.finish();
                return;
            // The share button runs a ClientShareTask with the page tag stored by the "menuShare"
            // call.
            case R.id.tv_web_share:
                startShareTask();
                return;
            default:
                return;
        }
    }

    private void goBackOrFinish() {
        // Back moves through the page history first and leaves the activity only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Storing the callback and then sliding in the photo-source menu; the choice made there
     * decides how the callback is answered.
     */
    private void setFileCallback(ValueCallback<Uri> fileCallback) {
        this.fileCallback = fileCallback;
        this.setMenuShown(true);
    }

    private void setFileCallbacks(ValueCallback<Uri[]> valueCallbacks) {
        fileCallbackArray = valueCallbacks;
        this.setMenuShown(true);
    }

    /**
     * 解析data中的deepLink并跳转
     */
    private boolean handleDeepLink(String data) {
        // Parse errors are only printed; the call then does nothing and returns false.
        try {
            JSONObject obj = new JSONObject(data);
            String uriStr = obj.optString("deepLink");
            if (uriStr == null) {
                return true;
            } else {
                Uri uri = Uri.parse(uriStr);
                // The router may return no request for an unknown URI, in which case nothing
                // happens.
                RouteRequest request = Router.Companion.getRouter().createRequest(uri);
                if (request != null) {
                    request.navigate(null, null, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isTaskRunning(WebJsTask task) {
        // A task counts as running only when it matches currentTask, so tasks that are still in
        // taskList but no longer current do not block a new one.
        return currentTask != null && currentTask.isSameTask(task);
    }

    private void addTask(WebJsTask task) {
        // taskList is a Vector, so adding and removing from the bridge and task callbacks is
        // synchronized.
        taskList.add(task);
    }

    private void removeTask(WebJsTask task) {
        taskList.remove(task);
    }

    public String buildJsInvoke(String objcId, String param) {
        // Both arguments are inserted as-is, so objcId must already be a valid JavaScript
        // expression and param valid JSON text.
        String functionCall = String.format("javascript:LMApiCore.invokeWebMethod(%s,%s)", objcId, param);
        Logger.printf(TAG, functionCall + ",argument = %s", param);
        return functionCall;
    }

    private boolean isMenuShowing() {
        // Visibility is the open state: animateSlide makes a panel VISIBLE when it starts showing
        // and GONE when hiding ends.
        return this.menuLayout != null && this.menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isShareItemsShowing() {
        return this.shareItemsLayout != null && this.shareItemsLayout.getVisibility() == View.VISIBLE;
    }

    private void setMenuShown(boolean shown) {
        this.animateSlide(shown, menuHeight, menuLayout);
    }

    public void setShareItemsShown(boolean shown) {
        this.animateSlide(shown, shareItemsHeight, shareItemsLayout);
        // Hiding the share panel cancels a current task of type 2 and drops it, since the panel
        // that task is driving is going away.
        if (!shown && currentTask != null && currentTask.getType() == 2) {
            currentTask.cancel();
            removeTask(currentTask);
            currentTask = null;
        }
    }

    private void animateSlide(final boolean show, final int size, final View target) {
        // The animated value runs from 0 to size over 200 ms and drives both the panel margin and
        // the backdrop alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(0, size);
        animator.setTarget(target);
        this.animating = true;
        // The panel and backdrop are made visible before the animation so the first frame is drawn
        // at full offset.
        if (show) {
            target.setVisibility(View.VISIBLE);
            this.bgFadeView.setVisibility(View.VISIBLE);
            this.bgFadeView.setAlpha(0.0F);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (show) {
                    RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                    // Showing moves bottomMargin from -size to 0 and alpha from 0 to 0.5; with
                    // size 400 and value 100 the margin is -300 and alpha is 100/800 = 0.125.
                    marginParams.bottomMargin = ((int) ((float) animation.getAnimatedValue() - size));
                    target.setLayoutParams(marginParams);
                    bgFadeView.setAlpha((float) animation.getAnimatedValue() / (size << 1));
                } else {
                    RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                    // Hiding reverses it: the margin goes from 0 to -size and alpha from 0.5 to 0.
                    marginParams.bottomMargin = (-(int) (float) animation.getAnimatedValue());
                    target.setLayoutParams(marginParams);
                    bgFadeView.setAlpha((size - (float) animation.getAnimatedValue()) / (size << 1));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the activity is finishing the end handler leaves the views and the
                // animating flag untouched.
                if (WebJSActivity.this.isFinishing()) {
                    return;
                }
                WebJSActivity.this.animating = false;
                if (show) {
                    // The final values are set again in case the last update frame stopped short
                    // of the end value.
                    RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
                    marginParams.bottomMargin = 0;
                    target.setLayoutParams(marginParams);
                    bgFadeView.setAlpha(0.5F);
                } else {
                    target.setVisibility(View.GONE);
                    bgFadeView.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(200L).start();
    }

    private void clearFileCallbacks() {
        // The array callback is checked first, and only one pending callback is answered per call;
        // null tells the page that no file was picked.
        if (fileCallbackArray != null) {
            fileCallbackArray.onReceiveValue(null);
            fileCallbackArray = null;
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    void showLoadError(boolean loadFailError) {
        // The reload prompt and the WebView are shown in turn, never both; webView must already
        // exist when this is called.
        this.reloadText.setVisibility(loadFailError ? View.VISIBLE : View.GONE);
        this.webView.setVisibility(loadFailError ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel before it touches page history, menu first, as the backdrop
        // tap does.
        if (isMenuShowing()) {
            this.setMenuShown(false);
            this.clearFileCallbacks();
        } else if (isShareItemsShowing()) {
            this.setShareItemsShown(false);
        } else {
            this.goBackOrFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every outstanding task is cancelled before the WebView is destroyed so none of them
        // calls into it later.
        for (WebJsTask task : taskList) {
            task.cancel();
        }
        taskList.clear();
        if (webView != null) {
            webView.destroy();
        }
    }

    private void openCamera() {
        Intent pictureCapture = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera is started only when some activity can handle the capture intent; otherwise
        // nothing happens and the menu just closes.
        if (pictureCapture.resolveActivity(this.getPackageManager()) != null) {
            Uri photoFileUri = null;
            try {
                File photoFile = this.createImageFile();
                photoFileUri = FileUriUtil.getUriForFile(photoFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // EXTRA_OUTPUT makes the camera write into the file from createImageFile, whose path
            // is kept in lastPhotoPath.
            pictureCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
            startActivityForResult(pictureCapture, 12);
        }
    }

    private void openGallery() {
        Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
        galleryIntent.setType("image/*");
        // The chooser lets the user pick any app that returns an image; request code 11 marks a
        // gallery result and 12 a camera result.
        this.startActivityForResult(Intent.createChooser(galleryIntent, null), 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 || requestCode == 11) {
            // Any result other than RESULT_OK (-1) cancels the pending chooser callback.
            if (resultCode != -1) {
                clearFileCallbacks();
            } else {
                // Results with no pending callback, such as after clearFileCallbacks, are ignored.
                if (fileCallback == null && fileCallbackArray == null) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                if (fileCallbackArray != null) {
                    handleFileResult(requestCode, data);
                } else if (fileCallback != null) {
                    // For the camera the photo is read from lastPhotoPath, because the intent data
                    // does not carry the written file.
                    if (requestCode == 12) {
                        uri = FileUriUtil.getUriForFile(new File(lastPhotoPath));
                    }
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
            }
        }
    }

    private void handleFileResult(int requestCode, Intent data) {
        if (this.fileCallbackArray == null) {
            return;
        }
        Uri uri = null;
        // Same choice as the single-callback path: camera results use the saved file, gallery
        // results use the returned data URI.
        if (requestCode == 12) {
            uri = FileUriUtil.getUriForFile(new File(lastPhotoPath));
        } else if (requestCode == 11) {
            uri = data.getData();
        }
        // The page gets one URI in a one-element array; the callback is cleared so it is answered
        // only once.
        this.fileCallbackArray.onReceiveValue(new Uri[]{uri});
        this.fileCallbackArray = null;
    }

    private File createImageFile() throws IOException {
        File photoDir = new File(StoragePaths.PHOTO_DIR);
        // A missing photo directory is created; if that fails the method returns null and
        // lastPhotoPath keeps its previous value.
        if (!photoDir.exists() && !photoDir.mkdirs()) {
            Logger.e(TAG, "mkdirs error");
            return null;
        } else {
            // The current time in milliseconds names the file, for example 1700000000000.jpg
            // inside PHOTO_DIR.
            String photoPath = StoragePaths.PHOTO_DIR + "/" + System.currentTimeMillis() + ".jpg";
            File photo = new File(photoPath);
            lastPhotoPath = photo.getAbsolutePath();
            return photo;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_js_layout;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private void replaceUrlPlaceholders() {
        if (StringUtils.isEmpty(targetUrl)) {
            return;
        }

        // Each token is replaced everywhere it occurs; a missing value is written as the text
        // "null" so the page still gets a parameter.
        if (targetUrl.indexOf(UID_PLACEHOLDER) > 0) {
            String uid = DeviceInfo.getUid();
            if (!StringUtils.isEmpty(uid)) {
                // The uid is sent only as its MD5 hash, while the other values are inserted
                // unchanged.
                targetUrl = targetUrl.replace(UID_PLACEHOLDER, MiscUtil.md5(uid));
            } else {
                targetUrl = targetUrl.replace(UID_PLACEHOLDER, "null");
            }
        }

        if (targetUrl.indexOf(DID_PLACEHOLDER) > 0) {
            String did = AppCore.getInstance().getDeviceId();
            if (!StringUtils.isEmpty(did)) {
                targetUrl = targetUrl.replace(DID_PLACEHOLDER, did);
            } else {
                targetUrl = targetUrl.replace(DID_PLACEHOLDER, "null");
            }
        }

        if (targetUrl.indexOf(REGION_PLACEHOLDER) > 0) {
            String regionName = DeviceInfo.getRegion();
            if (!StringUtils.isEmpty(regionName)) {
                targetUrl = targetUrl.replace(REGION_PLACEHOLDER, regionName);
            } else {
                targetUrl = targetUrl.replace(REGION_PLACEHOLDER, "null");
            }
        }

        // A missing language falls back to "zh"; with language "en", a URL ending "lan=__LAN__"
        // becomes "lan=en".
        if (targetUrl.indexOf(LAN_PLACEHOLDER) > 0) {
            String lang = DeviceInfo.getLanguage(WebJSActivity.this);
            if (!StringUtils.isEmpty(lang)) {
                targetUrl = targetUrl.replace(LAN_PLACEHOLDER, lang);
            } else {
                targetUrl = targetUrl.replace(LAN_PLACEHOLDER, "zh");
            }
        }

        Logger.d(TAG, "final mTargetUrl = " + targetUrl);
    }

    private void initX5Environment() {
        // A 2 s fallback creates the WebView if the X5 start-up callback has not arrived;
        // whichever comes first sets x5Initialized and the other sees it and does nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!x5Initialized) {
                    x5Initialized = true;
                    initWebView();
                }
            }
        }, 2000);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        // The callback holds the activity weakly so a slow X5 start-up does not keep a closed
        // activity alive.
        QbSdk.PreInitCallback cb = new X5InitCallback(this);
        QbSdk.initX5Environment(AppCore.getInstance().getContext(), cb);
    }

    private void initWebView() {
        // Both start-up paths can arrive after the user has left, so a finishing activity gets no
        // WebView.
        if (isFinishing()) {
            return;
        }
        webView = new AppWebView(this);
        Uri page = Uri.parse(targetUrl);
        // The app-page test uses the URL before placeholder replacement; only an http or https URL
        // on APP_PAGE_HOST gets the bridge and the replaced values.
        boolean appPage = ("https".equals(page.getScheme()) || "http".equals(page.getScheme())) && APP_PAGE_HOST.equals(page.getHost());
        if (appPage) {
            webView.addJavascriptInterface(jsBridge, "LMApiCoreAndroid");
        }
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(webViewClient);
        // An app marker and the app version are appended to the default user agent for every page,
        // app page or not.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Ulike-OS/" + AppCore.getInstance().getVersion());
        if (appPage) {
            // Placeholders are replaced before loadUrl so the page loads the final URL and the
            // error callbacks compare against it.
            replaceUrlPlaceholders();
        }
        webView.setDownloadListener(downloadListener);
        webView.loadUrl(targetUrl);
        webViewContainer.addView(webView);
    }

    /**
     * @param data H5设置shareText显示状态
     */
    private void handleShareToggle(String data) {
        try {
            // "isShow" must read as "true"; optString turns a JSON boolean true into "true" as
            // well, and any other value or a missing key hides the button.
            setShareVisible(TRUE.equals(new JSONObject(data).optString("isShow")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startShareTask() {
        // Unlike the bridge path this does not check isTaskRunning, so each tap replaces
        // currentTask with a new share task.
        WebJsTask task = new ClientShareTask(this, shareItemsLayout, taskListener, ClientShareManager.getInstance().getPageTag());
        task.loadParams(null);
        currentTask = task;
        addTask(currentTask);
        currentTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed with the activity; it is null until X5 start-up
        // finishes.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private static final class X5InitCallback implements QbSdk.PreInitCallback {
        private WeakReference<WebJSActivity> activityRef;

        private X5InitCallback(WebJSActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onViewInitFinished(boolean isX5Core) {
            Logger.d(TAG, "initX5Environment onViewInitFinished is " + isX5Core);
            if (!x5Initialized) {
                x5Initialized = true;
                WebJSActivity activity = activityRef.get();
                if (activity != null) {
                    activity.initWebView();
                }
            }
        }

        @Override
        public void onCoreInitFinished() {

        }
    }

    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            WebJSActivity.this.setFileCallback(uploadFile);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true keeps the callback with the activity, which must answer it later
            // through onActivityResult or clearFileCallbacks.
            WebJSActivity.this.setFileCallbacks(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 hides the bar; any lower value shows it again, so a new navigation
            // brings it back.
            if (newProgress == 100) {
                loadingBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == loadingBar.getVisibility()) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                loadingBar.setProgress(newProgress);
            }
            // The close button appears once there is history, giving a one-tap exit where back
            // would step through pages.
            closeText.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The title bar follows the document title; a SetPageTitleTask from the page can also
            // set the same view.
            titleText.setText(title);
        }
    }
}
