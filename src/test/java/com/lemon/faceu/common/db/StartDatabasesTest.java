/*
 * Tests the storage objects AppCore hands out after initialize: effect info and face-model levels,
 * the filter-effect store behind EffectStorageV2, and the audio, filter and photo-album stores.
 * Each test saves rows, reads them back by id, and checks fields and counts. For the effect store
 * it also checks the change events sent to an observer. initPhotoAlbum is called before
 * getPhotoAlbumStore is used.
 */
package com.lemon.faceu.common.db;

import android.app.Application;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectStorageV2;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage2.LongKeyCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The databases AppCore.init opens at start, each through the storage the app puts on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartDatabasesTest {

    /**
     * Every test takes its storage from AppCore, so AppCore is initialized before each one.
     */
    @Before
    public void start() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void effectsDatabaseInsertsQueriesAndUpdates() {
        EffectStorage effects = AppCore.getInstance().getEffectStorage();
        final List<Integer> events = new ArrayList<>();
        // The observer is registered before any save, so it sees the insert and the update events
        // in order.
        effects.addObserver(2, new LongKeyCache.Listener() {
            @Override
            public void onChanged(int eventType, long id, long flags) {
                events.add(eventType);
            }
        });

        EffectInfo info = new EffectInfo();
        info.setId(7);
        info.setCnName("first");
        info.setDownloaded(EffectInfo.STATE_DOWNLOADING);
        assertTrue(effects.saveEffectInfo(info));

        // The update carries only the id and a new download state. The name read back stays
        // "first", so a save for an existing id keeps the fields it does not set.
        EffectInfo update = new EffectInfo();
        update.setId(7);
        update.setDownloaded(EffectInfo.STATE_UNZIPPED);
        assertTrue(effects.saveEffectInfo(update));

        EffectInfo read = effects.getEffectInfo(7);
        assertEquals("first", read.getCnName());
        assertEquals(EffectInfo.STATE_UNZIPPED, read.getDownloaded());
        assertEquals(1, effects.getUsedEffects().size());
        // The insert reports event 0 and the update reports event 2; no other events are expected.
        assertEquals(Arrays.asList(0, 2), events);

        FaceModelLevelStorage levels = AppCore.getInstance().getFaceModelLevelStorage();
        assertEquals(-1, levels.getLevel("model", -1));
        // Before any save, the default -1 comes back. Saving the same name twice keeps only the
        // last level, so 5 is read.
        levels.saveLevel("model", 3);
        levels.saveLevel("model", 5);
        assertEquals(5, levels.getLevel("model", -1));
    }

    @Test
    public void effectResourceDatabaseSavesFilterEffects() {
        EffectStorageV2 storage = AppCore.getInstance().getEffectStorageV2();

        FilterEffect effect = new FilterEffect();
        effect.setEffectId(11L);
        effect.setName("glow");
        // The group list is stored and returned as the same ordered list of longs.
        effect.setGroupList(Arrays.asList(1L, 2L));
        effect.setDownloadStatus(3);
        effect.setUseStatus(1);
        assertTrue(storage.saveEffect(effect));

        FilterEffect read = storage.getEffectById(11);
        assertEquals("glow", read.getName());
        assertEquals(Arrays.asList(1L, 2L), read.getGroupList());
        // With the download status set above, the effect is the single one counted among
        // downloaded effects.
        assertEquals(1, storage.getDownloadedEffects().size());
    }

    @Test
    public void effectDownloadTimeIsReadBackWhole() {
        EffectStorageV2 storage = AppCore.getInstance().getEffectStorageV2();
        FilterEffect effect = new FilterEffect();
        effect.setEffectId(12L);
        // The value is larger than an int can hold, so the assertion passes only if it is stored
        // and read as a long.
        effect.setDownloadTime(1700000000000L);
        assertTrue(storage.saveEffect(effect));

        assertEquals(1700000000000L, storage.getEffectById(12).getDownloadTime());
    }

    @Test
    public void audioFilterAndPhotoDatabasesStoreRows() {
        AudioStorage audio = AppCore.getInstance().getAudioStorage();
        AudioInfo song = new AudioInfo();
        song.setId(3);
        song.setName("song");
        song.setUsed(1);
        assertTrue(audio.save(song));
        assertEquals("song", audio.findById(3).getName());
        // deleteById reports true and the row is gone afterwards, so findById gives null.
        assertTrue(audio.deleteById(3));
        assertNull(audio.findById(3));

        FilterStorage filters = AppCore.getInstance().getFilterStorage();
        FilterInfo filter = new FilterInfo();
        filter.setId(4);
        filter.setName("warm");
        assertTrue(filters.saveFilter(filter));
        assertEquals("warm", filters.getFilter(4).getName());

        // The photo-album store is set up on request rather than by initialize, so this call comes
        // first.
        AppCore.getInstance().initPhotoAlbum();
        PhotoAlbumStorage photos = AppCore.getInstance().getPhotoAlbumStore();
        PhotoInfo photo = new PhotoInfo();
        photo.setFilePath("/sdcard/a.jpg");
        assertTrue(photos.savePhoto(photo));
        // The photo is looked up by the local id that savePhoto assigned.
        assertEquals("/sdcard/a.jpg", photos.getPhoto(photo.getLocalId()).getFilePath());
    }
}
