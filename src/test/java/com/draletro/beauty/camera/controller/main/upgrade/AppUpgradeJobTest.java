/*
 * Tests AppUpgradeController against a FragmentHost that only records the fragments it is asked to
 * show. Its callback allows every upgrade and mirrors the upgrade-showing flag into a field.
 * Upgrade results reach the controller as UpdateResultEvents on the EventBus, and the main looper
 * is advanced after each post. A second test hands the controller a result bundle pointing at a
 * small apk file and reads the activity it starts.
 */
package com.draletro.beauty.camera.controller.main.upgrade;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.draletro.beauty.basisplatform.view.UpgradeFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.event.EventBus;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's app-upgrade prompt: an upgrade result that arrives shows the upgrade screen
 * over the camera, once; when that screen comes back with a downloaded apk, the system installer
 * is asked to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeJobTest {
    /**
     * Gives each test a fresh folder for the apk file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fragments the fake camera host was asked to show, in order.
     */
    private final List<Fragment> shown = new ArrayList<>();
    /**
     * An array so the anonymous callback can write to it; it becomes true when the controller
     * reports the upgrade screen as showing.
     */
    private final boolean[] upgradeShowing = {false};
    private AppUpgradeController controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before every test with no isInitialized check, and marks the app as in the
        // foreground.
        AppCore.initialize(app);
        AppCore.getInstance().setForeground(true);
        AppCore.getInstance().getConfigStore().setInt(41, 5);    // not "remind me later"
        AppCore.getInstance().getConfigStore().setLong(40, 1L);  // the dialog is due
        FragmentHost camera = new FragmentHost() {
            @Override
            public void showFragment(Fragment fragment) {
                shown.add(fragment);
            }
        };
        // canShowUpgrade and isUpgradeAllowed both return true, so nothing on the callback side
        // holds the prompt back. setShowing and setPending are ignored.
        controller = new AppUpgradeController(camera, new AppUpgradeController.UpgradeCallback() {
            public boolean canShowUpgrade() { return true; }
            public boolean isUpgradeAllowed() { return true; }
            public void setShowing(boolean value) { }
            public void setUpgradeShowing(boolean value) { upgradeShowing[0] = value; }
            public void setPending(boolean value) { }
        });
    }

    @After
    public void tearDown() {
        // Each test's controller is released once the test has run.
        controller.release();
    }

    private void upgradeResultArrives(String content) {
        UpdateResultEvent event = new UpdateResultEvent();
        event.result = content;
        EventBus.getInstance().post(event);
        // Advances the paused main looper by 300 ms so that work the controller posts on receiving
        // the event runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void upgradeResultShowsTheUpgradeScreenOnce() {
        String content = "{\"version\":\"9.9.9\",\"warntype\":1,\"content\":\"faster\"}";
        upgradeResultArrives(content);

        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof UpgradeFragment);
        Bundle args = shown.get(0).getArguments();
        // The raw result string is passed on unchanged under upgrade_arg, and the controller's
        // request code under fufragment:reqcode.
        assertEquals(content, args.getString("upgrade_arg"));
        assertEquals(AppUpgradeController.REQUEST_CODE_UPGRADE, args.getInt("fufragment:reqcode"));
        assertTrue(upgradeShowing[0]);

        // The same result arriving a second time must not show another fragment.
        upgradeResultArrives(content);
        assertEquals(1, shown.size());
    }

    @Test
    public void downloadedApkFromTheUpgradeScreenGoesToTheInstaller() throws Exception {
        File apk = folder.newFile("lite_9.9.9.apk");
        // Writes a few bytes so the file has content to take an MD5 of.
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Bundle back = new Bundle();
        back.putString("upgrade_install_path", apk.getPath());
        // The MD5 is computed from the file just written, so the path and the checksum in the
        // bundle agree.
        back.putString("upgrade_install_md5", IOUtil.getFileMd5(apk.getPath()));

        // The first argument is null; only the bundle carries the apk path and checksum.
        controller.installFromBundle(null, back);

        // Robolectric records activities started on the application; the next one is expected to
        // be the install intent.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is a VIEW action typed with the standard Android package archive MIME
        // type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
