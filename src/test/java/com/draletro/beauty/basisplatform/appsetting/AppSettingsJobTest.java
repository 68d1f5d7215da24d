/*
 * Tests AppSettingsActivity under Robolectric with AppCore initialized and the last login info
 * loaded before each test. Each test opens a fresh screen with open(), finds preferences by their
 * string-resource keys with pref(), and drives them by clicking a row's switch or by calling the
 * click listener directly. It then checks the stored config, the disk cache, or the intents the
 * screen started, which the activity shadow queues. The developer-mode test keeps its controller
 * so it can pause and resume the same screen.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.basisplatform.notifysetting.NotificationSettingActivity;
import com.draletro.beauty.uimodule.view.SettingItem;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.cache.FuDiskLruCache;
import com.lemon.app.AppInitializer;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: its watermark switch, its clear-cache entry and the developer-mode entry
 * that the debug mode shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsJobTest {

    @Before
    public void init() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // Needs the initialize call above first, since it goes through AppCore.getInstance().
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
    }

    /**
     * setup() runs the create, start and resume steps, so the preference screen is built when this
     * returns.
     */
    private static AppSettingsActivity open() {
        return Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    /**
     * Returns null when no preference with that key is on the screen.
     */
    private static Preference pref(AppSettingsActivity act, int keyRes) {
        return act.findPreference(act.getString(keyRes));
    }

    @Test
    public void watermarkSwitchTurnsTheWatermarkOffAndOn() {
        AppSettingsActivity act = open();
        SwitchPreference watermark = (SwitchPreference) pref(act, R.string.basis_platform_water_mark_key);
        // The switch starts checked when nothing has been stored yet.
        assertTrue(watermark.isChecked());
        ListView list = act.findViewById(android.R.id.list);
        // getView builds a row view bound to this preference, and clicking its switch_btn runs the
        // same change handling as a tap in the list.
        watermark.getView(null, list).findViewById(R.id.switch_btn).performClick();

        assertFalse(watermark.isChecked());
        // The read default is "true", so this passes only if the click actually stored "false".
        assertEquals("false", AppCore.getInstance().getConfigStoreImpl().getString("sys_setting_watermark_click", "true"));
        assertEquals("empty", AppSettingPresenter.getWatermarkSetting());

        // A new row view is built, bound to the now unchecked state, so this click turns the
        // watermark back on.
        watermark.getView(null, list).findViewById(R.id.switch_btn).performClick();
        assertEquals("default", AppSettingPresenter.getWatermarkSetting());
        // a screen opened later shows the stored state
        assertTrue(((SwitchPreference) pref(open(), R.string.basis_platform_water_mark_key)).isChecked());
    }

    @Test
    public void clearCacheEmptiesTheDiskCaches() throws Exception {
        FuDiskLruCache cache = (FuDiskLruCache) AppContextProvider.getOneOffCache();
        // 300 * 1024 = 307200 bytes, about 0.293 MB, which the summary below shows as "0.3M" with
        // one decimal.
        AppContextProvider.copyStreamToCache(new ByteArrayInputStream(new byte[300 * 1024]), cache, "pic", true);
        AppSettingsActivity act = open();
        Preference cachePref = pref(act, R.string.basis_platform_clear_cache_key);
        assertEquals("0.3M", cachePref.getSummary().toString());

        // The listener is called directly, so no list row is needed.
        cachePref.getOnPreferenceClickListener().onPreferenceClick(cachePref);
        // The cache is emptied off the test thread: this polls up to 500 times at 10 ms, about 5
        // s, and stops as soon as the size is 0.
        for (int i = 0; i < 500 && cache.getSize() > 0; i++) {
            Thread.sleep(10);
        }
        // Lets the main-thread work posted after the clearing run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, cache.getSize());
        // Checks that the "pic" entry is gone, not only that the total size is 0.
        assertFalse(AppContextProvider.isCached(cache, "pic"));
    }

    @Test
    public void notificationEntryOpensTheNotificationSettings() {
        AppSettingsActivity act = open();
        Preference notify = pref(act, R.string.basis_platform_notify_set_key);
        notify.getOnPreferenceClickListener().onPreferenceClick(notify);
        // This takes the queued intent off the shadow's queue; it is null if nothing was started.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen's own intent is passed on, so the new screen starts with whatever
        // extras that intent carries.
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.item_friend_notification, R.id.item_follow_notification, R.id.item_fans_notification,
                R.id.item_live_notification, R.id.item_sound_notification, R.id.item_shake_notification,
                R.id.item_night_notification}) {
            // A missing view gives null, which fails the instanceof check just as a view of the
            // wrong type would.
            assertTrue(screen.findViewById(id) instanceof SettingItem);
        }
    }

    @Test
    public void albumEntryOpensTheGalleryOnlyWithStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.INSTANCE.init(app, "beauty"); // as BeautyInit does at start
        AppSettingsActivity act = open();
        Preference album = pref(act, R.string.basis_platform_photo_album_key);
        // The permission is granted after the screen opens, so the result depends on the state at
        // click time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album.getOnPreferenceClickListener().onPreferenceClick(album);
        // Only the intent's action is compared; the intent names no component here.
        assertEquals("com.draletro.beauty.open.GalleryEntryUI", shadowOf(act).getNextStartedActivity().getAction());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album.getOnPreferenceClickListener().onPreferenceClick(album);
        // The intent from the granted click was already taken at the check above, so null here
        // means the denied click started nothing.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void developerModeEntryFollowsTheDebugMode() {
        ActivityController<AppSettingsActivity> controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        AppSettingsActivity act = controller.get();
        // The developer-mode entry is absent until the stored value below is set.
        assertNull(act.getPreferenceScreen().findPreference(act.getString(R.string.basis_platform_developer_mode_key)));

        // Stores 1 under config key 22; the test expects the entry to follow this value.
        AppCore.getInstance().getConfigStore().setInt(22, 1);
        // The entry shows only after pause and resume, so the screen reads the stored value on
        // resume rather than when it changes.
        controller.pause().resume();
        assertNotNull(act.getPreferenceScreen().findPreference(act.getString(R.string.basis_platform_developer_mode_key)));
    }
}
