/*
 * Serves as the launch screen: on create it sets the stats channel, routes to MainActivity,
 * records an incoming ulike deep link, and moves the old data directory once per process. Routing
 * goes through dispatchLaunch into startMainActivity, which forwards the launch URI (intent data
 * or an "open_url" extra) and any ad play info to MainActivity, then finishes. Splash ad helpers
 * lay out background, play and skip images from SplashAd data and set adDuration. onResume uses
 * adDuration to schedule mTimeoutRunnable; onPause and the button clicks cancel it. Ad and operate
 * events go out through StatsReporter.
 */
package com.draletro.beauty.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.module.FeatureSwitch;
import com.lemon.faceu.common.module.splash.SplashAdManager;
import com.lemon.faceu.common.module.splash.data.AdPlayInfo;
import com.lemon.faceu.common.module.splash.data.SkipInfo;
import com.lemon.faceu.common.module.splash.data.SplashAd;
import com.lemon.faceu.common.trace.LaunchTimeRecord;
import com.lemon.faceu.common.trace.TraceUtil;
import com.lemon.faceu.perf.LaunchTimeTracker;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.permission.PermissionUtils;
import com.draletro.beauty.channel.ChannelHelper;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.deeplink.DeepLinkAction;
import com.draletro.beauty.deeplink.DeepLinkManager;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoadingPageActivity extends BaseActivity {
    private static final String TAG = "LoadingPageActivity";
    private static final String AD_PLAY_OPERATE_EVENT = "ad_play_operate";
    /**
     * Static, so the data directory rename is attempted at most once per process even if this
     * activity is created again.
     */
    private static boolean sInitialized;
    private ImageView backgroundView;
    private ImageView playView;
    private ImageView skipView;
    /**
     * Timeout delay in milliseconds; stays 0 unless showAdvertisement sets it, so the timeout then
     * fires on the next main-loop turn after onResume.
     */
    private long adDuration;
    static final int REQUEST_CODE_ACTIVITY = 11;
    Handler mHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started with code 11 leads straight on to MainActivity when it returns,
        // whatever its result.
        if (requestCode == REQUEST_CODE_ACTIVITY) {
            goToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace opened here is closed in startMainActivity, after MainActivity has been
        // started.
        TraceUtil.beginTrace("LoadingPage onCreate");
        LaunchTimeRecord.loadingCreateTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        FuApplication.logMessage("LoadingPageActivity onCreate");
        // Bound to the main looper, so the timeout and the delayed deep link action both run on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        LaunchTimeTracker.getInstance().startTiming("loadingActivity_oncreate_time");
        setContentView(R.layout.activity_advertisement);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        playView = (ImageView) findViewById(R.id.iv_play);
        skipView = (ImageView) findViewById(R.id.iv_skip);
        // Runs after the views are found, so dispatchLaunch and any ad setup can use them.
        dispatchLaunch();
        StatsReporter.report("loading_page_activity_onCreate");
        saveDeepLink();
        // The rename only happens when the old directory exists and the new one does not, so
        // existing new data is never overwritten.
        if (IOUtil.fileExists(StoragePaths.oldDataDir) && !IOUtil.fileExists(StoragePaths.newDataDir)) {
            if (!sInitialized) {
                IOUtil.renameFile(StoragePaths.oldDataDir, StoragePaths.newDataDir);
                sInitialized = true;
            }
        }
        LaunchTimeTracker.getInstance().endTiming("loadingActivity_oncreate_time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without write permission to external storage no timeout is scheduled, so leaving this
        // screen relies on another path.
        if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            mHandler.postDelayed(mTimeoutRunnable, adDuration);
        }
    }

    @Override
    protected void onPause() {
        // Removing the pending timeout here stops a paused screen from jumping to MainActivity;
        // onResume schedules it again with the full delay.
        mHandler.removeCallbacks(mTimeoutRunnable);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the original intent here because setIntent is not called, so the
        // deep link checks look at the first launch intent.
        dispatchLaunch();
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void goToMainDirectly() {
        goToMain();
    }

    void dispatchLaunch() {
        setupChannel();
        // Both branches end in goToMain, which starts MainActivity with no ad play info.
        if (isUlikeDeepLink()) {
            goToMain();
        } else {
            goToMainDirectly();
        }
    }

    private void goToMain() {
        startMainActivity(null);
    }

    private void startMainActivity(AdPlayInfo playInfo) {
        FuApplication.logMessage("goToMain");
        LaunchTimeRecord.goMainTime = System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launch_case", "launch_app");
        // Falls back to getLaunchUri, which also reads the "open_url" extra when the intent has no
        // data.
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = getLaunchUri();
        }
        if (uri != null) {
            intent.putExtra("uri_cmd_action", uri.getQueryParameter("action"));
            intent.putExtra("uri_cmd_full", uri);
            if (isUlikeDeepLink()) {
                intent.putExtra("enter_case", "deeplink");
                // The parsed action runs 1000 ms later on the main handler, after startActivity
                // and finish have already run.
                final DeepLinkAction deepLink = DeepLinkManager.INSTANCE.getParser().parse(uri);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deepLink != null) {
                            deepLink.execute(null, null, null);
                        }
                    }
                }, 1000);
            }
        }
        if (playInfo != null) {
            intent.putExtra("ad_play", playInfo);
            // For type 10 with a non-empty deep link URL, that URL replaces the launch URI already
            // put under "uri_cmd_full".
            if (playInfo.type == 10 && !StringUtils.isEmpty(playInfo.deepLinkUrl)) {
                Uri deeplink = Uri.parse(playInfo.deepLinkUrl);
                if (deeplink != null) {
                    intent.putExtra("uri_cmd_full", deeplink);
                }
            }
        }
        FuApplication.logMessage("start CameraMainActivity");
        startActivity(intent);
        finish();
        TraceUtil.endTrace("LoadingPage onCreate");
    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the field after firing makes cancelTimeout skip removeCallbacks once the
            // timeout has run.
            mTimeoutRunnable = null;
            reportWait();
            goToMain();
        }
    };

    private void showAdvertisement(SplashAd advertisement) {
        loadLocalBitmap(backgroundView, advertisement.getBackgroundPath());
        setupPlayButton(advertisement);
        setupSkipButton(advertisement);
        // Converts seconds to milliseconds in long arithmetic; for example, 3 seconds gives 3000.
        adDuration = advertisement.showSeconds * 1000L;
        reportAdEvent("show_advertisement_page", advertisement);
        // The ad is marked shown by its track id as soon as its views are set up.
        SplashAdManager.markShown(advertisement.trackId);
    }

    private void setupPlayButton(final SplashAd advertisement) {
        final AdPlayInfo playInfo = advertisement.playInfo;
        // With no play info, or play info that is not playable, the play image stays invisible and
        // gets no click listener.
        if (playInfo == null || !playInfo.isPlayable()) {
            Logger.i(TAG, "set play invisible");
            playView.setVisibility(View.INVISIBLE);
            return;
        }
        Logger.i(TAG, "set play visible");
        playView.setVisibility(View.VISIBLE);
        // Sizes from play info are halved, treated as dp, then converted to pixels.
        int width = MiscUtil.dpToPxApp(playInfo.width / 2f);
        int height = MiscUtil.dpToPxApp(playInfo.height / 2f);
        // Margins are fractions of the free space left after the button, so 0 puts it at the left
        // or bottom edge and 1 at the opposite edge; for example, a 1080 px screen, 200 px button
        // and left 0.5 give leftMargin 440.
        int leftMargin = (int) ((MiscUtil.getScreenWidth() - width) * playInfo.locatePoint.left);
        int bottomMargin = (int) ((MiscUtil.getScreenHeight() - height) * playInfo.locatePoint.down);
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) playView.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.width = width;
        layoutParams.height = height;
        Logger.iFormat(TAG, "leftMargin:%d, bottomMargin:%d, width:%d, height:%d", leftMargin,
                bottomMargin, width, height);
        playView.setLayoutParams(layoutParams);
        loadLocalBitmap(playView, advertisement.getPlayImagePath());
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so the timeout cannot start MainActivity a second time after the
                // click.
                cancelTimeout();
                // Types 0, 1 and 10 forward the play info to MainActivity; any other type starts
                // it without play info.
                if (playInfo.type == 0) {
                    startMainActivity(playInfo);
                } else if (playInfo.type == 1) {
                    startMainActivity(playInfo);
                } else if (playInfo.type == 10) {
                    startMainActivity(playInfo);
                } else {
                    goToMain();
                }
                // Reporting runs after startMainActivity has called finish, in the same click
                // handler.
                reportPlay();
                reportAdEvent("click_advertisement_page", advertisement);
                SplashAdManager.markClicked(playInfo.trackId);
            }
        });
    }

    private void setupSkipButton(final SplashAd advertisement) {
        // With no skip info the skip image is hidden and gets no click listener.
        SkipInfo skip = advertisement.skipInfo;
        if (skip != null) {
            skipView.setVisibility(View.VISIBLE);
            Logger.i(TAG, "set skip visible");
        } else {
            Logger.i(TAG, "set skip invisible");
            skipView.setVisibility(View.INVISIBLE);
            return;
        }

        double left = skip.locatePoint.left;
        double down = skip.locatePoint.down;
        Logger.i(TAG, "skip left:" + left);
        Logger.i(TAG, "skip down:" + down);
        boolean square = false;
        // A square value of 1 switches the bottom margin to a width-based formula.
        if (skip.locatePoint.square == 1) {
            square = true;
        }

        int width = MiscUtil.dpToPxApp(skip.width / 2f);
        int height = MiscUtil.dpToPxApp(skip.height / 2f);
        int leftMargin = (int) ((MiscUtil.getScreenWidth() - width) * left);
        int bottomMargin;
        if (square) {
            // Uses the same free width as leftMargin, with 1 - left, so the button sits as far
            // above the bottom as it does from the right edge; for example, a 1080 px screen, 100
            // px button and left 0.9 give leftMargin 882 and bottomMargin 98, and 1080 - 100 - 882
            // = 98.
            bottomMargin = (int) ((MiscUtil.getScreenWidth() - width) * (1.0 - left));
        } else {
            bottomMargin = (int) ((MiscUtil.getScreenHeight() - height) * down);
        }
        RelativeLayout.LayoutParams layoutParams
                = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.width = width;
        layoutParams.height = height;
        skipView.setLayoutParams(layoutParams);
        loadLocalBitmap(skipView, advertisement.getSkipImagePath());
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the pending timeout before leaving, so MainActivity is started only once.
                cancelTimeout();
                goToMain();
                reportSkip();
                reportAdEvent("click_skip_advertisement_page", advertisement);
            }
        });
    }

    private void loadLocalBitmap(ImageView imageView, String filePath) {
        Bitmap bitmap = BitmapLoader.loadFromFile(filePath, null);
        // A file that fails to load leaves the view's current image unchanged and is only logged.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Logger.d(TAG, "local bitmap timeDimensionCanShowBadger null" + filePath);
        }
    }

    private void reportSkip() {
        reportOperate("skip");
    }

    private void reportPlay() {
        reportOperate("play");
    }

    private void reportWait() {
        // The timeout report says whether the app was in the foreground or background when the
        // wait ended.
        final String message = AppCore.getInstance().isAppForeground() ? "foreground_wait" : "background_wait";
        reportOperate(message);
    }

    private void reportOperate(final String operate) {
        // The report date is formatted as yyyyMMdd with a US locale, so digits stay Latin whatever
        // the device locale.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final Date date = new Date();
        // The parameters come from an anonymous HashMap subclass whose initializer captures
        // operate and the formatted date.
        StatsReporter.reportWithMode(AD_PLAY_OPERATE_EVENT, new HashMap<String, String>() {
            {
                put("operate", operate);
                put("date", format.format(date));
            }
        }, 1);
    }

    void cancelTimeout() {
        // The field is null once the timeout has fired, and then there is nothing left to remove.
        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    private void reportAdEvent(String eventName, SplashAd advertisement) {
        AdPlayInfo playInfo = advertisement.playInfo;
        Map<String, String> param = new HashMap<>();
        String type = "";
        // Clicks on an ad without play info are not reported, while other events for such an ad
        // use type "normal".
        if (playInfo == null && "click_advertisement_page".equals(eventName)) {
            return;
        } else if (playInfo == null) {
            type = "normal";
        } else {
            // A play type other than 0, 1 or 10 is reported with an empty type string.
            if (playInfo.type == 0) {
                type = "effect";
            } else if (playInfo.type == 1) {
                type = "story";
            } else if (playInfo.type == 10) {
                type = "deeplink";
            }
            if (playInfo.type == 10) {
                StringUtils.isEmpty(playInfo.deepLinkUrl);
            }
        }
        param.put("type", type);
        // A null ad name is sent as an empty string.
        param.put("name", advertisement.name == null ? "" : advertisement.name);
        StatsReporter.report(eventName, param, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * 设置 Channel 提供给打点使用
     */
    private void setupChannel() {
        // Ulike deep link launches keep their existing channel; any other launch sets the channel
        // to "default".
        if (isUlikeDeepLink()) {
            return;
        } else {
            ChannelHelper.setChannel("default", this);
        }
    }

    /**
     * 判断是不是 DeepLink 跳转
     */
    private boolean isUlikeDeepLink() {
        Uri uri = getLaunchUri();
        if (uri != null) {
            String scheme = uri.getScheme();
            // Only the exact lowercase scheme "ulike" counts as a deep link, whether it came from
            // intent data or the "open_url" extra.
            return !TextUtils.isEmpty(scheme) && "ulike".equals(scheme);
        } else {
            return false;
        }
    }

    private Uri getLaunchUri() {
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            // Intent data takes priority over the "open_url" extra, which is parsed only when the
            // data is null and the extra is non-empty.
            uri = intent.getData();
            if (null == uri) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String url = bundle.getString("open_url");
                    if (!TextUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                    }
                }
            }
        }
        return uri;
    }

    private void saveDeepLink() {
        // Only intent data is checked here, not the "open_url" extra, so a link arriving only as
        // an extra is not saved.
        if (FeatureSwitch.isDeepLinkEnabled()) {
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                // A ulike URI is stored as a string; any other launch clears the stored value.
                if (uri != null && "ulike".equals(uri.getScheme())) {
                    AppCore.getInstance().getConfigStore().setString(48, uri.toString());
                } else {
                    AppCore.getInstance().getConfigStore().setString(48, null);
                }
            }
        } else {
            // With the feature switched off the stored value is always cleared; with it on and a
            // null intent, the value is left as it was.
            AppCore.getInstance().getConfigStore().setString(48, null);
        }
    }

}
