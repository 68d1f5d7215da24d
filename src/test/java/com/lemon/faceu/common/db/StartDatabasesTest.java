package com.lemon.faceu.common.db;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.storage.EffectDb;
import com.lemon.faceu.common.storage.EffectStorageV2;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.GatedDatabaseProvider;
import com.lemon.faceu.common.storage2.LongKeyCache;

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

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void effectsDatabaseInsertsQueriesAndUpdates() {
        DatabaseHelper helper = new DatabaseHelper(context, "db_res");
        EffectStorage effects = new EffectStorage(helper);
        final List<Integer> events = new ArrayList<>();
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

        EffectInfo update = new EffectInfo();
        update.setId(7);
        update.setDownloaded(EffectInfo.STATE_UNZIPPED);
        assertTrue(effects.saveEffectInfo(update));

        EffectInfo read = effects.getEffectInfo(7);
        assertEquals("first", read.getCnName());
        assertEquals(EffectInfo.STATE_UNZIPPED, read.getDownloaded());
        assertEquals(1, effects.getUsedEffects().size());
        assertEquals(Arrays.asList(0, 2), events);

        FaceModelLevelStorage levels = new FaceModelLevelStorage(helper);
        assertEquals(-1, levels.getLevel("model", -1));
        levels.saveLevel("model", 3);
        levels.saveLevel("model", 5);
        assertEquals(5, levels.getLevel("model", -1));
    }

    @Test
    public void effectResourceDatabaseSavesFilterEffects() {
        EffectDb effectDb = new EffectDb(context, "effect_res_db");
        EffectStorageV2 storage = new EffectStorageV2(new GatedDatabaseProvider(effectDb));

        FilterEffect effect = new FilterEffect();
        effect.setEffectId(11L);
        effect.setName("glow");
        effect.setGroupList(Arrays.asList(1L, 2L));
        effect.setDownloadStatus(3);
        effect.setUseStatus(1);
        assertTrue(storage.saveEffect(effect));

        FilterEffect read = storage.getEffectById(11);
        assertEquals("glow", read.getName());
        assertEquals(Arrays.asList(1L, 2L), read.getGroupList());
        assertEquals(1, storage.getDownloadedEffects().size());
    }

    @Test
    public void audioFilterAndPhotoDatabasesStoreRows() {
        AudioStorage audio = new AudioStorage(new AudioDbHelper(context, "audio_db_res"));
        AudioInfo song = new AudioInfo();
        song.setId(3);
        song.setName("song");
        song.setUsed(1);
        assertTrue(audio.save(song));
        assertEquals("song", audio.findById(3).getName());
        assertTrue(audio.deleteById(3));
        assertNull(audio.findById(3));

        FilterStorage filters = new FilterStorage(new FilterDbHelper(context, "filter_db_res"));
        FilterInfo filter = new FilterInfo();
        filter.setId(4);
        filter.setName("warm");
        assertTrue(filters.saveFilter(filter));
        assertEquals("warm", filters.getFilter(4).getName());

        PhotoAlbumStorage photos = new PhotoAlbumStorage(new PhotoAlbumDbHelper(context, "db_photo_album"));
        PhotoInfo photo = new PhotoInfo();
        photo.setFilePath("/sdcard/a.jpg");
        assertTrue(photos.savePhoto(photo));
        assertEquals("/sdcard/a.jpg", photos.getPhoto(photo.getLocalId()).getFilePath());
    }
}
