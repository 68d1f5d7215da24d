/*
 * Before each test it sets up the core and loads the last login info, so getLoginInfo is not null.
 * Each test then sends its broadcast to the application and idles the main looper, so the
 * receivers run before the checks. The upgrade test sends no broadcast itself: it feeds upgrade
 * info to UpgradeManager and checks the activity that ends up started.
 */
package com.draletro.beauty.receivers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.KeyConfigStorageBase;
import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.common.upgrade.UpgradeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's receivers: a language change resets the stored list versions so the lists are
 * fetched again in the new language; a forced logout (also sent by a forced upgrade) switches to
 * guest mode and reopens the main screen on its login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiversJobTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        AppCore.getInstance().loadLastLoginInfo();
    }

    @Test
    public void localeChangeResetsTheListVersions() {
        // The store belongs to the current login info loaded in start.
        KeyConfigStorageBase store = AppCore.getInstance().getLoginInfo().getGlobalStore();
        // Keys 20204 and 20214 start non-zero and 1011 starts at 0, so each reset shows up as a
        // change.
        store.setLong(20204, 123L);
        store.setInt(20214, 7);
        store.setInt(1011, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults of -1 tell a stored 0 apart from a missing key.
        assertEquals(0L, store.getLong(20204, -1L));
        assertEquals(0, store.getInt(20214, -1));
        assertEquals(1, store.getInt(1011, -1));
    }

    @Test
    public void forcedLogoutGoesToGuestModeAndTheLoginPage() {
        // Guest mode starts off, so the switch the receiver makes can be seen.
        LoginHelper.setGuestMode(false);
        // Sent as an ordered broadcast, with no receiver permission required.
        app.sendOrderedBroadcast(new Intent("com.lemon.faceu.action.force_offline"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginHelper.isGuestMode());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("login_page", main.getStringExtra("launch_case"));
        // The switch extra is expected to be true; false is what comes back when it is missing.
        assertTrue(main.getBooleanExtra("mainactivity:switch", false));
    }

    @Test
    public void forcedUpgradeReopensTheMainScreenWithTheUpgrade() throws Exception {
        // A warntype of 2 is the case this test expects to reopen the main screen.
        JSONObject info = new JSONObject().put("version", "10.0.0").put("warntype", 2)
                .put("downloadurl", "https://res.example/upgrade/lite_10.apk");
        UpgradeManager.onUpgradeInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("mainactivity:upgrade", false));
        // upgrade_arg carries the upgrade info as a JSON string, and its version must match the
        // one given.
        assertEquals("10.0.0", new JSONObject(main.getStringExtra("upgrade_arg")).getString("version"));
    }
}
