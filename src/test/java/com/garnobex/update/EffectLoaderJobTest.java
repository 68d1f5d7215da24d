/*
 * Checks that an effect list served over HTTP reaches the app's effect storage and that one of its
 * effects can then be downloaded, unpacked and recorded. The setup writes the list JSON and a zip
 * into a temporary folder, starts a local server over that folder, then initializes AppCore, loads
 * the last login and runs AppInitializer, in that order. In the test, the default loader emits a
 * pair of list and storage. An EffectInfoManager is built from that pair and handed to
 * EffectDownloader2. Each step reads what the previous one produced, and the storage it writes is
 * read back through AppCore.
 */
package com.garnobex.update;

import android.app.Application;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.garnobex.lib.sdk.update.core.NoSuchEffectException;
import com.garnobex.lib.sdk.update.core.download.EffectDownloader2;
import com.garnobex.lib.sdk.update.core.download.EffectZipInfo;
import com.lemon.app.AppInitializer;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.EffectStorageBase;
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
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import kotlin.Pair;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static com.draletro.beauty.basic.filter.FilterTestServer.zipPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The effect loaders: the default loader fetches the effect list from the server (the local
 * stand-in) and stores it; the list's effect is then downloaded, unpacked and stored as
 * downloaded with the settings of its pack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectLoaderJobTest {
    /**
     * A fresh folder per test, deleted afterwards. The server serves the files written into it
     * under names made of host and request path.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws Exception {
        File dir = data.getRoot();
        // The list has one group, id 1, whose members are 701 and 702. Each resource url is
        // relative to url_prefix. Only 701.zip is written below, so only effect 701 can be
        // fetched.
        String list = "{\"ret\":0,\"data\":{\"url_prefix\":\"https://res.example/effect/\",\"checked_id\":0,\"version\":3,"
                + "\"firsts\":[{\"id\":1,\"name\":\"hot\",\"seconds\":[701,702]}],"
                + "\"resources\":[{\"id\":701,\"name\":\"a\",\"display_name\":\"a\",\"version\":1,\"type\":5,\"publish_time\":1700000000000,\"url\":\"701.zip\"},"
                + "{\"id\":702,\"name\":\"b\",\"display_name\":\"b\",\"version\":1,\"type\":5,\"publish_time\":1700000000000,\"url\":\"702.zip\"}]}}";
        write(new File(dir, "main.backend.example/api/v1/beautyfilter"), list);
        // The pack holds folder e701 with params.txt. Its cyclicCount of 2 is what the stored
        // effect must report after download.
        write(new File(dir, "res.example/effect/701.zip"), zipPack("e701", "params.txt", "{\"cyclicCount\":2}"));
        localServer.startServer(dir);
        // AppCore must exist before loadLastLoginInfo and before the effect storage is fetched
        // through it later.
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty"); // as BeautyInit does at start
        new File(StoragePaths.ROOT_DIR).mkdirs(); // made at start by LaunchInitManager
    }

    @After
    public void stopServer() {
        // Each test gets its own server over its own folder, so the running one is stopped here.
        localServer.stopServer();
    }

    @Test
    public void listIsLoadedAndItsEffectDownloaded() throws Exception {
        final List<Pair<EffectListInfo, EffectStorageBase>> lists = new ArrayList<>();
        // Emissions are collected into a list, and the test polls until one arrives. Disposing
        // right after stops later emissions, and the size check then requires that exactly one
        // came before that.
        Disposable sub = DefaultEffectLoader.INSTANCE.createEffectObservable().subscribe(lists::add);
        waitFor(() -> !lists.isEmpty());
        sub.dispose();
        assertEquals(1, lists.size());
        EffectListInfo list = lists.get(0).getFirst();
        // The emitted storage must be the same instance AppCore holds; otherwise the getEffectById
        // read below would not see the downloader's write.
        assertSame(AppCore.getInstance().getEffectStorageV2(), lists.get(0).getSecond());
        assertEquals(2, list.getResources().size());

        EffectInfoManager manager = new EffectInfoManager(list, lists.get(0).getSecond());
        // Group 1 lists 701 and 702, hence two effects.
        assertEquals(2, manager.getEffectsInGroup(1).size());
        assertTrue(manager.getEffectsInGroup(2).isEmpty()); // a group the list does not have
        EffectDownloader2 downloader = new EffectDownloader2(manager);
        final List<EffectZipInfo> zips = new ArrayList<>();
        // Only the first emitted zip info is used.
        downloader.downloadEffect(701, false, true).subscribe(zips::add);
        waitFor(() -> !zips.isEmpty());
        EffectZipInfo zip = zips.get(0);
        assertTrue(new File(zip.getUnzipFilePath()).isDirectory());
        FilterEffect stored = AppCore.getInstance().getEffectStorageV2().getEffectById(701);
        // After download the stored record for 701 carries status 3, the emitted unzip path and
        // the cyclic count read from the pack.
        assertEquals(3, stored.getDownloadStatus());
        assertEquals(zip.getUnzipFilePath(), stored.getUnzipUrl());
        assertEquals(2, stored.getCyclicCount());

        try {
            // blockingFirst rethrows a checked error wrapped in a RuntimeException, so the id
            // error is looked for as the cause.
            downloader.downloadEffect(999, false, true).blockingFirst();
            // AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow it.
            throw new AssertionError("an effect that is not in the list was downloaded");
        } catch (RuntimeException expected) {
            // If the cause is another type, the cast throws and the test fails.
            assertEquals(999, ((NoSuchEffectException) expected.getCause()).getEffectId());
        }
    }
}
