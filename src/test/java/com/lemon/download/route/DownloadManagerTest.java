/*
 * Starts a local file server over a temporary data folder before each test, stops it after each,
 * and drives DownloadManager against it. A listener records completion or error in volatile
 * fields, which the test thread polls with waitFor. One test fetches an existing resource and
 * checks the reported total and the file contents. The other asks for an absent resource and
 * expects a StatusCodeRouteException.
 */
package com.lemon.download.route;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.lemon.app.AppInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's download manager fetches a resource of the app's servers (here the local server
 * stand-in, where app.server points them) into the given file and reports completion on the UI
 * thread; a missing resource is reported as a status-code error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws IOException {
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty");
        File data = folder.newFolder("data");
        write(new File(data, "cdn.example/res/lens/pose.zip"), "pose bytes");
        localServer.startServer(data);
    }

    @After
    public void stopServer() {
        localServer.stopServer();
    }

    /**
     * Callbacks arrive off the test thread, so the fields are volatile for the polling thread to
     * see them. done is written last, after total or error, so once it reads true the other field
     * is already visible.
     */
    static class Result implements DownloadListener {
        volatile boolean done;
        volatile long total;
        volatile RouteException error;

        @Override
        public void onProgress(long downloaded, long total) {
        }

        @Override
        public void onComplete(long downloaded, long total) {
            this.total = total;
            done = true;
        }

        @Override
        public void onError(RouteException e) {
            error = e;
            done = true;
        }
    }

    @Test
    public void downloadsTheResourceIntoTheFile() throws Exception {
        // Each test gets its own cache folder from the temporary folder, so nothing carries over
        // between tests.
        DownloadManager manager = new DownloadManager(folder.newFolder("cache").getPath(), false, null);
        File target = new File(folder.getRoot(), "pose.zip");
        Result result = new Result();

        manager.download("http://cdn.example/res/lens/pose.zip", target.getPath(), true, result);
        waitFor(() -> result.done);

        assertNull(result.error);
        // "pose bytes" is 10 bytes in UTF-8, the total passed to onComplete.
        assertEquals(10, result.total);
        assertEquals("pose bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingResourceIsAStatusCodeError() throws Exception {
        DownloadManager manager = new DownloadManager(folder.newFolder("cache").getPath(), false, null);
        // A cap of 1 retry keeps the failing download short before onError is called.
        manager.setMaxRetries(1);
        Result result = new Result();

        manager.download("https://cdn.example/res/lens/absent.zip", new File(folder.getRoot(), "absent.zip").getPath(), true, result);
        waitFor(() -> result.done);

        assertTrue(result.error instanceof StatusCodeRouteException);
    }
}
