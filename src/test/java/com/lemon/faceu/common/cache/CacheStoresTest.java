/*
 * Tests the file stores reached through AppContextProvider, plus the per-user prefs. storeAndRead
 * writes a string through copyStreamToCache and reads it back with its length. It then checks that
 * an output completed with false leaves no entry, and that remove deletes an entry. The same
 * checks run on the common, one-off and resource caches. The last test checks that a UserPrefs
 * flag lands in the shared-preferences file of the loaded user.
 */
package com.lemon.faceu.common.cache;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.prefs.UserPrefs;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.StreamOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's file stores (the LRU disk caches and the unlimited resource cache that
 * AppContextProvider opens) and the per-user key-value prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheStoresTest {

    /**
     * Shared by every cache test, so each store is held to the same write, read, abort and remove
     * rules under the same keys.
     */
    private static void storeAndRead(RequestOptions cache) throws Exception {
        assertTrue(AppContextProvider.copyStreamToCache(
                new ByteArrayInputStream("hello cache".getBytes("UTF-8")), cache, "key1", true));
        assertTrue(AppContextProvider.isCached(cache, "key1"));

        StreamOptions.ValueRef length = new StreamOptions.ValueRef();
        InputStream in = AppContextProvider.openCacheStream(cache, "key1", length);
        assertEquals("hello cache", FileHelper.readString(in));
        // "hello cache" is 11 UTF-8 bytes, and the length reference filled by openCacheStream must
        // report exactly that.
        assertEquals(11, length.value);

        // A write that is not completed successfully leaves no entry behind.
        OutputStream out = cache.newOutputStream("key2");
        out.write(1);
        cache.completeOutput(out, false);
        assertFalse(AppContextProvider.isCached(cache, "key2"));

        cache.remove("key1");
        assertFalse(AppContextProvider.isCached(cache, "key1"));
        // After remove, openStream on the key gives null rather than an empty stream.
        assertNull(cache.openStream("key1", null));
    }

    @Test
    public void diskLruCachesKeepCompletedEntries() throws Exception {
        // Each test initializes AppCore itself before it reaches any store.
        AppCore.initialize(RuntimeEnvironment.getApplication());
        storeAndRead(AppContextProvider.getCommonCache());
        storeAndRead(AppContextProvider.getOneOffCache());
    }

    @Test
    public void resourceCacheKeepsCompletedEntries() throws Exception {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        storeAndRead(AppContextProvider.getResCache());
    }

    @Test
    public void userPrefsKeepValuesPerUser() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        // The flag starts false. After setShowBindPhone(true) it is found in user_7107106.config,
        // so UserPrefs writes to a file named with the loaded user's id.
        assertFalse(UserPrefs.getInstance().isShowBindPhone());
        UserPrefs.getInstance().setShowBindPhone(true);
        assertTrue(UserPrefs.getInstance().isShowBindPhone());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_7107106.config", Context.MODE_PRIVATE).getBoolean("isShowBindPhone", false));
    }
}
