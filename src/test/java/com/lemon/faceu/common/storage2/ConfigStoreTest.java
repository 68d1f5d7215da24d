/*
 * Each test initializes AppCore afresh and works through the config stores it opens. Values set
 * are read back at once. After close, a second store opened on the same database returns every row
 * through queryAll as strings, so int 3 under key 81 comes back as "3" under "81". The last test
 * switches the logged-in account and checks that the new account's store does not see the previous
 * one's value.
 */
package com.lemon.faceu.common.storage2;

import android.app.Application;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * The key-value config stores AppCore opens at start, on common.db and on the user's own
 * database: values set are read back at once and reach their table when the store flushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {

    @Test
    public void systemConfigKeepsValuesAndWritesThemToCommonDb() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        SysConfigStorage2 store = AppCore.getInstance().getConfigStoreImpl();

        // One key is a string and one is an int; int keys land in the table as their decimal text.
        store.setString("tt_tdid", "device-1");
        store.setInt(81, 3);
        assertEquals("device-1", store.getString("tt_tdid", ""));
        assertEquals(3, store.getInt(81, 0));

        // Closing flushes the pending values so that the separate store below can read them.
        store.close();
        HashMap<String, String> rows = new SysConfigStorage2(new DatabaseOpener(app, "common.db")).queryAll();
        assertEquals("device-1", rows.get("tt_tdid"));
        assertEquals("3", rows.get("81"));
    }

    @Test
    public void userConfigIsWrittenToTheUsersOwnDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        AppCore.getInstance().loadLastLoginInfo();
        AccountStorage user = AppCore.getInstance().getLoginInfo();

        user.getIntroStore().setInt(20100, 1);
        assertEquals(1, user.getIntroStore().getInt(20100, 0));

        user.getIntroStore().close();
        // A second store on the user database named 7107106 reads the flushed row back as the
        // string "1".
        HashMap<String, String> rows = new UserConfigStorage2(new FaceuDatabaseHelper(app, "7107106")).queryAll();
        assertEquals("1", rows.get("20100"));
    }

    @Test
    public void anotherAccountLoggedInReadsItsOwnUserConfig() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        // The first account stores 0 under 20114.
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20114, 0);

        // Logging in as account 2001 replaces the login info, and with it the intro store.
        AppCore.getInstance().setLoginInfo("2001", "", "second", "13800000001", 0, "", "", "",
                "", "", "", false, 0, 0, null);
        // The default 1 comes back, so the 0 written for the previous account is not visible here.
        assertEquals(1, AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20114, 1));
    }
}
