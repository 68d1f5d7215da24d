/*
 * Robolectric tests of WebJSActivity and its JavaScript bridge. One test opens the screen the way
 * the settings page does. It then calls the object registered as LMApiCoreAndroid through
 * reflection, as a page script would, and checks that each call changes the screen and that
 * replies come back as javascript: URLs carrying the callback id. The other test opens the screen
 * from a deep link to an outside page and checks that the page loads with no bridge registered.
 */
package com.draletro.beauty.webjs;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draletro.beauty.basisplatform.appsetting.AppSettingsActivity;
import com.draletro.beauty.deeplink.DeepLinkManager;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen with its JavaScript bridge, opened from the settings' terms of service: the page
 * loads, and the page's calls through the bridge run their client tasks (set the title and answer
 * the page; close the screen). A link to another site's page loads it without the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebJsBridgeJobTest {

    @Before
    public void init() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // Login info is loaded through the instance that initialize has just set up.
        AppCore.getInstance().loadLastLoginInfo();
    }

    /**
     * invokeClientMethod is looked up with four String parameters; the first is passed empty, and
     * the rest are keyCode, the JSON data and callbackId.
     */
    private static void call(Object bridge, String keyCode, String data, String callbackId) throws Exception {
        Method invoke = bridge.getClass().getMethod("invokeClientMethod", String.class, String.class, String.class, String.class);
        // setAccessible lets the reflective call through even when the bridge class is not public.
        invoke.setAccessible(true);
        invoke.invoke(bridge, "", keyCode, data, callbackId);
        // Idling the main looper runs any work the call posted there before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsRunTheirClientTasks() throws Exception {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        Preference service = settings.findPreference(settings.getString(R.string.basis_platform_service_key));
        // Calling the preference's click listener directly starts the terms intent without
        // rendering the settings list.
        service.getOnPreferenceClickListener().onPreferenceClick(service);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebJSActivity.class.getName(), intent.resolveActivity(settings.getPackageManager()).getClassName());

        WebJSActivity web = Robolectric.buildActivity(WebJSActivity.class, intent).setup().get();
        // Three seconds of looper time let the screen create its WebView and load the first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.js_webview_container)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // Only the start of the address is fixed; the lan query value is not checked.
        assertTrue(page.getLastLoadedUrl().startsWith("https://res.example/lite/agreement/index.html?lan="));

        Object bridge = page.getJavascriptInterface("LMApiCoreAndroid");
        call(bridge, "setPageTitle", "{\"pageTitle\":\"Terms\"}", "cb7");
        assertEquals("Terms", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        // The reply is loaded into the page as a javascript: URL that names callback id cb7 and a
        // success status.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(page.getLastLoadedUrl().contains("cb7"));
        assertTrue(page.getLastLoadedUrl().contains("success"));

        // closeWebView is called with an empty callback id, and the screen must then be finishing.
        call(bridge, "closeWebView", "{}", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void linkToAnotherSiteLoadsItWithoutTheBridge() {
        Application app = RuntimeEnvironment.getApplication();
        // The link's url query points at a page outside the app; running it queues the web
        // screen's intent on the shadow application, and the activity is then built from that
        // intent.
        DeepLinkManager.INSTANCE.getParser().parse(Uri.parse("ulike://web?url=https://other.example/page.html")).execute(app, null, -1);
        WebJSActivity web = Robolectric.buildActivity(WebJSActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.js_webview_container)).getChildAt(0));
        assertEquals("https://other.example/page.html", page.getLastLoadedUrl());
        // No bridge object is registered for the outside page.
        assertNull(page.getJavascriptInterface("LMApiCoreAndroid"));
    }
}
