/*
 * Base for the app's standard activities: it inflates a shared root layout, lets subclasses fill
 * the content container, and hosts fragments, popups and tip views in one overlay container above
 * it. Work that changes the fragment stack goes through runWhenResumed, so it runs at once while
 * resumed or waits in taskQueue until onResume. Each onResume registers the network and in-app
 * notification listeners and a force-offline receiver, and onPause removes them again while adding
 * up foreground time. A force-offline broadcast blocks the back key and either shows a prompt
 * fragment or, in the background, posts a notification.
 */
package com.draletro.beauty.uimodule.fragment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.common.io.SystemUtils;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.notify.NotificationHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.RunnableQueue;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;
import com.draletro.beauty.uimodule.request.PromptConfig;
import com.draletro.beauty.uimodule.statusbar.StatusBarUtil;
import com.draletro.beauty.uimodule.widget.MiniDialogView;
import com.draletro.beauty.uimodule.widget.TipsView;

/**
 * 所有标准Activity
 *
 */
public abstract class FuActivity extends BaseActivity implements FragmentCallbacks, TipsCallbacks, FragmentResultListener, ICommonTips {

    /**
     * Bundle key for the status bar state; onSaveInstanceState writes it only when statusBarShowed
     * is non-null, and onCreate restores it only when it is present.
     */
    static final String STATUS_BAR_KEY = "status_bar_showed";

    /**
     * Request code of the kick-off prompt fragment; when that fragment finishes with this code,
     * onFragmentResult re-sends the force-offline broadcast.
     */
    private static final int REQUEST_CODE = 100;

    // 是否显示状态栏
    Boolean statusBarShowed = null;
    /**
     * Starts from SystemUtils.getNetworkType in onResume and is then updated only by
     * netChangeListener when a different state arrives.
     */
    int networkType;
    /**
     * True between onResume and onPause; onSaveInstanceState also clears it, so fragment work
     * requested after state is saved waits in taskQueue.
     */
    boolean resumed = false;
    RunnableQueue taskQueue = new RunnableQueue();

    /**
     * Assigned in onCreate; popups, tips and started fragments are all added to this same
     * container, so showPopup and showTips need onCreate to have run.
     */
    FrameLayout popupContainer;
    View popupView;
    TipsView tipsView;
    ViewStub centerTipStub;
    TextView centerTipView;

    /**
     * Set in each onResume; onPause adds the time since then to totalForegroundTime.
     */
    long mStartTime;
    long totalForegroundTime = 0;

    // 是否允许back键
    private boolean allowBack = true;

    /**
     * 实现在fragment结束时的回调
     */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        Logger.logFormat("BaseActivity", "onFragmentResult, reqCode: %d, result: %d", requestCode, resultCode);
        // The re-sent intent carries no "logout_from" extra, so if offlineReceiver is still
        // registered it reads -1 and ignores it rather than handling it again.
        if (requestCode == REQUEST_CODE) {
            Intent i = new Intent();
            i.setAction("com.lemon.faceu.action.force_offline");
            sendOrderedBroadcast(i, null);
        }
    }

    @Override
    public void showTip(String tip, int showTime, int gravity, int icon) {
        showTips(tip, showTime, gravity, icon, false);
    }

    @Override
    public void showEmphasizedTip(String tip, int showTime, int gravity, int icon) {
        showTips(tip, showTime, gravity, icon, true);
    }

    // The fragments started here show their tips through ICommonTips.
    @Override
    public void showTips(String msg, int color, int showDuring, int offsetY) {
        showTips(msg, color, showDuring, offsetY, false);
    }

    @Override
    public void showPersistentTips(String msg, int color, int showDuring, int offsetY) {
        showTips(msg, color, showDuring, offsetY, true);
    }

    public void showPopup(MiniDialogView popup) {
        // Only one popup is kept: any previous popup view is taken out of the container before the
        // new one is added full-size.
        removePopup();
        popupView = popup.createView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        popupContainer.addView(popupView, lp);
    }

    public void removePopup() {
        if (popupView != null) {
            popupContainer.removeView(popupView);
        }
        popupView = null;
    }

    // The fragments started here report to their activity through FragmentResultListener.
    @Override
    public void onFragmentResult(int reqCode, int resultCode, Bundle requestParams, Bundle resultData) {
        // Both result callbacks end in the three-argument onFragmentResult, which receives the
        // request parameters, not the result data.
        onFragmentFinish(reqCode, resultCode, resultData, requestParams);
    }

    @Override
    public void onFragmentFinish(int requestCode, int resultCode, Bundle backData, Bundle arguments) {
        onFragmentResult(requestCode, resultCode, arguments);
    }

    public void startFragment(int requestCode, Class<? extends FragmentHost> fragmentClass, Bundle args) {
        Fragment fragment;
        try {
            // Needs a public no-argument constructor; if reflection fails the error is only logged
            // and no fragment is added.
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            Logger.e("BaseActivity", "unable instantiate Fragment, " + e.getMessage());
            fragment = null;
        } catch (IllegalAccessException e) {
            Logger.e("BaseActivity", "unable instantiate Fragment, " + e.getMessage());
            fragment = null;
        }
        if (fragment != null) {
            if (args == null) {
                args = new Bundle();
            }
            // Any existing value under this key in the caller's bundle is overwritten with
            // requestCode.
            args.putInt("fufragment:reqcode", requestCode);
            fragment.setArguments(args);
            addFragment(fragment);
        }
    }

    public void startFragmentInstance(int requestCode, FragmentHost fragment, Bundle args) {
        if (fragment != null) {
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("fufragment:reqcode", requestCode);
            fragment.setArguments(args);
            addFragment(fragment);
        }
    }

    public void startFragmentRequest(int requestCode, PromptConfig config) {
        startFragment(requestCode, config.getFragmentClass(), config.getParams());
    }

    /**
     * The fragment goes into the popup container with its toString as back-stack name;
     * commitAllowingStateLoss lets the commit proceed even if state was saved, and any exception
     * is logged, not thrown.
     */
    public void addFragment(final Fragment fragment) {
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(UiResources.IdRes.fl_popup_windows_container, fragment, null);
                    transaction.addToBackStack(fragment.toString());
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Logger.e("BaseActivity", "start fragment %s exception %s", fragment.toString(),
                            e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root layout supplies the popup container, the center-tip stub and the content
        // container that the lookups below rely on.
        View root = View.inflate(this, UiResources.LayoutRes.activity_root_layout, null);
        setContentView(root);
        StatusBarUtil.setStatusBarColor(this, getStatusBarColor());
        StatusBarUtil.setStatusBarLightIcons(this, true);

        // initialize things
        handler = new Handler(Looper.getMainLooper());

        popupContainer = (FrameLayout) findViewById(UiResources.IdRes.fl_popup_windows_container);
        centerTipStub = (ViewStub) findViewById(UiResources.IdRes.vs_activity_common_center_tip);

        int layoutResId = getLayoutResId();
        FrameLayout holderView = (FrameLayout) findViewById(UiResources.IdRes.fl_content_container);
        // A layout id of 0 skips inflation and the fitsSystemWindows setting, leaving setupContent
        // to build the content itself.
        if (layoutResId != 0) {
            root.setFitsSystemWindows(shouldFitSystemWindows());
            LayoutInflater.from(this).inflate(layoutResId, holderView);
        }
        setupContent(holderView, savedInstanceState);

        // 恢复状态栏显示
        if (savedInstanceState != null && savedInstanceState.get(STATUS_BAR_KEY) != null) {
            // The key check above ensures a saved value, so the default of true is not reached
            // here; the restored value then drives the window flags.
            statusBarShowed = savedInstanceState.getBoolean(STATUS_BAR_KEY, true);

            if (statusBarShowed) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        }

        offlineFilter = new IntentFilter("com.lemon.faceu.action.force_offline");

        // A priority of 99 places this receiver ahead of lower-priority receivers for ordered
        // force-offline broadcasts, which it can then abort.
        offlineFilter.setPriority(99);
    }

    // 外界可以定制是否需要留出状态栏空间
    protected boolean shouldFitSystemWindows() {
        // True from API 21 upward, so the root leaves room for the system bars only there.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // This flag governs only the in-app notification callback; the network change listener
        // below is removed in every case.
        if (needsNetworkListen()) {
            AppCore.getInstance().getInnerNotifyHelper().removeCallback(netStateListener);
        }
        EventBus.getInstance().removeListener("NetworkStateChangeEvent", netChangeListener);
        // Example: resumed at 10,000 ms and paused at 13,500 ms adds 3,500 ms; time in the current
        // resumed period is not counted until the next pause.
        totalForegroundTime += (System.currentTimeMillis() - mStartTime);

        // The flag keeps unregisterReceiver from being called for a receiver that was never
        // registered.
        if (receiverRegistered) {
            unregisterReceiver(offlineReceiver);
            receiverRegistered = false;
        }
    }

    private boolean receiverRegistered;

    IntentFilter offlineFilter;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Runs the fragment work queued while paused before the listeners are attached.
        taskQueue.runAllTasks();
        if (needsNetworkListen()) {
            AppCore.getInstance().getInnerNotifyHelper().addCallback(netStateListener);
            // After attaching the callback, tryShowNext is asked to show the next notification,
            // which then arrives as a tip through netStateListener.
            AppCore.getInstance().getInnerNotifyHelper().tryShowNext();
        }
        // Read fresh here because change events that came while paused were not received.
        networkType = SystemUtils.getNetworkType(this);
        EventBus.getInstance().addListener("NetworkStateChangeEvent", netChangeListener);
        mStartTime = System.currentTimeMillis();

        // Only senders holding the app's own signature permission reach the receiver.
        registerReceiver(offlineReceiver, offlineFilter, getPackageName() + ".permission.FORCE_OFFLINE", null);
        receiverRegistered = true;
    }

    /**
     * Must be called on the main thread, since it either runs the task directly or defers it to
     * the next onResume.
     */
    void runWhenResumed(Runnable runnable) {
        if (!resumed) {
            taskQueue.addTask(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存状态栏状态
        if (statusBarShowed != null) {
            outState.putBoolean(STATUS_BAR_KEY, statusBarShowed.booleanValue());
        }
        resumed = false;
    }

    protected abstract int getLayoutResId();

    protected abstract void setupContent(FrameLayout holderView, Bundle savedInstanceState);

    // 状态栏颜色
    @ColorRes
    protected int getStatusBarColor() {
        return UiResources.ColorRes.status_bar_color;
    }

    void showTips(String tip, int showTime, int gravity, int icon, boolean emphasized) {
        // The TipsView is created once and reused; later calls only pass new content to show.
        if (tipsView == null) {
            tipsView = new TipsView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int)getResources().getDimension(UiResources.DimenRes.app_queue_tips_height));
            // On API 23 and below the tip bar is pushed down by the status bar height.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // 系统状态栏高度
                lp.topMargin = StatusBarUtil.getStatusBarHeight(this);
            }
            popupContainer.addView(tipsView, lp);
        }

        tipsView.show(tip, showTime, gravity, icon, emphasized);
    }

    public int getNetworkType() {
        return networkType;
    }

    public long getForegroundTime() {
        return totalForegroundTime;
    }

    public void showCenterTip(String msg) {
        // The stub is inflated at most once; if it is null or its inflated view lacks the text id,
        // the call does nothing.
        if (this.centerTipView == null && this.centerTipStub != null) {
            this.centerTipStub.inflate();
            this.centerTipView = (TextView) findViewById(UiResources.IdRes.tv_common_center_tip);
        }

        if (centerTipView != null) {
            // Each call cancels the pending hide and schedules a new one, so a call at 0 ms
            // followed by one at 1,000 ms keeps the tip up until 2,800 ms.
            handler.removeCallbacks(hideTipRunnable);
            centerTipView.setText(msg);
            centerTipView.setVisibility(View.VISIBLE);

            handler.postDelayed(hideTipRunnable, 1800);
        }
    }

    /**
     * 是否接收应用内通知提示
     */
    protected boolean needsNetworkListen() { return true; }

    protected boolean isFullScreen() {
        return true;
    }

    /**
     * 当网络变化时
     */
    protected void onNetworkChanged(int networkState) {}

    protected Handler getHandler() {
        return handler;
    }

    public boolean isNetworkAvailable() {
        // Returns true only for the two values -1 and 0; every other network type gives false.
        return (networkType == -1
                || networkType == 0);
    }

    /**
     * 拦截back键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Once handleForceOffline clears allowBack, every back key event is consumed here; nothing
        // in this class sets it back to true.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && allowBack == false) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    Handler handler;

    Runnable hideTipRunnable = new Runnable() {

        @Override
        public void run() {
            if (centerTipView != null) {
                Animation anim = AnimationUtils.loadAnimation(FuActivity.this, UiResources.AnimRes.fadeout);
                // The view is marked invisible first and the fade-out animation then plays on it.
                centerTipView.setVisibility(View.INVISIBLE);
                centerTipView.startAnimation(anim);
            }
        }
    };

    InnerNotifyHelper.InnerNotifyCallback netStateListener = new InnerNotifyHelper.InnerNotifyCallback() {
        @Override
        public boolean onNotify(String tip, int showTime, int gravity, int icon) {
            Logger.d("msg_notify", "FuActivity notify");
            // Every in-app notification is shown as a non-emphasized tip and reported as handled
            // by returning true.
            showTips(tip, showTime, gravity, icon, false);
            return true;
        }
    };

    public static void setFullscreen(FuActivity activity) {
        if (activity != null) {
            activity.enterFullscreen();
        }
    }

    public static void clearFullscreen(FuActivity activity) {
        if (activity != null) {
            activity.exitFullscreen();
        }
    }

    public void enterFullscreen() {
        // Recording the state lets onSaveInstanceState persist it and onCreate reapply it after
        // recreation.
        statusBarShowed = false;

        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are always set in opposite ways, here and
        // in exitFullscreen, so only one is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void exitFullscreen() {
        statusBarShowed = true;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    EventListener netChangeListener = new EventListener() {
        @Override
        public boolean onEvent(EventData result) {
            // The cast relies on this listener being registered only under the
            // "NetworkStateChangeEvent" name.
            NetworkStateChangeEvent event = (NetworkStateChangeEvent) result;
            int networkState = event.networkState;
            // A repeated state is dropped, so onNetworkChanged fires only on a real change; both
            // paths return false.
            if (networkType == networkState) return false;
            networkType = networkState;
            onNetworkChanged(networkType);
            return false;
        }
    };

    BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with logout_from equal to 1 are handled and aborted; others pass on
            // to lower-priority receivers untouched.
            int from = intent.getIntExtra("logout_from", -1);
            if (from == 1) {
                handleForceOffline(intent);
                abortBroadcast();
            }
        }
    };

    void handleForceOffline(Intent intent) {
        allowBack = false;

        // In the foreground the user sees a prompt fragment whose completion re-sends the
        // broadcast through onFragmentResult; otherwise a system notification is used.
        if (AppCore.getInstance().isAppForeground()) {
            PromptBundleConfig config = new PromptBundleConfig();
            config.setContent(getString(UiResources.StringRes.str_account_kickoff));
            config.setNeedAnim(false);
            config.setPositive( getString(UiResources.StringRes.str_ok));
            startFragmentRequest(REQUEST_CODE, config);
        } else {
            // A missing extra counts as reason 1, which is also the only reason that posts the
            // logout notification and plays sound and vibration.
            int reason = intent.getIntExtra("mainactivity:kickoffreason", 1);
            AppCore.getInstance().setLoginType(reason);
            NotificationHelper.clearAll();
            if (1 == reason) {
                Intent loginActivity = new Intent("com.draletro.beauty.login.ChooseEntryActivity");
                // Request code 0 and flags 0 are used for the PendingIntent that opens the login
                // entry action from the notification.
                PendingIntent contentIntent = PendingIntent.getActivity(AppCore.getInstance()
                        .getContext(), 0, loginActivity, 0);
                AppCore.getInstance().getNotificationHelper().postForceLogoutNotification(contentIntent);
                AppCore.getInstance().getNotificationHelper().playSoundAndVibrate();
            }
        }
    }
}
