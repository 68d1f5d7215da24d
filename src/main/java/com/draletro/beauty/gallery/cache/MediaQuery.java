/*
 * Keeps an in-memory index of local gallery media grouped into two albums. A one-time scan of
 * three storage directories fills it, and broadcasts announcing newly scanned files update it.
 * init must run first, since it creates the collections and registers the receiver. The first
 * query runs the scan on the calling thread, and concurrent callers wait on a latch until it ends.
 * Each album has an ItemNode whose count and cover item come from a reverse-ordered PriorityQueue
 * of its items. Queries and removals change these maps under the instance lock, and ScanListeners
 * hear only of items added after the scan.
 */
package com.draletro.beauty.gallery.cache;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.permission.PermissionHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地的文件处理相关，有一个初始化扫描过程
 */
public class MediaQuery extends BroadcastReceiver
        implements GalleryDataSource {

    static final String TAG = "FuMediaQuery";

    public interface ScanListener {
        void onItemAdded(GalleryItems.ItemNode node, GalleryItems.GalleryItem newItem);

        void onItemRemoved(GalleryItems.ItemNode node, GalleryItems.GalleryItem newItem);
    }

    public static final String VIDEO_SCREENSHOT_DIR = "Faceu视频截图";
    /**
     * Incremented for every indexed item, so items get ids 1, 2, 3… in the order they are added;
     * it is never reset.
     */
    public long nextId = 1;
    private Context context;
    private static volatile MediaQuery instance;

    /**
     * Maps an album name to its node; the node's position field holds the album's item count and
     * its item holds the queue head.
     */
    private HashMap<String, GalleryItems.ItemNode> albums;
    /**
     * Uses the same keys as albums, but an album removed from albums when its queue empties keeps
     * its empty queue here.
     */
    private HashMap<String, PriorityQueue<GalleryItems.GalleryItem>> albumQueues;
    private CopyOnWriteArrayList<ScanListener> scanListeners;
    private boolean initialized = false;
    private boolean receiverRegistered = false;
    /**
     * scanStarted picks the single thread that scans, scanLatch releases threads waiting for it,
     * and scanDone lets onReceive accept broadcasts only after the scan finished.
     */
    private AtomicBoolean scanStarted = new AtomicBoolean(false);
    private AtomicBoolean scanDone = new AtomicBoolean(false);
    private CountDownLatch scanLatch = new CountDownLatch(1);

    public static final String CAMERA = "Camera";
    private static final String IMAGE_DIR = StoragePaths.IMAGE_DIR;
    private static final String VIDEO_DIR = StoragePaths.VIDEO_DIR;
    private static final String CAPTURE_DIR = StoragePaths.CAPTURE_DIR;
    private static final int MAX_SCAN_DEPTH = 2;
    public static final String FACEU_DIR = VersionConfig.getAppDisplayName();

    private MediaQuery() {
    }

    public void addListener(ScanListener listener) {
        scanListeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static MediaQuery getInstance() {
        if (instance == null) {
            synchronized (MediaQuery.class) {
                if (instance == null) {
                    instance = new MediaQuery();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call with a non-null context takes effect. A null context leaves the object
     * uninitialized, so a later call can still set it up. The application context is kept so the
     * registered receiver does not hold an activity.
     */
    public void init(Context context){
        if (initialized) {
            return;
        }

        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();

        this.initialized = true;
        scanListeners = new CopyOnWriteArrayList<>(); //线程安全的list
        albums = new HashMap<>();
        albumQueues = new HashMap<>();

        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("com.lemon.faceu.action.scan_file");
            this.context.registerReceiver(this, filter);
        }
    }

    /**
     * Only the first caller runs the scan; later callers block on scanLatch until it finishes. A
     * permission state other than granted returns at once without scanning or waiting, so albums stay
     * empty.
     */
    private void ensureScanned() {
        int state = PermissionHelper.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //如果sdcard权限是关闭状态，直接返回。
        if (PermissionHelper.GRANTED != state) {
            return;
        }

        // compareAndSet lets exactly one caller scan; the latch is counted down after the scan, so
        // threads blocked in waitForScan then see the filled maps.
        if (scanStarted.compareAndSet(false, true)) {
            scanDefaultDirs();
            scanLatch.countDown();
            scanDone.set(true);
        }

        waitForScan();
    }

    /**
     * An interrupt ends the wait early: the stack trace is printed and the caller proceeds,
     * possibly before the scan has finished.
     */
    private void waitForScan() {
        try {
            scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized itself; onMediaScanned calls it under the instance lock. A new album node
     * starts with count 1 and gets level 101 for FACEU_DIR, 100 for VIDEO_SCREENSHOT_DIR and 0
     * otherwise; an existing node's count grows by one. The queue uses reverse natural order, so
     * peek returns the greatest item, which becomes the node's cover.
     */
    private GalleryItems.GalleryItem addToAlbum(String albumName, String path, int stamp) {
        GalleryItems.ItemNode albumNode = albums.get(albumName);
        GalleryItems.GalleryItem newItem = GalleryItems.GalleryItem.create(stamp, nextId++, path, null);
        newItem.dateModified = IOUtil.getLastModified(path);
        if (albumNode == null) {
            albumNode = new GalleryItems.ItemNode(albumName, 1);
            albumNode.setItem(newItem);
            if (StringUtils.nullToEmpty(albumName).equals(FACEU_DIR)) {
                albumNode.level = 101;
            } else if (StringUtils.nullToEmpty(albumName).equals(VIDEO_SCREENSHOT_DIR)) {
                albumNode.level = 100;
            } else {
                albumNode.level = 0;
            }

            albums.put(albumName, albumNode);
        } else { //album has item.
            albumNode.position++;
        }

        PriorityQueue<GalleryItems.GalleryItem> queue = albumQueues.get(albumName);
        if (queue == null) {
            queue = new PriorityQueue<GalleryItems.GalleryItem>(20, Collections.reverseOrder());
            albumQueues.put(albumName, queue);
        }
        queue.add(newItem);
        albumNode.setItem(queue.peek());

        return newItem;
    }

    /**
     * list() serves only to visit entries: the filter always returns false, so the array it
     * returns is empty and ignored. depth counts levels including scanDir, so with depth 1, as
     * scanDefaultDirs passes, subdirectories are skipped.
     */
    private void scanDirectory(final File scanDir, final int depth) {
        if (depth <= 0) {
            return;
        }

        scanDir.getName();
        scanDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File parent, String filename) {
                File file = new File(parent, filename);
                if (file.isDirectory()) {
                    if (depth > 1) {
                        scanDirectory(file, depth - 1);
                    }
                } else {
                    // Example: flags 0x10003 have bit 0x10000 set, so the file joins FACEU_DIR
                    // with stamp 3, the low 16 bits. Because of the else-if, a file with both
                    // album bits joins only FACEU_DIR during the scan, whereas onMediaScanned adds
                    // it to both.
                    int type = MediaThumbnails.getFileTypeFlags(file.getAbsolutePath());
                    if (type == 0) { // neither picture or video
                        return false;
                    }

                    if ((type & 0x10000) != 0) {
                        addToAlbum(FACEU_DIR, file.getAbsolutePath(), type
                                & 0xffff);
                    } else if ((type & 0x20000) != 0) {
                        addToAlbum(VIDEO_SCREENSHOT_DIR, file.getAbsolutePath(),
                                type & 0xffff);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each directory is scanned at depth 1, so only files directly inside it are indexed.
     */
    private void scanDefaultDirs() {
        scanDirectory(new File(IMAGE_DIR), 1);
        scanDirectory(new File(VIDEO_DIR), 1);
        scanDirectory(new File(CAPTURE_DIR), 1);
    }

    /**
     * A path qualifies only when its canonical parent equals the canonical form of one of the
     * three default directories. This resolves "..", relative forms and symlinks before comparing,
     * and rejects files in subfolders. An empty path, a missing parent or an IOException yields
     * false.
     */
    private static boolean isInDefaultDirs(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        try {
            File parent = new File(path).getCanonicalFile().getParentFile();
            if (parent == null) {
                return false;
            }
            for (String dir : new String[]{IMAGE_DIR, VIDEO_DIR, CAPTURE_DIR}) {
                if (dir != null && parent.equals(new File(dir).getCanonicalFile())) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "resolve path error:", e);
        }
        return false;
    }

    /**
     * The two album bits are checked independently, so one file can be added to both albums. The
     * index changes under the lock, but listeners are called outside it, on the thread that
     * delivered the broadcast.
     */
    public void onMediaScanned(String path) {
        int mediaType = MediaThumbnails.getFileTypeFlags(path);
        if (mediaType == 0) {
            return;
        }

        if ((mediaType & 0x10000) != 0) {
            GalleryItems.GalleryItem newItem;
            GalleryItems.ItemNode albumNode;
            synchronized (this) {
                newItem = addToAlbum(FACEU_DIR, path, mediaType
                        & 0xffff);
                albumNode = albums.get(FACEU_DIR);
            }
            for (ScanListener listener : scanListeners) {
                listener.onItemAdded(albumNode, newItem);
            }
        }
        if ((mediaType & 0x20000) != 0) {
            GalleryItems.GalleryItem newItem;
            GalleryItems.ItemNode albumNode;
            synchronized (this) {
                newItem = addToAlbum(VIDEO_SCREENSHOT_DIR, path, mediaType
                        & 0xffff);
                albumNode = albums.get(VIDEO_SCREENSHOT_DIR);
            }
            for (ScanListener listener : scanListeners) {
                listener.onItemAdded(albumNode, newItem);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.getAction().equals("com.lemon.faceu.action.scan_file")) {
            return;
        }

        try {
            // Broadcasts that arrive before the scan finishes are dropped, since the scan lists
            // the directories itself. Any exception here is only logged.
            if (scanDone.get()) {
                String path = intent.getStringExtra("com.lemon.faceu.action.scan_file_key");
                if (!isInDefaultDirs(path)) {
                    return;
                }
                onMediaScanned(path);
            }
        } catch (Exception e) {
            Logger.e(TAG, "ScanEvent error:", e);
        }
    }

    @Override
    public ArrayList<GalleryItems.ItemNode> queryAlbums(GalleryDataSource.OnFilterCallback callback) {
        ensureScanned();

        ArrayList<GalleryItems.ItemNode> result = new ArrayList<>();
        synchronized (this) {
            if (albums.size() > 0) {
                result.addAll(albums.values());
            }
        }

        if (callback != null) {
            callback.onFilter(result, true);
        }

        return result;
    }

    @Override
    public ArrayList<GalleryItems.GalleryItem> queryItems(String albumName, int position, GalleryDataSource.OnItemsCallback callback) {
        ensureScanned();

        ArrayList<GalleryItems.GalleryItem> result = new ArrayList<>();
        if (!StringUtils.isEmpty(albumName)) {
            synchronized (this) {
                PriorityQueue<GalleryItems.GalleryItem> queue = albumQueues.get(albumName);
                if (queue != null) {
                    ArrayList<GalleryItems.GalleryItem> invalidItems = null;

                    // A PriorityQueue iterates in heap order, not sorted order, so the result is
                    // unsorted. Invalid items are gathered and removed after the loop because
                    // removing from the queue during iteration would break the iterator.
                    for (GalleryItems.GalleryItem localItem : queue) {
                        String path = localItem.getFilePath();
                        if (StringUtils.isEmpty(path)  || !IOUtil.fileExists(path)) { //过滤已经删除的文件
                            if (invalidItems == null) {
                                invalidItems = new ArrayList<>();
                            }
                            invalidItems.add(localItem);
                            continue;
                        }

                        if ((localItem.getType() & position) != 0) {
                            result.add(localItem);
                        }
                    }

                    GalleryItems.ItemNode albumNode = albums.get(albumName);
                    // After pruning, the node's count and cover are refreshed from the queue; an
                    // emptied album leaves albums, so queryAlbums stops listing it.
                    if (invalidItems != null) {
                        queue.removeAll(invalidItems);
                        if (albumNode != null) {
                            if (StringUtils.isEmptyCollection(queue)) {
                                albums.remove(albumName);
                            } else {
                                albumNode.position = queue.size();
                                albumNode.setItem(queue.peek());
                            }
                        }
                    }
                }
            }
        }

        if (callback != null) {
            callback.onItems(result);
        }

        return result;
    }

    @Override
    public void saveItem(GalleryItems.GalleryItem item) {
        if (item == null) {
            return;
        }

        synchronized (this) {
            for (Map.Entry<String, PriorityQueue<GalleryItems.GalleryItem>> entry : albumQueues.entrySet()) {
                PriorityQueue<GalleryItems.GalleryItem> queue = entry.getValue();
                String albumName = entry.getKey();

                Iterator<GalleryItems.GalleryItem> iter = queue.iterator();
                ArrayList<GalleryItems.GalleryItem> deleted = new ArrayList<>();

                while (iter.hasNext()) {
                    GalleryItems.GalleryItem qItem = iter.next();
                    if (StringUtils.nullToEmpty(item.getFilePath()).equals(StringUtils.nullToEmpty(qItem.getFilePath()))) {
                        deleted.add(qItem);
                    }
                }

                for (GalleryItems.GalleryItem deletedItem : deleted) {
                    queue.remove(deletedItem);
                }

                GalleryItems.ItemNode albumNode = albums.get(albumName);
                if (albumNode != null) {
                    if (StringUtils.isEmptyCollection(queue)) {
                        albums.remove(albumName);
                    } else {
                        albumNode.position = queue.size();
                        albumNode.setItem(queue.peek());
                    }
                }
            }
        }
        // The file is deleted even when no indexed item matched its path.
        IOUtil.deleteFileByPath(item.filePath);
    }

    @Override
    public GalleryItems.GalleryItem getItemById(int id) {
        ensureScanned();

        synchronized (this) {
            PriorityQueue<GalleryItems.GalleryItem> queue = albumQueues.get(FACEU_DIR);
            if (queue == null || queue.size() <= 0) {
                return null;
            }

            GalleryItems.GalleryItem[] items = queue.toArray(new GalleryItems.GalleryItem[queue.size()]);
            Arrays.sort(items);

            for (int i = items.length - 1 ; i >= 0; i --) {
                GalleryItems.GalleryItem item = items[i];

                if ((id & 1) == 0 &&  !item.isLocal()) {
                    continue;
                }

                if ((id & 2) == 0 && item.isLocal()) {
                    continue;
                }

                if (!IOUtil.fileExists(item.getFilePath())) {
                    continue;
                }

                return item;
            }
            return null;
        }
    }
}
