package com.draletro.beauty.abtest;

import android.app.Application;
import android.os.Looper;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.config2.HttpSceneGlobalConfig;
import com.draletro.beauty.report.StatsReporter;
import com.lemon.faceu.common.core.AppCore;
import com.ss.android.tea.common.lib.AppLogNewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ab values the app really uses: the server's experiment id (serverABVid) comes with a reply
 * of the app's API (here the start-up global config request against the local server), the http
 * layer posts it as AbversSetEvent, and the reporter's ab listener reports it as
 * qingyan_libra_serverab_info. (The client ab path, AbManager.fetchAbTests, has an empty body in
 * the first commit and no entity class, so it fetches nothing.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAbJobTest {
    /**
     * Each test instance has its own server, started before the test and stopped after it.
     */
    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws Exception {
        // This starts only the server and points app.server at it, without the filter start-up
        // steps that start() also runs.
        localServer.startServer(new File(server.LocalServer.DEFAULT_DATA));
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
    }

    @After
    public void stopServer() {
        localServer.stopServer();
    }

    /** What the analytics layer was handed (read from its log; it uploads nothing here). */
    @SuppressWarnings("unchecked")
    private static List<String> sentEvents() throws Exception {
        // This reads the static events list of the analytics layer. The copy is taken under the
        // list's lock so the reporter thread can keep appending while the test iterates.
        Field f = AppLogNewUtils.class.getDeclaredField("events");
        f.setAccessible(true);
        List<String> events = (List<String>) f.get(null);
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static boolean waitForEvent(String prefix) throws Exception {
        // Up to 1000 rounds of about 10 ms, so roughly 10 s before giving up. The main looper is
        // idled each round so posted work runs.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : sentEvents()) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void serverAbVidOfAReplyIsReported() throws Exception {
        // the reporter starts on its own thread; an event it sends shows it is ready
        StatsReporter.reportMap("probe", Collections.singletonMap("k", "v"));
        // Events are logged as the name, a space, then the params, so "probe " matches only the
        // probe event itself.
        assertTrue(waitForEvent("probe "));

        new HttpSceneGlobalConfig().requestGlobalConfig(HttpSceneGlobalConfig.FLAG_UPGRADE);
        // The message lists every event sent, so a failure shows what did arrive.
        assertTrue(sentEvents().toString(),
                waitForEvent("qingyan_libra_serverab_info {\"serverABVid\":\"v_local_1\"}"));
    }
}
