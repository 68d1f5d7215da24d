/*
 * A Robolectric test of the upgrade path of UserDataTransfer.transfer. It seeds the preferences an
 * older install leaves behind, saves a login for uid 55501, and puts one row in that user's
 * userconfig table and one in the shared sysconfig table. It then runs the transfer once. It
 * checks that both values can be read from the app's config store and that the transfer flag is
 * set in the same preferences.
 */
package com.lemon.faceu.startup;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.FaceuDatabaseHelper;
import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.common.storage2.LoginInfo;
import com.lemon.faceu.common.storage2.SysConfigStorage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Start after an upgrade from a version above the threshold: the transfer carries the last user's
 * old settings and the old sysconfig table into the sys_kv_config store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataTransferTest {

    @Test
    public void upgradeCarriesOldSettingsIntoTheNewStore() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so these old-install values are stored before
        // AppCore.initialize runs.
        prefs.edit().putString("vr", "0.9.0").putInt("current_version_code", 300000000)
                .putString("account", "olduser").commit();
        AppCore.initialize(app);

        LoginInfo info = new LoginInfo();
        info.setUid("55501");
        info.setFaceuid("olduser");
        info.setToken("t1");
        LoginHelper.saveLoginInfo(info);
        ContentValues userRow = new ContentValues();
        userRow.put("key", 777);
        userRow.put("value", "on");
        // The database is opened with the uid saved in the login info, so the row goes into that
        // user's userconfig table.
        new FaceuDatabaseHelper(app, "55501").getWritableDatabase().insert("userconfig", null, userRow);
        ContentValues sysRow = new ContentValues();
        sysRow.put("key", 778);
        sysRow.put("value", "old-sys");
        AppCore.getInstance().getCommonDb().getWritableDatabase().insert("sysconfig", null, sysRow);

        UserDataTransfer.INSTANCE.transfer();

        SysConfigStorage2 store = AppCore.getInstance().getConfigStoreImpl();
        // The user row's key 777 is expected back as "20777", while the sys row's key 778 keeps
        // its number.
        assertEquals("on", store.getString("20777", ""));
        assertEquals("old-sys", store.getString("778", ""));
        assertTrue(prefs.getBoolean("is_user_config_transfered", false));
    }
}
