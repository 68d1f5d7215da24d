/*
 * Robolectric tests of how links and route requests become started activities. Links go through
 * DeepLinkManager's parser to a DeepLinkAction, and strings or URIs go through the Router
 * singleton to a RouteRequest. Running either starts an intent, which the tests read back from the
 * shadow application to check its action, the key_route_child extra, query extras and flags. One
 * test launches the real app from its loading page while a local server runs. Two others check the
 * order in which a RouteListener hears start, failure, success and complete.
 */
package com.draletro.beauty.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.draletro.beauty.StartApp;
import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.deeplink.DeepLinkAction;
import com.draletro.beauty.deeplink.DeepLinkManager;
import com.draletro.beauty.mainpage.MainActivity;
import com.gorgeous.liteinternational.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep links and the router: a ulike:// link becomes a route whose host picks the screen (by
 * intent action), whose last path piece is the child, and whose query travels as extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkRouteTest {

    @Test
    public void deepLinkOpensTheScreenOfItsHostWithChildAndQuery() {
        Application app = RuntimeEnvironment.getApplication();
        // The link's host selects the web screen's action, its last path segment becomes the child
        // extra, and its query parameter becomes a string extra of the same name, here url.
        DeepLinkAction action = DeepLinkManager.INSTANCE.getParser().parse(Uri.parse("ulike://web/page/help?url=config"));
        assertNotNull(action);

        // The action is run with the application as context, so the started intent is taken from
        // the shadow application rather than from an activity.
        action.execute(app, null, -1);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.draletro.beauty.open.web.webjs.WebJSActivity", started.getAction());
        assertEquals("help", started.getStringExtra("key_route_child"));
        assertEquals("config", started.getStringExtra("url"));
        // started from the application context, so in a new task
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the action resolves to an activity of the app
        assertNotNull(started.resolveActivity(app.getPackageManager()));
    }

    @Test
    public void unknownHostOpensTheMainScreenAndEmptyPathGivesEmptyChild() {
        Application app = RuntimeEnvironment.getApplication();
        // The link has a host and no path; the host is not mapped to a screen of its own, so the
        // route falls back to the main screen's action, and the missing path gives an empty child
        // rather than null.
        RouteRequest request = Router.Companion.getRouter().createRequest(Uri.parse("ulike://camera"));

        request.navigate(null, app, -1);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.draletro.beauty.MainActivity", started.getAction());
        assertEquals("", started.getStringExtra("key_route_child"));
        // The action string differs from the class name, so resolving the intent checks that the
        // app's intent filter maps this action to the main page class.
        assertEquals("com.draletro.beauty.mainpage.MainActivity",
                started.resolveActivity(app.getPackageManager()).getClassName());
    }

    @Test
    @Config(application = FuApplication.class)
    public void deepLinkFromTheLauncherOpensTheFilterPanelOnTheRunningCameraScreen() throws Exception {
        // The app's servers: the local server stand-in.
        FilterTestServer localServer = new FilterTestServer();
        // The server is started from its default data folder before the app is launched, and
        // stopped after the assertions.
        localServer.startServer(new File(server.LocalServer.DEFAULT_DATA));
        Application app = RuntimeEnvironment.getApplication();

        // The loading page starts the camera screen, then runs the link, whose route starts it again.
        Activity screen = StartApp.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("ulike://main/filter"))
                .setPackage(app.getPackageName()), 2);

        // The route starts the camera screen a second time, yet exactly one MainActivity may be
        // resumed: the second start must reach the running screen instead of stacking a new one.
        assertEquals(1, ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(resumed -> resumed instanceof MainActivity).count());
        // The filter child must leave the running screen with its filter list shown.
        assertTrue(screen.findViewById(R.id.filter_container).findViewById(R.id.recyclerview_choose_filter).isShown());
        localServer.stopServer();
    }

    @Test
    public void listenerHearsStartOrFailure() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        RouteListener listener = new RouteListener() {
            @Override
            public void onStart(RouteRequest postInfo) {
                heard.add("start " + postInfo.getChild());
            }

            @Override
            public void onFailure(RouteRequest postInfo) {
                heard.add("failure " + postInfo);
            }

            @Override
            public void onSuccess(RouteRequest postInfo) {
            }

            @Override
            public void onComplete(RouteRequest postInfo) {
            }
        };
        Router router = Router.Companion.getRouter();

        // A null request makes navigate return null and reports onFailure with null, so heard
        // starts with "failure null".
        assertNull(router.navigate(null, listener, app, -1));
        // The request is built from a host/child string, so onStart hears the child settings; with
        // no query, the started intent has no url extra.
        router.navigate(router.createRequest("main/settings", null), listener, app, -1);

        assertEquals("[failure null, start settings]", heard.toString());
        // assertSame with null checks that no url extra was put at all, not merely an empty one.
        assertSame(null, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void listenerHearsSuccessAndCompleteOfAStartedRoute() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        RouteListener listener = new RouteListener() {
            @Override
            public void onStart(RouteRequest postInfo) {
                heard.add("start");
            }

            @Override
            public void onFailure(RouteRequest postInfo) {
                heard.add("failure");
            }

            @Override
            public void onSuccess(RouteRequest postInfo) {
                heard.add("success " + postInfo.getChild());
            }

            @Override
            public void onComplete(RouteRequest postInfo) {
                heard.add("complete " + postInfo.getChild());
            }
        };

        // Navigating the request itself, not through the router, must report start, then success
        // and complete, each with the request's child.
        Router.Companion.getRouter().createRequest("main/settings", null).navigate(listener, app, -1);

        assertNotNull(shadowOf(app).getNextStartedActivity());
        // Success and complete come after start, with no failure in between.
        assertEquals("[start, success settings, complete settings]", heard.toString());
    }
}
