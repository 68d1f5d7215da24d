/*
 * Builds a WriteBackCache on the main looper with a writer that records each operation as
 * key=values. It checks when buffered puts reach that writer and that values stay readable after a
 * flush.
 */
package com.lemon.faceu.common.storage2;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The write-back cache behind the config stores keeps writes pending up to its limit, then
 * writes them all out in one batch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WriteBackCacheTest {

    @Test
    public void writesWaitUntilThePendingLimitIsPassed() {
        final List<String> written = new ArrayList<>();
        // isWritable always returns true, so the writer never holds back a flush.
        WriteBackCache<String, String> cache = new WriteBackCache<>(new WriteBackCache.CacheWriter<String, String>() {
            @Override
            public void write(WriteBackCache<String, String> cacher, WriteBackCache.WriteOperation<String, String> operation) {
                written.add(operation.key + "=" + operation.values);
            }

            @Override
            public boolean isWritable() {
                return true;
            }

            @Override
            public void onFlushed() {
            }
        }, Looper.getMainLooper(), 10, 2, 0, 0);

        cache.put("a", "1");
        cache.put("b", "2");
        // Idling runs whatever the cache posted; with these constructor arguments, two pending
        // puts still write nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, written.size());

        cache.put("c", "3");
        // The third put passes the limit, and the whole batch is written in put order: a, b, c.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a=1, b=2, c=3]", written.toString());
        // After the flush the value is still read back from the cache.
        assertEquals("2", cache.get("b"));
    }
}
