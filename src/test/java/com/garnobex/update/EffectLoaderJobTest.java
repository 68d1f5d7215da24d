package com.garnobex.update;

import android.app.Application;
import android.os.Looper;

import com.garnobex.lib.sdk.update.core.NoSuchEffectException;
import com.garnobex.lib.sdk.update.core.download.EffectDownloader2;
import com.garnobex.lib.sdk.update.core.download.EffectZipInfo;
import com.lemon.app.AppInitializer;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.EffectStorageBase;
import com.lemon.faceu.common.storage.FilterEffect;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.disposables.Disposable;
import kotlin.Pair;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The effect loaders: the default loader fetches the effect list from the server (the local
 * stand-in) and stores it; the list's effect is then downloaded, unpacked and stored as
 * downloaded with the settings of its pack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectLoaderJobTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        File dir = data.getRoot();
        String list = "{\"ret\":0,\"data\":{\"url_prefix\":\"https://res.example/effect/\",\"checked_id\":0,\"version\":3,"
                + "\"firsts\":[{\"id\":1,\"name\":\"hot\",\"seconds\":[701,702]}],"
                + "\"resources\":[{\"id\":701,\"name\":\"a\",\"display_name\":\"a\",\"version\":1,\"type\":5,\"publish_time\":1700000000000,\"url\":\"701.zip\"},"
                + "{\"id\":702,\"name\":\"b\",\"display_name\":\"b\",\"version\":1,\"type\":5,\"publish_time\":1700000000000,\"url\":\"702.zip\"}]}}";
        write(new File(dir, "main.backend.example/api/v1/beautyfilter"), list.getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "res.example/effect/701.zip"), pack("{\"cyclicCount\":2}"));
        server = LocalServer.start(0, dir);
        System.setProperty(LocalServerRoute.PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty"); // as BeautyInit does at start
        new File(StoragePaths.ROOT_DIR).mkdirs(); // made at start by LaunchInitManager
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(LocalServerRoute.PROPERTY);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static byte[] pack(String params) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("e701/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("e701/params.txt"));
            zip.write(params.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void idleUntil(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void listIsLoadedAndItsEffectDownloaded() throws Exception {
        final List<Pair<EffectListInfo, EffectStorageBase>> lists = new ArrayList<>();
        Disposable sub = DefaultEffectLoader.INSTANCE.createEffectObservable().subscribe(lists::add);
        idleUntil(lists);
        sub.dispose();
        assertEquals(1, lists.size());
        EffectListInfo list = lists.get(0).getFirst();
        assertSame(AppCore.getInstance().getEffectStorageV2(), lists.get(0).getSecond());
        assertEquals(2, list.getResources().size());

        EffectInfoManager manager = new EffectInfoManager(list, lists.get(0).getSecond());
        assertEquals(2, manager.getEffectsInGroup(1).size());
        EffectDownloader2 downloader = new EffectDownloader2(manager);
        final List<EffectZipInfo> zips = new ArrayList<>();
        downloader.downloadEffect(701, false, true).subscribe(zips::add);
        idleUntil(zips);
        EffectZipInfo zip = zips.get(0);
        assertTrue(new File(zip.getUnzipFilePath()).isDirectory());
        FilterEffect stored = AppCore.getInstance().getEffectStorageV2().getEffectById(701);
        assertEquals(3, stored.getDownloadStatus());
        assertEquals(zip.getUnzipFilePath(), stored.getUnzipUrl());
        assertEquals(2, stored.getCyclicCount());

        try {
            downloader.downloadEffect(999, false, true).blockingFirst();
            throw new AssertionError("an effect that is not in the list was downloaded");
        } catch (RuntimeException expected) {
            assertEquals(999, ((NoSuchEffectException) expected.getCause()).getEffectId());
        }
    }
}
