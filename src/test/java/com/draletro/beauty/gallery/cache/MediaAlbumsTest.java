/*
 * Fills FakeMediaStore with three pictures and one video in two albums. It then asks the workers
 * from ThreadHub for the album list or one album's media and waits for the answers delivered to
 * callbacks. The callbacks push each answer into a blocking queue, so the test thread blocks on
 * poll until the worker replies. setQuery is called before each load and decides which kinds of
 * media the lists hold.
 */
package com.draletro.beauty.gallery.cache;

import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.GalleryItems.ItemNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lemon.faceu.common.core.AppCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The gallery's album list and an album's media come from the phone's media store, through the
 * query service the gallery screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaAlbumsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A capacity of 4 caps how many answers can pile up unread; each load takes one answer.
     */
    final BlockingQueue<ArrayList<ItemNode>> albums = new ArrayBlockingQueue<>(4);
    final BlockingQueue<ArrayList<GalleryItem>> media = new ArrayBlockingQueue<>(4);
    /**
     * Handed to the workers in putMedia, so every album list they report lands in albums.
     */
    final GalleryDataSource.OnNodesCallback albumsCallback = new GalleryDataSource.OnNodesCallback() {
        @Override
        public void onNodes(ArrayList<ItemNode> nodes) {
            albums.add(nodes);
        }
    };
    final GalleryDataSource.OnKeyItemsCallback mediaCallback = new GalleryDataSource.OnKeyItemsCallback() {
        @Override
        public void onKeyItems(String key, ArrayList<GalleryItem> items) {
            media.add(items);
        }
    };
    /**
     * Files kept for comparing paths: the newer Camera picture, the only Screenshots picture and
     * the Camera video.
     */
    File camera, shots, cameraVideo;

    @Before
    public void putMedia() throws Exception {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        // Must come before the puts, since it creates the table they insert into.
        FakeMediaStore.install();
        File dcim = folder.newFolder("DCIM");
        // The date_added values 100, 300, 200 and 400 set the order: b.jpg is the newest picture
        // in Camera, and v.mp4 is the newest item overall.
        FakeMediaStore.put(new File(dcim, "Camera"), "a.jpg", "Camera", 100, 1);
        camera = FakeMediaStore.put(new File(dcim, "Camera"), "b.jpg", "Camera", 300, 1);
        shots = FakeMediaStore.put(new File(dcim, "Screenshots"), "s.png", "Screenshots", 200, 1);
        cameraVideo = FakeMediaStore.put(new File(dcim, "Camera"), "v.mp4", "Camera", 400, 3);
        // Registered for each test and removed in stop, so every add is paired with a remove.
        ThreadHub.getWorkers().addNodesCallback(albumsCallback);
        ThreadHub.getWorkers().addKeyItemsCallback(mediaCallback);
    }

    @After
    public void stop() {
        ThreadHub.getWorkers().removeNodesCallback(albumsCallback);
        ThreadHub.getWorkers().removeKeyItemsCallback(mediaCallback);
    }

    /**
     * Starts a folder load and waits up to 10 seconds for one reply, returning the albums keyed by
     * name. A timeout fails with a message rather than a later null error.
     */
    Map<String, ItemNode> loadAlbums() throws InterruptedException {
        ThreadHub.getWorkers().loadFolders();
        ArrayList<ItemNode> nodes = albums.poll(10, TimeUnit.SECONDS);
        assertNotNull("no album list came back", nodes);
        Map<String, ItemNode> byName = new HashMap<>();
        for (ItemNode node : nodes) {
            byName.put(node.key, node);
        }
        return byName;
    }

    /**
     * Works like loadAlbums for a single album and returns the file paths in the order the workers
     * give them.
     */
    List<String> loadAlbum(String name) throws InterruptedException {
        ThreadHub.getWorkers().loadFolder(name);
        ArrayList<GalleryItem> items = media.poll(10, TimeUnit.SECONDS);
        assertNotNull("no media came back for " + name, items);
        List<String> paths = new ArrayList<>();
        for (GalleryItem item : items) {
            paths.add(item.getFilePath());
        }
        return paths;
    }

    @Test
    public void picturesAreListedByAlbumNewestFirst() throws Exception {
        // With this query only pictures are listed, as the counts below show: v.mp4 is left out of
        // Camera.
        ThreadHub.getWorkers().setQuery(1, 1);

        Map<String, ItemNode> byName = loadAlbums();
        assertEquals(2, byName.size());
        // Here position holds the album's count: Camera has a.jpg and b.jpg, so 2, and Screenshots
        // has 1.
        assertEquals(2, byName.get("Camera").position);
        assertEquals(1, byName.get("Screenshots").position);
        assertEquals(shots.getAbsolutePath(), byName.get("Screenshots").getItem().getFilePath());

        List<String> cameraPictures = loadAlbum("Camera");
        assertEquals(2, cameraPictures.size());
        // b.jpg, dated 300, comes before a.jpg, dated 100.
        assertEquals(camera.getAbsolutePath(), cameraPictures.get(0));
    }

    @Test
    public void videosAndMixedMediaComeFromTheirOwnQueries() throws Exception {
        // This setting lists videos only, so just Camera, holding v.mp4, comes back.
        ThreadHub.getWorkers().setQuery(1, 2);
        Map<String, ItemNode> videoAlbums = loadAlbums();
        assertEquals(1, videoAlbums.size());
        assertEquals(cameraVideo.getAbsolutePath(), videoAlbums.get("Camera").getItem().getFilePath());
        GalleryItem video = ThreadHub.getWorkers().getCurrentMedia();
        // The store marks video rows with media_type 3, yet the gallery item reports type 2.
        assertEquals(2, video.getType());

        // The gallery screen's own setting: the media store and the app's scan together.
        ThreadHub.getWorkers().setQuery(3, 3);
        List<String> cameraMedia = loadAlbum("Camera");
        // Both Camera pictures plus the video make 3 items, with v.mp4 first since its date of 400
        // is the newest.
        assertEquals(3, cameraMedia.size());
        assertEquals(cameraVideo.getAbsolutePath(), cameraMedia.get(0));
    }
}
