/*
 * Builds a plain activity and has WebViewActivity.start open a page from it. It takes the started
 * intent from the shadow, builds WebViewActivity with it, then checks the last loaded URL and that
 * JavaScript is on.
 */
package com.draletro.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain web screen: opened with a title and a URL, it loads that URL with JavaScript on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {

    @Before
    public void initCore() {
        // Runs before each test so the app core exists when the web activity is set up.
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadsTheUrlItWasOpenedWith() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(from, "Help", "http://127.0.0.1/help.html", false);
        // The intent is captured, not launched; building the activity with it below is what runs
        // the web screen's lifecycle.
        Intent intent = shadowOf(from).getNextStartedActivity();

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.wv_fu_container);
        assertEquals("http://127.0.0.1/help.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
