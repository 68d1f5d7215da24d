/*
 * Writes two thumbnails with GalleryDiskCache, quits, reopens on the same directory and reads them
 * back, then truncates the index file and reopens once more. The same directory carries over
 * through all three openings, so each step depends on the one before it. quit comes before each
 * reopening.
 */
package com.draletro.beauty.gallery.cache;

import android.app.Application;
import android.graphics.Bitmap;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Decoded thumbnails are kept on disk by key: they survive closing and reopening the cache, and a
 * damaged index leaves an empty cache rather than a broken one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryDiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thumbnailsSurviveReopening() throws Exception {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        File dir = folder.newFolder("thumbs");
        GalleryDiskCache cache = GalleryDiskCache.openCache(dir);
        // Keys 7 and 9 are written. Key 8 never is, which the later null check relies on.
        cache.putBitmap(7, Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        cache.putBitmap(9, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        cache.quit();

        GalleryDiskCache reopened = GalleryDiskCache.openCache(dir);
        Bitmap back = reopened.getBitmap(7);
        assertNotNull(back);
        // Width and height are checked separately, so an image that came back as 12 by 16 fails.
        assertEquals(16, back.getWidth());
        assertEquals(12, back.getHeight());
        assertNotNull(reopened.getBitmap(9));
        assertNull(reopened.getBitmap(8));
        reopened.quit();

        // A truncated index leaves an empty cache that still takes new thumbnails.
        java.io.RandomAccessFile index = new java.io.RandomAccessFile(new File(dir, GalleryDiskCache.INDEX_FILE_NAME), "rw");
        // Six bytes keeps the index file present but cuts it short.
        index.setLength(6);
        index.close();
        // Opening over the damaged index must not throw, and the earlier entry 7 is gone.
        GalleryDiskCache damaged = GalleryDiskCache.openCache(dir);
        assertNull(damaged.getBitmap(7));
        damaged.putBitmap(3, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(damaged.getBitmap(3));
    }
}
