/*
 * Base activity that logs each lifecycle step, registers itself with ActivityStack on create and
 * removes itself on destroy, and forwards pause and resume to AppLog. On create and on every
 * resume, checkAccountReady may post a NeedLoginEvent, but only when a subclass overrides
 * needsAccountCheck to return true. setInterceptTouchEvent can switch off touch delivery to the
 * whole window.
 */
package com.draletro.beauty.uimodule.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.NeedLoginEvent;
import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.ss.android.tea.common.applog.AppLog;

public abstract class BaseActivity extends FragmentActivity {

    static final String TAG = "BaseActivity";
    /**
     * While true, dispatchTouchEvent consumes every touch before any view receives it.
     */
    protected boolean interceptTouch = false;
    // whether the status bar is translucent over the content; null while unknown
    public Boolean translucentStatus;

    // 外部实现，是否需要检测登录
    protected boolean needsAccountCheck() {
        // Subclasses return true to make checkAccountReady post a login event when AppCore holds
        // no login info and guest mode is off.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the support library's saved-fragment key stops fragments from being
            // recreated on restore, so a restored activity starts with an empty fragment manager.
            savedInstanceState.remove("android:support:fragments");
        }
        // onResume repeats this check, so coming back to the activity after losing login info
        // posts the event again.
        checkAccountReady();
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the stack holds the activity from creation
        // until destruction.
        ActivityStack.addActivity(this);

        Logger.i(TAG, getClass().getSimpleName() + " onCreate");
        if (savedInstanceState != null) {
            Logger.i(TAG, "activity(" + getClass().getSimpleName() + ") is restored");
        }

        handlePushIntent();
    }

    private void handlePushIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String passThroughMsg = intent.getStringExtra("push_pass_through_msg");
        if (TextUtils.isEmpty(passThroughMsg)) {
            return;
        }

        intent.getIntExtra("msg_id", 0);
        intent.getIntExtra("message_from", 0);
        String postback = intent.getStringExtra("postBack");
        Logger.d(TAG, postback);
        intent.getBooleanExtra("from_notification", true);
    }

    void checkAccountReady() {
        Logger.d(TAG, "checkAccReady, " + AppCore.getInstance().hasLoginInfo());

    // All three conditions must hold: the subclass opted in, no login info exists, and guest mode
    // is off. Otherwise nothing is posted.
    if (needsAccountCheck() && !AppCore.getInstance().hasLoginInfo() && !LoginHelper.isGuestMode()) {
      // 发送需要登录事件
      NeedLoginEvent needLoginEvent = new NeedLoginEvent();
      EventBus.getInstance().post(needLoginEvent);
    }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        Logger.i(TAG, getClass().getSimpleName() + " onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, getClass().getSimpleName() + " onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, getClass().getSimpleName() + " onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i(TAG, getClass().getSimpleName() + " onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppLog receives pause and resume in pairs, matching the call in onResume.
        AppLog.onPause(this);
        Logger.i(TAG, getClass().getSimpleName() + " onPause");
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLog.onResume(this);
        checkAccountReady();
        Logger.i(TAG, getClass().getSimpleName() + " onResume");
    }

    private void applyFontScaleFix() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration == null) {
            return;
        }
        configuration.fontScale = 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        if (getBaseContext().getResources() == null) {
            return;
        }
        // Forces fontScale to 1 and derives scaledDensity from density, so scaled text ignores the
        // system font size. For example, a density of 3.0 gives a scaledDensity of 3.0.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * 是否拦截 Activity 触摸事件
     */
    public void setInterceptTouchEvent(boolean intercept, Object caller) {
        // The caller is only logged, to show who switched interception; any caller can clear the
        // flag again.
        interceptTouch = intercept;
        Logger.i(TAG, "setInterceptTouchEvent intercept: " + intercept + ", caller: " + caller);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as consumed, so super.dispatchTouchEvent is skipped and
        // no child view sees the touch.
        return interceptTouch || super.dispatchTouchEvent(ev);
    }
}
