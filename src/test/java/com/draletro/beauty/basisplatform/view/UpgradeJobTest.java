/*
 * Robolectric tests of the app upgrade flow against a local HTTP server. Setup writes the apk
 * bytes and a globalconfig reply whose upgrade config carries the version, the download URL and
 * the md5 of those same bytes. It starts only the server, initializes AppCore in the foreground
 * and empties the upgrade folder. The main test chains the check through AppUpgradeScene, the
 * download from AppUpgradeAct and the installer intent. The other tests cover an md5 mismatch and
 * a failed reply.
 */
package com.draletro.beauty.basisplatform.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.basisplatform.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.upgrade.UpgradeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App upgrade, as the settings' "check for update" runs it: the check asks the upgrade server
 * (the local stand-in) for a newer version, the upgrade screen downloads its apk on "upgrade" and
 * then prompts the system installer with it, once its md5 matches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeJobTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final FilterTestServer localServer = new FilterTestServer();
    /**
     * The same bytes are served and hashed, so the downloaded file's md5 matches the one in the
     * reply.
     */
    private final byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        File dir = data.getRoot();
        write(new File(dir, "res.example/upgrade/lite_9.9.9.apk"), apk);
        // The md5 is taken from a copy on disk, because getFileMd5 reads from a path.
        File probe = new File(dir, "probe.apk");
        Files.write(probe.toPath(), apk);
        JSONObject cd = new JSONObject()
                .put("version", "9.9.9").put("warntype", 1).put("title", "New")
                .put("content", "faster").put("md5apk", IOUtil.getFileMd5(probe.getPath()))
                .put("downloadurl", "https://res.example/upgrade/lite_9.9.9.apk");
        // The upgrade config sits under data.config_map.upgrade.cd. The inner ret is the string
        // "0", while the outer ret is the number 0.
        String reply = "{\"ret\":0,\"data\":{\"ret\":\"0\",\"config_map\":{\"upgrade\":{\"cd\":" + cd + "}}}}";
        write(new File(dir, "main.backend.example/api/v1/globalconfig"), reply);
        // Only the server is started here; none of the filter panels' start-up is run.
        localServer.startServer(dir);
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().setForeground(true);
        // The upgrade folder is emptied so an apk left by an earlier test cannot satisfy the
        // exists check.
        IOUtil.deleteDirectoryByPath(StoragePaths.UPGRADE_DIR);
        new File(StoragePaths.ROOT_DIR).mkdirs(); // made at start by LaunchInitManager
    }

    @After
    public void stopServer() {
        // Matches startServer: only the server is stopped and the route property restored.
        localServer.stopServer();
    }

    @Test
    public void checkDownloadAndInstallPrompt() throws Exception {
        // check: the reply's upgrade config reaches the listener
        final List<JSONObject> replies = new ArrayList<>();
        AppUpgradeScene scene = new AppUpgradeScene();
        scene.setUpgradeListener(new AppUpgradeAct.UpgradeResultListener() {
            @Override
            public void onUpgradeResult(boolean networkIsOk, JSONObject replyJson) {
                assertTrue(networkIsOk);
                replies.add(replyJson);
            }
        });
        scene.requestUpgrade(768);
        // The reply arrives on another thread, and waitFor polls for it while running the main
        // looper.
        waitFor(() -> !replies.isEmpty());
        assertEquals("9.9.9", replies.get(0).getString("version"));

        // download: the upgrade screen fetches the apk when "upgrade" is tapped
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUpgradeAct.class);
        // The upgrade screen takes the whole config JSON as a string extra.
        intent.putExtra(AppUpgradeAct.UPGRADE_ARG_KEY, replies.get(0).toString());
        AppUpgradeAct act = Robolectric.buildActivity(AppUpgradeAct.class, intent).setup().get();
        // Runs the screen's posted start-up work before the button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View sure = act.findViewById(R.id.btn_update_sure);
        sure.performClick();
        final File apkFile = new File(UpgradeManager.getApkPathFromJson(replies.get(0).toString()));
        // Both conditions are needed: the file can exist while its bytes are still being written,
        // and the cleared downloading flag marks the end.
        waitFor(() -> apkFile.exists() && !UpgradeManager.getDownloading().get());
        assertTrue(apkFile.exists());
        // A length equal to the served bytes means the download is complete.
        assertEquals(apk.length, apkFile.length());

        // install prompt: the system installer is asked to open the apk
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains the started intents in order until one with ACTION_VIEW turns up; any others
            // are skipped.
            for (Intent next = app.getNextStartedActivity(); next != null && started[0] == null; next = app.getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The upgrade screen finishes itself after prompting the installer.
        assertTrue(act.isFinishing());
    }

    @Test
    public void apkWithAnotherMd5IsDeletedNotInstalled() throws Exception {
        UpgradeManager.createDir();
        File apkFile = new File(StoragePaths.UPGRADE_DIR, "lite_1.apk");
        Files.write(apkFile.toPath(), apk);
        // The given md5 differs from the file's, so no activity may be started and the file must
        // be removed.
        UpgradeManager.installApk(true, apkFile.getPath(), "0123456789abcdef0123456789abcdef");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(apkFile.exists());
    }

    @Test
    public void failedCheckIsReportedToTheListener() throws Exception {
        // Overwrites the reply that setup wrote, in the folder the server reads, before the
        // request is made; the test expects ret 1 to be reported as a failure.
        write(new File(data.getRoot(), "main.backend.example/api/v1/globalconfig"), "{\"ret\":1,\"errmsg\":\"busy\"}");
        final List<Boolean> results = new ArrayList<>();
        AppUpgradeScene scene = new AppUpgradeScene();
        scene.setUpgradeListener(new AppUpgradeAct.UpgradeResultListener() {
            @Override
            public void onUpgradeResult(boolean networkIsOk, JSONObject replyJson) {
                results.add(networkIsOk);
            }
        });
        scene.requestUpgrade(768);
        waitFor(() -> !results.isEmpty());
        // The error reply reaches the listener with networkIsOk set to false.
        assertFalse(results.get(0));
    }
}
