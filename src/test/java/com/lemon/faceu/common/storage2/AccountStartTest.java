/*
 * Tests that AppCore.initialize followed by loadLastLoginInfo creates a guest account on the first
 * start. On a second start in the same test, it must find the same account, with nickname guest
 * and uid 7107106. The second test saves a mass and then a talker for it through the login's
 * stores, and reads the talker back.
 */
package com.lemon.faceu.common.storage2;

import android.app.Application;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The first start saves a guest account in common.db; the next start finds it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountStartTest {

    @Test
    public void guestAccountSavedAtFirstStartIsFoundAtTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.initialize(app);
        AppCore.getInstance().loadLastLoginInfo();
        assertTrue(AccountStore.isInactiveUser());

        // Second initialize in the same process, so the account must come from what the first
        // start saved.
        AppCore.initialize(app);
        AppCore.getInstance().loadLastLoginInfo();
        AccountInfo info = AccountStore.getAccountInfo(AppCore.getInstance().getAccount());
        assertEquals("guest", info.getNickname());
        assertEquals("7107106", AppCore.getInstance().getLoginInfo().getUid());
        // The reloaded guest still counts as an inactive user.
        assertTrue(AccountStore.isInactiveUser());
    }

    @Test
    public void talkerSavedToAMassWithNoTalkersYetIsKept() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        AccountStorage login = AppCore.getInstance().getLoginInfo();
        MassInfo mass = new MassInfo();
        mass.setMassid("m1");
        // The mass is saved before its talker and has no talkers yet; the talker list read back
        // must hold the new one.
        login.getMassInfoStore().save(mass);

        MassTalkersInfo talker = new MassTalkersInfo();
        talker.setMassid("m1");
        talker.setTalkerid("u2");
        login.getMassTalkersStore().save(talker);

        assertEquals("u2", login.getMassTalkersStore().getMassTalkers("m1").get(0).getTalkerid());
    }
}
