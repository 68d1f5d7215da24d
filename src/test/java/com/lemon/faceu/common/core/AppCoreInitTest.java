package com.lemon.faceu.common.core;

import android.app.Application;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.storage2.AccountStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * App start: AppCore.initialize opens the prefs, the config store and the databases, and
 * loadLastLoginInfo brings up the (guest) session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCoreInitTest {

    /**
     * Each test gets a fresh application with empty prefs, so this start is a first install and
     * not an upgrade.
     */
    @Test
    public void firstStartMarksNewInstallAndOpensStores() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        AppCore core = AppCore.getInstance();

        assertTrue(core.isFirstInstall());
        assertFalse(core.isUpgraded());
        assertEquals("0", core.getOldFlag());
        assertEquals("1.0.0", core.getVersion());

        // The config store AppCore opened keeps a value under an int key.
        core.getConfigStore().setInt(20001, 5);
        assertEquals(5, core.getConfigStore().getInt(20001, 0));

        assertNotNull(core.getEffectStorage());
        assertNotNull(core.getFilterStorage());
        assertNotNull(core.getAudioStorage());

        // With no saved account, loadLastLoginInfo brings up the guest session, whose uid is
        // 7107106.
        core.loadLastLoginInfo();
        AccountStorage session = core.getLoginInfo();
        assertNotNull(session);
        assertEquals("7107106", session.getUid());
    }

    @Test
    public void deviceConfigFromTheStoreIsAppliedAtStart() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // Slot 2 holds the server's device config; slot 1 (an override) is empty.
        AppCore.getInstance().getConfigStore().setString(2,
                "{[camera_hqSupport=1|camera_screenFlashSupported=0|record_useMultipleOf16=1|camera_hdPicResize=front:1280x720]}");
        // CompatConfig's fields are static, and each load overwrites what the previous load set.
        CompatConfig.loadDeviceInfo();
        assertEquals(1, CompatConfig.cameraInfo.hqSupport);
        assertFalse(CompatConfig.cameraInfo.screenFlashSupported);
        assertTrue(CompatConfig.recordInfo.isUseMultipleOf16());
        // "front:1280x720" becomes a map entry for "front" whose point has x = 1280 and y = 720.
        assertEquals(1280, CompatConfig.cameraInfo.getHdPicResizeInfo().get("front").x);

        // A new config string replaces the old values; keys it lacks go back to their defaults.
        AppCore.getInstance().getConfigStore().setString(2, "{[camera_hqSupport=0]}");
        CompatConfig.loadDeviceInfo();
        assertEquals(0, CompatConfig.cameraInfo.hqSupport);
        // With the key absent, screenFlashSupported falls back to true and useMultipleOf16 to
        // false.
        assertTrue(CompatConfig.cameraInfo.screenFlashSupported);
        assertFalse(CompatConfig.recordInfo.isUseMultipleOf16());
    }

    @Test
    public void secondStartOfSameVersionIsNotFirstInstall() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        // Within one test the prefs persist, so the second initialize sees the version the first
        // one saved. The old flag then reads "2".
        AppCore.initialize(app);
        assertFalse(AppCore.getInstance().isFirstInstall());
        assertEquals("2", AppCore.getInstance().getOldFlag());
    }
}
