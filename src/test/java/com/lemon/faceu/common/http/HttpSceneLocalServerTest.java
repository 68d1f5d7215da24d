/*
 * Tests HttpScene requests against a FilterTestServer that is started from
 * server.LocalServer.DEFAULT_DATA before each test and stopped after it. The answer arrives
 * asynchronously on the main looper, so callbacks collect results into lists and waitFor polls
 * until one arrives. Scenes are sent through the scene manager, the scene queue, or
 * UserExperienceScene.start. The tests check the success fields, failure for an unknown endpoint,
 * a reply without a url, and a scene started twice.
 */
package com.lemon.faceu.common.http;

import android.app.Application;
import android.os.Looper;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static org.junit.Assert.assertEquals;

/**
 * A scene goes through the app's scene queue and OkHttp client to the local server stand-in
 * (stubs/server) and its result reaches the caller on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpSceneLocalServerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * One server per test instance; startServer and stopServer frame each test.
     */
    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws Exception {
        // The server answers from the default data folder. AppCore is initialized only after the
        // server is up.
        localServer.startServer(new File(server.LocalServer.DEFAULT_DATA));
        AppCore.initialize(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        localServer.stopServer();
    }

    @Test
    public void guestUploadTokenSceneGetsTheServersAnswer() throws Exception {
        // The result joins the success flag, file name, token and url with spaces.
        assertEquals("[true guest_1.jpg local-token http://res.example/guest_1.jpg]", uploadTokenResults());
    }

    @Test
    public void missingEndpointEndsInFailure() throws Exception {
        final List<String> results = new ArrayList<>();
        // No file answers this path, so the scene fails and the failure data is null.
        HttpScene scene = new HttpScene("https://main.backend.example/api/v1/no_such_endpoint",
                new JSONObject(), Looper.getMainLooper());
        AppCore.getInstance().getSceneManager().submit(scene, recording(results));
        waitFor(() -> !results.isEmpty());
        assertEquals("[failure null]", results.toString());
    }

    @Test
    public void guestUploadTokenAnswerWithoutErrmsgIsASuccess() throws Exception {
        localServer.stopServer();
        // The server restarts on a folder holding one answer file whose path mirrors the request
        // host and path. Its data has no url, so the url field comes back empty.
        write(new File(data.getRoot(), "main.backend.example/api/v1/guest/uploadtoken"),
                "{\"ret\":0,\"data\":\"{\\\"filename\\\":\\\"guest_2.jpg\\\",\\\"qiniutoken\\\":\\\"local-token\\\"}\"}");
        localServer.startServer(data.getRoot());
        assertEquals("[true guest_2.jpg local-token ]", uploadTokenResults());
    }

    @Test
    public void sceneStartedTwiceForOneListenerLeavesTheQueueWorking() throws Exception {
        final List<String> results = new ArrayList<>();
        HttpScene.Callback listener = recording(results);
        HttpScene scene = new HttpScene(ApiUrls.guestUploadTokenUrl,
                new JSONObject(), Looper.getMainLooper());
        AppCore.getInstance().getSceneQueue().startScene(scene, listener);
        // Starting the same scene twice for one listener yields one success, and a later scene
        // still completes, so the queue is not left stuck.
        AppCore.getInstance().getSceneQueue().startScene(scene, listener);
        waitFor(() -> !results.isEmpty());

        assertEquals("[true guest_1.jpg local-token http://res.example/guest_1.jpg]", uploadTokenResults());
        // Only one success is recorded for the duplicate start.
        assertEquals("[success]", results.toString());
    }

    /** A scene callback that adds "success" or "failure <data>" to results. */
    private static HttpScene.Callback recording(final List<String> results) {
        // Adds one entry per call, so the list's size shows how many times the scene answered.
        return new HttpScene.Callback() {
            @Override
            public void onSuccess(HttpScene scene, JSONObject data) {
                results.add("success");
            }

            @Override
            public void onFailure(HttpScene scene, JSONObject data) {
                results.add("failure " + data);
            }
        };
    }

    /** Starts the guest upload-token scene and gives its results once it answers. */
    private static String uploadTokenResults() throws Exception {
        final List<String> results = new ArrayList<>();
        // The callback fires once with the parsed fields, joined in the same order as the expected
        // strings.
        new UserExperienceScene(new JSONObject(), new UserExperienceScene.Callback() {
            @Override
            public void onResult(boolean success, String fileName, String qiniuToken, String url) {
                results.add(success + " " + fileName + " " + qiniuToken + " " + url);
            }
        }).start();
        // Returns only once the callback has run, so the joined string is complete.
        waitFor(() -> !results.isEmpty());
        return results.toString();
    }
}
