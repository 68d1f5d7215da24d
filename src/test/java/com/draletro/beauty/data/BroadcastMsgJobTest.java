/*
 * Feeds broadcast messages to a logged-in SubCoreApp by posting BroadCastMsgEvents on the
 * EventBus. The outcome is read from Robolectric's shadow NotificationManager and from the login's
 * global store. Before each test the module is logged in with the app set to the background, and
 * onRefresh is called on it afterwards.
 */
package com.draletro.beauty.data;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.BroadCastMsgEvent;
import com.lemon.faceu.sdk.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcast messages turned into notifications: once the user module is logged in, a broadcast
 * message that asks for a notice ("a":1) shows its text as a system notification while the app
 * is in the background, and an effect-update message also marks the effects for an update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastMsgJobTest {
    /**
     * The module under test; it is logged in before each test and refreshed after it.
     */
    private SubCoreApp module;

    @Before
    public void login() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        // The foreground flag is cleared before login, because notices are expected while the app
        // is in the background.
        AppCore.getInstance().setForeground(false);
        module = new SubCoreApp();
        module.onLogin(null);
    }

    @After
    public void logout() {
        module.onRefresh();
    }

    private static void receive(String message) {
        BroadCastMsgEvent event = new BroadCastMsgEvent();
        event.message = message;
        // No looper is idled after posting; the checks that follow read the notification list
        // straight away.
        EventBus.getInstance().post(event);
    }

    private static List<Notification> notifications() {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Every notification posted so far through the app's NotificationManager.
        return manager.getAllNotifications();
    }

    @Test
    public void messagesBecomeNotifications() {
        receive("{\"t\":\"10004\",\"a\":\"1\",\"c\":\"New looks are in\",\"deeplink\":\"ulike://main\"}");
        // A type 10004 message with a = 1 yields one notification whose content text is the
        // message's c field.
        assertEquals(1, notifications().size());
        assertEquals("New looks are in", shadowOf(notifications().get(0)).getContentText().toString());

        receive("{\"t\":\"10000\",\"a\":\"1\",\"c\":\"New effects\"}");
        assertEquals(2, notifications().size());
        // A type 10000 message adds a second notification and sets global store key 20079 to 1, up
        // from its default of 0.
        assertEquals(1, AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20079, 0));
    }

    @Test
    public void messagesWithoutTypeOrNoticeShowNothing() {
        receive("{\"a\":\"1\",\"c\":\"no type\"}");
        receive("{\"t\":\"10004\",\"a\":\"0\",\"c\":\"silent\"}");
        // A message with no t, one with a = 0 and text that is not JSON each leave the
        // notification list empty.
        receive("not json");
        assertEquals(0, notifications().size());
    }
}
