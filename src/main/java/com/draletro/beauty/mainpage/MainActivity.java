/*
 * Runs the main screen, which hosts a MultiCameraFragment and feeds it input: launch extras,
 * intents routed through ActivityIntentFactory, and key presses. Intents and key presses reach the
 * fragment first. onCreate prepares window flags, the handler and stored preferences before
 * super.onCreate. It then registers a login listener that stays until onDestroy, while a
 * force-update listener is registered only between onResume and onPause. A static lastRefreshTime,
 * shared by every instance, limits the global-config request made on resume to once per hour.
 * Start-up also stores and reports A/B values and queues a start-up event.
 */
package com.draletro.beauty.mainpage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.advertisement.model.Play;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.FeatureSwitch;
import com.lemon.faceu.common.event.FinishChooseEntryActivityEvent;
import com.lemon.faceu.common.event.TabMineEvent;
import com.lemon.faceu.common.event.UpdateEvent;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.common.timing.LaunchTimeLog;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.support.NullTracker;
import com.draletro.beauty.advertisement.SpreadProcessor;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.config2.HttpSceneGlobalConfig;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.intent.ActivityIntentFactory;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.report.ToutiaoReporter;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.forceupdate.ForceUpdateActivity;
import com.draletro.beauty.update.FilterUpdateExecutor;
import com.ss.android.tea.common.applog.AbtestConfig;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MainActivity extends FuActivity implements DialogHolder {

    private static final int FORCE_DELAY_MS = 3000;

    static final String TAG = "CameraMainActivity";

    String lastLaunchCase = "";
    String lastSource = "";

    /**
     * Private and never reassigned, so it stays true and isTransparentStatusAllowed returns true
     * without consulting FeatureSwitch.
     */
    private boolean forceStatusBar = true;

    View contentView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_viewpager;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected boolean needsNetworkListen() {
        return false;
    }

    @Override
    protected void setupContent(FrameLayout rootView, Bundle savedInstanceState) {
        // Kept so onStop can hide the soft keyboard against this view.
        this.contentView = rootView;
        RedDotManager.getInstance().init();

        // Screen width and height are cached in MiscUtil as pxToDip results, with the raw density
        // stored beside them.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MiscUtil.cacheWidth = StringUtils.pxToDip(this, metrics.widthPixels);
        MiscUtil.cacheHeight = StringUtils.pxToDip(this, metrics.heightPixels);
        MiscUtil.cacheRatio = metrics.density;

        mainShowLayout = (RelativeLayout) findViewById(R.id.relativelayout_main_show);

        // Looked up from the layout rather than created, then marked in-screen and visible before
        // launch extras are applied to it.
        cameraFragment =
                (MultiCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        cameraFragment.setInScreen(true);
        cameraFragment.setFragmentVisible();

        dispatchLaunchCase();
    }

    /**
     * Forwards the launch_case extra only when it is present and non-empty, and only once
     * cameraFragment is assigned.
     */
    private void dispatchLaunchCase() {
        if (getIntent().hasExtra("launch_case")) {
            String launchCase = getIntent().getStringExtra("launch_case");

            if (!TextUtils.isEmpty(launchCase) && null != cameraFragment) {
                cameraFragment.setEnterFrom(launchCase);
            }
        }
    }

    MultiCameraFragment cameraFragment;

    /**
     * Static so the hourly limit in onResume holds across activity instances; starting at 0 makes
     * the first resume always request config.
     */
    static long lastRefreshTime = 0L;
    RelativeLayout mainShowLayout;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent must be replaced first, because routeIntent reads getIntent(), which
        // would otherwise still return the intent that started the activity.
        setIntent(intent);
        routeIntent(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtil.hideKeyboard(this, contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SpreadProcessor.getInstance().tryGetSpreadInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isTransparentStatusAllowed()) {
            StatusBarHelper.onFocusChanged(this, hasFocus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time is recorded before any other work, so launch timing covers the whole method.
        TimeMonitor.mainActivityCreate = System.currentTimeMillis();
        LaunchTimeLog.logBegin(TAG + " onCreate");
        FuApplication.logMessage(TAG + " onCreate");

        final int buildVersion = Build.VERSION.SDK_INT;
        // On KitKat and older the window is forced fullscreen and a compat theme is set; both
        // happen before super.onCreate, which runs further down.
        if (buildVersion <= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(R.style.AppCompatFullScreenTheme);
            Logger.i(TAG, "use compat theme");
        }

        Logger.logFormat(TAG, "build version sdk:%d", buildVersion);

        NullTracker.getInstance().onEventStart("mainActivity_launch_time");

        AppCore.getInstance().getConfigStore().setInt(18, 0);

        // Created here so the post in onResume, which follows onCreate, has a handler on the main
        // looper.
        mHandler = new Handler(getMainLooper());

        syncPreferences();

        super.onCreate(savedInstanceState);

        // Paired with removeListener in onDestroy, so the listener lives for the whole activity
        // lifetime.
        EventBus.getInstance().addListener("LoginEvent", loginListener);

        // The fragment null check inside routeIntent covers the case where cameraFragment is not
        // yet assigned at this point.
        routeIntent(false);

        StatsReporter.reportEvent("main_activity_onCreate");

        ToutiaoReporter.syncDeviceId();

        // A launch carrying is_from_start_event publishes FinishChooseEntryActivityEvent; a
        // missing extra reads as false.
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_start_event", false)) {
            FinishChooseEntryActivityEvent finishChooseEntryActivityEvent
                    = new FinishChooseEntryActivityEvent();
            EventBus.getInstance().publish(finishChooseEntryActivityEvent);
            Logger.i(TAG, "start from event, try finish ChooseEntryActivity");
        }

        applyAbTestConfig();
        postStartupEvent();

        if (isTransparentStatusAllowed()) {
            StatusBarHelper.applyTransparent(this);
        }
    }

    /**
     * Builds a dispatcher from the current intent and hands each key and bundle it emits to the
     * camera fragment; events are dropped while the fragment is null. The onCreate flag is only
     * logged.
     */
    void routeIntent(final boolean onCreate) {
        Logger.i("URouter", "called by onCreate():" + onCreate);
        ActivityIntentFactory.create(getIntent())
                .dispatch(new Function2<String, Bundle, Unit>() {
                    @Override
                    public Unit invoke(String key, Bundle bundle) {
                        if (null != cameraFragment) {
                            cameraFragment.handleCameraEvent(key, bundle);
                        }

                        // The callback's Unit result is not used, so null is returned.
                        return null;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeListener("LoginEvent", loginListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i(TAG, "OnKeyDown keyCode: " + keyCode);

        // The fragment sees every key first; a true result consumes the event before the back
        // handling below.
        if (null != cameraFragment && cameraFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the activity
            // and its camera fragment stay alive.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.i(TAG, "OnKeyUp keyCode: " + keyCode);

        if (null != cameraFragment) {
            // Default handling runs only when the fragment does not consume the key.
            return cameraFragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    private boolean isTransparentStatusAllowed() {
        return forceStatusBar || FeatureSwitch.isEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only while still zero, so it keeps the time of the first resume.
        if (TimeMonitor.mainActivityResume == 0) {
            TimeMonitor.mainActivityResume = System.currentTimeMillis();
        }

        FuApplication.logMessage(" " + TAG + " " + "onResume");

        // Registered on each resume and removed in onPause, so force-update prompts start only
        // while the activity is in the foreground.
        EventBus.getInstance().addListener("ForceUpdateEvent", forceUpdateListener);

        if (AppCore.getInstance().isClearUpgradeTag()) {
            UpgradeManager.clearOldUpgradeRecord();
        }

        // 1000 * 60 * 60 = 3,600,000 ms, one hour. A resume 30 minutes (1,800,000 ms) after the
        // last request skips it. A resume 61 minutes later requests again and resets the
        // timestamp.
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 60L) {
            HttpSceneGlobalConfig httpSceneGlobalConfig = new HttpSceneGlobalConfig();
            httpSceneGlobalConfig.requestGlobalConfig(771);
            lastRefreshTime = System.currentTimeMillis();
        }

        // Posted to the main looper, so this second log line marks when the queue next runs after
        // onResume returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FuApplication.logMessage(" " + TAG + " " + "onResume post");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getInstance().removeListener("ForceUpdateEvent", forceUpdateListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // result is passed on unchanged
        } else if (requestCode == 14 && null != data && resultCode == RESULT_OK) {
            // With request 14, OK and data: close the fragment's child host and keep groupId in
            // lastAction (-1 when absent). The result is then downgraded to RESULT_CANCELED, so
            // super.onActivityResult passes on a cancel.
            if (null != this.cameraFragment.childHost) {
                this.cameraFragment.childHost.finish();
            }
            this.cameraFragment.lastAction = data.getIntExtra("groupId", -1);
            resultCode = RESULT_CANCELED;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        // Inverse of the transparent-status check, so content is not fitted to system windows
        // while the status bar is made transparent.
        return !isTransparentStatusAllowed();
    }

    /**
     * event listener for login completed event
     */
    EventListener loginListener = new EventListener() {
        @Override
        public boolean onEvent(EventData e) {
            // Each login requests the global config again, apart from the hourly limit in
            // onResume.
            HttpSceneGlobalConfig httpSceneGlobalConfig = new HttpSceneGlobalConfig();
            httpSceneGlobalConfig.requestGlobalConfig(771);

            // Update filter
            FilterUpdateExecutor filterUpdateLogic = new FilterUpdateExecutor();
            // Stored values are zeroed and updateIfExpired(true, 0) is called only when
            // loadLocalEffects returns non-null.
            if (null != filterUpdateLogic.loadLocalEffects()) {
                Logger.i(TAG, "update filter struct");
                AppCore.getInstance().getLoginInfo().getGlobalStore()
                        .setLong(20205, 0L);
                AppCore.getInstance().getLoginInfo().getGlobalStore()
                        .setInt(20215, 0);
                filterUpdateLogic.updateIfExpired(true, 0);
            }

            Logger.i(TAG, "login event listener");
            return false;
        }
    };

    /**
     * event listener for force update event.
     */
    EventListener forceUpdateListener = new EventListener() {
        @Override
        public boolean onEvent(EventData e) {
            UpdateEvent updateEvent = (UpdateEvent) e;
            int power;
            String pic_url;
            String downloadurl;
            int cleartoken;

            // Any failure while reading or parsing a field is logged and returns without opening
            // the update screen.
            try {
                power = StringUtils.parseInt(updateEvent.config.getString("power"));
                pic_url = updateEvent.config.getString("picurl");
                downloadurl = updateEvent.config.getString("downloadurl");
                cleartoken = StringUtils.parseInt(updateEvent.config.getString("cleartoken"));
            } catch (Exception ex) {
                Logger.e(TAG, "get force update info faild, " + ex.getMessage());
                return false;
            }

            // Only power equal to 1 opens ForceUpdateActivity, with the other three fields passed
            // as extras; any other value is ignored.
            if (1 == power) {
                Intent intent = new Intent(MainActivity.this, ForceUpdateActivity.class);
                intent.putExtra("pic_url", pic_url);
                intent.putExtra("downloadurl", downloadurl);
                intent.putExtra("cleartoken", cleartoken);
                startActivity(intent);
            }

            return false;
        }
    };

    @Override
    public Play getDialog() {
        // Returns the held Play as it is, which is null after clearDialog has run.
        return pendingDialog;
    }

    @Override
    public void clearDialog() {
        pendingDialog = null;
    }

    Handler mHandler;
    /**
     * Read by getDialog and set to null by clearDialog.
     */
    Play pendingDialog;

    void syncPreferences() {
        // All syncing happens only when AppCore reports an upgrade; otherwise nothing in the
        // stores changes.
        if (AppCore.getInstance().isUpgraded()) {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(20043, 0);
            // The global-store value is copied into config key 28 only when that key is empty and
            // the source is non-empty, so an existing value is never overwritten.
            if (StringUtils.isNullOrEmpty(AppCore.getInstance().getConfigStore().getString(28))) {
                String scanQRResult = AppCore.getInstance().getLoginInfo().getGlobalStore()
                        .getString(20044);
                if (!TextUtils.isEmpty(scanQRResult)) {
                    AppCore.getInstance().getConfigStore().setString(28, scanQRResult);
                }
            }

            String sharedPassIDStr = AppCore.getInstance().getConfigStore().getString(31);
            String loginUserToken = AppCore.getInstance().getLoginInfo().getGlobalStore()
                    .getString(20161);
            // Same fill-only-if-empty rule in the other direction: config key 31 is copied to
            // global key 20161 only when the target is empty.
            if (!StringUtils.isNullOrEmpty(sharedPassIDStr) && StringUtils.isNullOrEmpty(loginUserToken)) {
                AppCore.getInstance().getLoginInfo().getGlobalStore()
                        .setString(20161, sharedPassIDStr);
            }
        }
    }

    private void applyAbTestConfig() {
        // Both A/B values default to 0 when absent and are written to the global store.
        int groupId = AbtestConfig.getConfig("sticker_random_category_key", 0);
        AppCore.getInstance().getLoginInfo().getGlobalStore()
                .setInt(20220, groupId);
        int abTestStrategy = AbtestConfig.getConfig("sticker_item_rec_ab_test_key", 0);
        AppCore.getInstance().getLoginInfo().getGlobalStore()
                .setInt(21009, abTestStrategy);
        // report the posture setting together with the A/B test mark
        int sys_test_version = AppCore.getInstance().getConfigStoreImpl().getInt("sys_disable_posture", 0);
        // One-entry map carrying the setting as a string (0 becomes "0"), sent to a single report
        // channel.
        Map<String, String> abTestMarksMap = new HashMap<String, String>(1);
        abTestMarksMap.put("tag", "" + sys_test_version);
        StatsReporter.reportEventTo("qingyan_pose_abtest_mark",
                abTestMarksMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    private void postStartupEvent() {
        // Queued through getHandler() rather than published inline during onCreate.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TabMineEvent tabMineEvent = new TabMineEvent();
                EventBus.getInstance().publish(tabMineEvent);
            }
        });
    }

}
