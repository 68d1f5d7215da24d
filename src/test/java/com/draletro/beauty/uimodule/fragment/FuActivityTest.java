/*
 * Robolectric tests of the FuActivity base class through PageActivity, a subclass with no layout.
 * They check the status bar colour and flags set up during creation. They check that a prompt
 * started with startFragmentRequest reports its cancel through onFragmentResult with the request
 * code. They check that after the force-offline broadcast the back key no longer finishes the
 * page, and that the page's offlineReceiver is registered with the app's own permission.
 */
package com.draletro.beauty.uimodule.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The standard activity: status bar and prompts started for a result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FuActivityTest {

    /** the plainest page: no layout of its own; it records the results it gets */
    public static class PageActivity extends FuActivity {
        /**
         * These start values differ from request code 5 and RESULT_CANCELED, so the prompt test
         * can tell that onFragmentResult really ran.
         */
        int resultRequest = -1;
        int resultCode = 99;

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected void setupContent(FrameLayout holderView, Bundle savedInstanceState) {
        }

        @Override
        protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // The base method is still called, so FuActivity's own result handling runs before the
            // values are recorded.
            super.onFragmentResult(requestCode, resultCode, data);
            this.resultRequest = requestCode;
            this.resultCode = resultCode;
        }
    }

    @Before
    public void setUp() {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void statusBarTakesTheAppColourWithDarkIcons() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Expected: an opaque white status bar, a window that draws the system bar backgrounds,
        // and the light-status-bar flag that gives dark icons.
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void promptCancelReturnsCancelledResultToActivity() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        PromptBundleConfig config = new PromptBundleConfig();
        config.setContent("Leave without saving?");
        config.setPositive("Leave");
        config.setCancelText("Stay");
        // The result must echo request code 5; the prompt's views are only looked up after the
        // main looper has run.
        activity.startFragmentRequest(5, config);
        shadowOf(Looper.getMainLooper()).idle();

        TextView content = (TextView) activity.findViewById(UiResources.IdRes.tv_confirm_fragment_content);
        assertNotNull(content);
        assertEquals("Leave without saving?", content.getText().toString());
        TextView cancel = (TextView) activity.findViewById(UiResources.IdRes.btn_prompt_cancel);
        assertEquals("Stay", cancel.getText().toString());

        // Tapping the cancel text must deliver RESULT_CANCELED with code 5 once the looper runs
        // again.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.resultRequest);
        assertEquals(Activity.RESULT_CANCELED, activity.resultCode);
    }

    @Test
    public void appForceOfflineBlocksBackOnTheResumedPageWhoseReceiverNeedsTheAppPermission() {
        Application app = RuntimeEnvironment.getApplication();
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // The ordered broadcast is only delivered when the main looper is idled, which happens
        // before the back key is sent.
        app.sendOrderedBroadcast(new Intent("com.lemon.faceu.action.force_offline").putExtra("logout_from", 1), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A full down and up pair of back events; the page must stay open, so back is blocked in
        // this state.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        String permission = null;
        // Scans the app's registered receivers for the page's offlineReceiver and keeps the
        // permission it was registered with.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver == activity.offlineReceiver) {
                permission = receiver.broadcastPermission;
            }
        }
        assertEquals(app.getPackageName() + ".permission.FORCE_OFFLINE", permission);
    }
}
