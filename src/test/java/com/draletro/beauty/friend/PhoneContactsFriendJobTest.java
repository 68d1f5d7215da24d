/*
 * Follows a friend-register message through to the new-friend notification. A ContentProvider
 * registered under the contacts authority serves as the phone book, returning the same two rows
 * whatever the query. joinedTicker builds the message JSON, hands it to FriendRegMsgExtension,
 * posts the notification and reads its ticker from Robolectric's shadow NotificationManager. One
 * test expects the matching phone-book name and a counter in the global store; the other expects
 * the nickname for a number not in the book.
 */
package com.draletro.beauty.friend;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.draletro.beauty.msg.FriendRegMsgExtension;
import com.draletro.beauty.msg.MsgExtensionRegistry;
import com.lemon.faceu.common.core.AppCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact who joins: the friend-register message is stored, and the new-friend notification
 * names the friend as the phone book does (the number matched after normalising), else by the
 * nickname the server sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneContactsFriendJobTest {

    /** The phone book, as the contacts provider answers a phone query. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are built against whatever projection the caller asked for, so the caller must
            // request exactly three columns in id, name, number order, or addRow throws.
            // Selection, arguments and sort are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            // The first number carries a country code, spaces and dashes, so it matches the
            // message's bare digits only after normalising. The short second number matches
            // neither test's message.
            c.addRow(new Object[]{1L, "Alice", "+86 138-0013-8000"});
            c.addRow(new Object[]{2L, "Short", "10086"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void init() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    private static String joinedTicker(String phone, String nickname) throws Exception {
        // The phone goes under "p" and, with a "u_" prefix, under "s"; the nickname goes under
        // "n". "d" is the current clock in milliseconds as a string.
        JSONObject msg = new JSONObject().put("d", String.valueOf(System.currentTimeMillis()))
                .put("s", "u_" + phone).put("p", phone).put("n", nickname).put("f", "");
        new FriendRegMsgExtension().handleMessage(null, msg, new MsgExtensionRegistry.ExtensionResult());
        Context ctx = RuntimeEnvironment.getApplication();
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // The notification is posted explicitly with an immutable PendingIntent wrapping an empty
        // Intent. The shadow is then asked for the notification recorded under id 0, and its
        // ticker text is returned.
        AppCore.getInstance().getNotificationHelper().postNewFriendNotification(1, pi);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        return n.tickerText.toString();
    }

    @Test
    public void joinedContactIsNamedAsInThePhoneBook() throws Exception {
        assertEquals("Alice新加入", joinedTicker("13800138000", "ally"));
        // After one joined contact, the global store's integer at key 20017 reads 1.
        assertEquals(1, AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20017, 0));
    }

    @Test
    public void joinedStrangerIsNamedByNickname() throws Exception {
        // With no phone-book match, the ticker falls back to the nickname from the message.
        assertEquals("bob新加入", joinedTicker("13900139000", "bob"));
    }
}
