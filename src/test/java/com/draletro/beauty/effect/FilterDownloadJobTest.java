/*
 * Serves a zipped filter pack from a temporary folder through FilterTestServer, runs
 * FilterDownloadProc on a FilterEffect pointing at it, and waits on a latch for the listener.
 * After success it reads the effect back from the app core's filter storage and checks the
 * unpacked file in the effect folder. The server starts before each test and stops after it, and
 * the core is initialised after the server starts.
 */
package com.draletro.beauty.effect;

import android.app.Application;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static com.draletro.beauty.basic.filter.FilterTestServer.zipPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Choosing a filter that is not on the phone yet: its pack is downloaded from the server, unpacked
 * into the effect folder and the filter is stored as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterDownloadJobTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws Exception {
        // The pack must sit at filter/901.zip under the served root, matching the zipUrl set in
        // the test. Its params entry is the file the test later finds unpacked.
        write(new File(data.getRoot(), "filter/901.zip"), zipPack("f901", "params", "{\"name\":\"f\"}"));
        localServer.startServer(data.getRoot());
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        localServer.stopServer();
    }

    @Test
    public void downloadsUnpacksAndStoresAFilter() throws Exception {
        FilterEffect effect = new FilterEffect();
        effect.setEffectId(901L);
        effect.setVersion(2);
        effect.setType(5);
        effect.setZipUrl("filter/901.zip");
        // Both listener methods count down, so the wait ends on failure as well as on success.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener record which callback ran.
        final boolean[] succeeded = new boolean[1];
        new FilterDownloadProc(new FilterDownloadProc.DownloadStateListener() {
            @Override
            public void onStateSuccess() {
                succeeded[0] = true;
                done.countDown();
            }

            @Override
            public void onStateFailure() {
                done.countDown();
            }
        }).start("http://" + System.getProperty(LocalServerRoute.PROPERTY) + "/", effect, 5);

        // await returns false when neither callback arrives within 10 seconds, which fails here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(succeeded[0]);
        FilterEffect stored = AppCore.getInstance().getFilterStorageV2().getEffectById(901L);
        // 3 is the download status the storage must hold after a finished download.
        assertEquals(3, stored.getDownloadStatus());
        // The folder name joins effect id and version: 901 and 2 give 901_2.
        assertTrue(new File(StoragePaths.EFFECT_DIR + "/901_2/params").exists());
    }
}
