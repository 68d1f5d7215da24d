package com.draletro.beauty.effect;

import android.app.Application;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Choosing a filter that is not on the phone yet: its pack is downloaded from the server, unpacked
 * into the effect folder and the filter is stored as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterDownloadJobTest {
    private HttpServer localServer;
    private String previousServer;

    @Before
    public void startServer() throws Exception {
        final byte[] zip = filterPack("{\"name\":\"f\"}");
        localServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        localServer.createContext("/filter/901.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        localServer.start();
        previousServer = System.getProperty("app.server");
        System.setProperty("app.server", "127.0.0.1:" + localServer.getAddress().getPort());
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        localServer.stop(0);
        if (previousServer == null) {
            System.clearProperty("app.server");
        } else {
            System.setProperty("app.server", previousServer);
        }
    }

    @Test
    public void downloadsUnpacksAndStoresAFilter() throws Exception {
        FilterEffect effect = new FilterEffect();
        effect.setEffectId(901L);
        effect.setVersion(2);
        effect.setType(5);
        effect.setZipUrl("filter/901.zip");
        final CountDownLatch done = new CountDownLatch(1);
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
        }).start("http://127.0.0.1:" + localServer.getAddress().getPort() + "/", effect, 5);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(succeeded[0]);
        FilterEffect stored = AppCore.getInstance().getFilterStorageV2().getEffectById(901L);
        assertEquals(3, stored.getDownloadStatus());
        assertTrue(new File(StoragePaths.EFFECT_DIR + "/901_2/params").exists());
    }

    private static byte[] filterPack(String params) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("f901/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("f901/params"));
            zip.write(params.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
