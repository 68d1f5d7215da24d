/*
 * Robolectric tests of two settings pages that use no server. Setup initializes AppCore and loads
 * the last login info. The refund test opens the page through AppSettingPresenter, checks the
 * started intent and the red-dot flag, then builds RefundActivity from that intent. The privacy
 * tests host PrivateProtocolFragment in a plain FragmentActivity and call its WebViewClient
 * callbacks by hand through ShadowWebView, which only records the URLs loaded.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.draletro.beauty.basisplatform.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refund (meng dou) page the settings presenter opens, and the privacy page with its error
 * view and retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefundAndPrivacyJobTest {

    @Before
    public void init() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // The refund test reads the login info's global store, so the login info is loaded before
        // each test.
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
    }

    @Test
    public void mengDouPageShowsTheCountAndClearsTheRedDot() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // Opens the page with a count of "120". Robolectric records the started intent instead of
        // launching it.
        new AppSettingPresenter(settings).openMengDouPage(settings, "120");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), intent.getComponent().getClassName());
        // The red-dot flag reads 1 once the page has been opened; it falls back to 0 when the flag
        // is absent.
        assertEquals(1, AppCore.getInstance().getLoginInfo().getGlobalStore().getInt("user_meng_dou_red_dot", 0));

        // Building the activity from the captured intent passes on its extras, so the page shows
        // the count 120.
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
        assertEquals("120", ((TextView) refund.findViewById(R.id.mendou_count)).getText().toString());
    }

    @Test
    public void privacyPageShowsTheErrorViewAndRetries() {
        PrivateProtocolFragment page = showPrivacyPage();
        View root = page.getView();
        WebView web = root.findViewById(R.id.wv_private_protocol);
        View error = root.findViewById(R.id.txt_pay_help_load_error);
        ShadowWebView shadowWeb = shadowOf(web);
        // The fragment loads PRIVATE_URL as it is created, and the shadow records it as the last
        // loaded URL.
        assertEquals(PrivateProtocolFragment.PRIVATE_URL, shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // an HTTP error shows the error view after its delay, hiding the page
        shadowWeb.getWebViewClient().onReceivedHttpError(web, null, null);
        // 2100 ms of looper time covers the delay the fragment waits before it shows the error
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Loading another URL first shows that the retry loads PRIVATE_URL again and that the
        // assertion below is not just seeing the earlier load.
        web.loadUrl("about:blank");
        error.performClick();
        assertEquals(PrivateProtocolFragment.PRIVATE_URL, shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());
        // The shadow loads nothing, so the start and finish callbacks are made by hand to bring
        // the web view back.
        shadowWeb.getWebViewClient().onPageStarted(web, PrivateProtocolFragment.PRIVATE_URL, null);
        shadowWeb.getWebViewClient().onPageFinished(web, PrivateProtocolFragment.PRIVATE_URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void privacyPageStaysShownWhenAnImageOfItFails() {
        PrivateProtocolFragment page = showPrivacyPage();
        WebView web = page.getView().findViewById(R.id.wv_private_protocol);
        View error = page.getView().findViewById(R.id.txt_pay_help_load_error);
        ShadowWebView shadowWeb = shadowOf(web);
        // A subresource request: isForMainFrame is false and the URL points at an image under the
        // privacy path.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://res.example/lite/privacy/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };

        shadowWeb.getWebViewClient().onPageStarted(web, PrivateProtocolFragment.PRIVATE_URL, null);
        // The error arrives between start and finish, as when an image fails while the page is
        // loading; after the delay the page must still be shown.
        shadowWeb.getWebViewClient().onReceivedHttpError(web, image, null);
        shadowWeb.getWebViewClient().onPageFinished(web, PrivateProtocolFragment.PRIVATE_URL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    /** Hosts the privacy page in a plain activity, as nothing in the app hosts it. */
    private static PrivateProtocolFragment showPrivacyPage() {
        PrivateProtocolFragment page = new PrivateProtocolFragment();
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // android.R.id.content is the activity's root frame. commitNow creates the fragment's view
        // before returning, so getView is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }
}
