/*
 * Merges gallery albums and items from two places: a type-specific source built by QueryFactory in
 * init, and the shared MediaQuery singleton that this object also listens to. init must run before
 * any query, because mediaSource is only assigned there, and unregister detaches the listener
 * again. The query methods are synchronized and go through mergeAlbums and mergeItems. These match
 * entries by album key or file path, append what only the scanner found, and sort the combined
 * list. Album merging calls back into queryItems to refresh each matched album's count and cover.
 */
package com.draletro.beauty.gallery.cache;

import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CombinedMediaSource implements MediaQuery.ScanListener, GalleryDataSource {
    /**
     * Orders albums by key, placing a null key before the other node; mergeAlbums uses this one
     * ordering both to sort the source list and to binary search it.
     */
    private Comparator albumComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compareAlbums((GalleryItems.ItemNode) first, (GalleryItems.ItemNode) second);
        }

        public int compareAlbums(GalleryItems.ItemNode itemNode, GalleryItems.ItemNode other) {
            if (itemNode.key == null) {
                return -1;
            }
            if (other.key == null) {
                return 1;
            }
            return itemNode.key.compareTo(other.key);
        }
    };
    /**
     * Set by init and cleared by unregister; compareAndSet lets only the first of several
     * concurrent init calls create the source and register the listener.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Orders items by file path, with a null path first; mergeItems uses it to find scanned items
     * already present in the source list.
     */
    private Comparator itemComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compareItems((GalleryItems.GalleryItem) first, (GalleryItems.GalleryItem) second);
        }

        public int compareItems(GalleryItems.GalleryItem galleryItem, GalleryItems.GalleryItem other) {
            if (galleryItem.getFilePath() == null) {
                return -1;
            }
            if (other.getFilePath() == null) {
                return 1;
            }
            return galleryItem.getFilePath().compareTo(other.getFilePath());
        }
    };
    private GalleryDataSource.OnNodeItemCallback listener;
    GalleryDataSource mediaSource;
    /**
     * Media type passed to QueryFactory in init and reused as the mediaType when mergeAlbums
     * queries items for a matched album.
     */
    int type;

    public CombinedMediaSource(int type) {
        this.type = type;
    }

    /**
     * A second call while still initialized returns at once, so the source is not rebuilt and the
     * listener is not added twice.
     */
    public void init() {
        if (!this.initialized.compareAndSet(false, true)) {
            return;
        }
        this.mediaSource = QueryFactory.createQuery(this.type);
        MediaQuery.getInstance().addListener(this);
    }

    /**
     * Clears the flag so a later init builds a fresh mediaSource; the current mediaSource stays
     * assigned until then.
     */
    public void unregister() {
        this.initialized.set(false);
        MediaQuery.getInstance().removeListener(this);
    }

    /**
     * Queries both sources without a filter and merges them. The optional callback then receives
     * the merged list with true, and that same list is returned. mergeAlbums calls queryItems on
     * this object while the lock is held, which works because Java monitors are reentrant.
     */
    @Override
    public synchronized ArrayList<GalleryItems.ItemNode> queryAlbums(GalleryDataSource.OnFilterCallback onFilterCallback) {
        ArrayList albums = mergeAlbums(this.mediaSource.queryAlbums(null), MediaQuery.getInstance().queryAlbums((GalleryDataSource.OnFilterCallback) null));
        if (onFilterCallback != null) {
            onFilterCallback.onFilter(albums, true);
        }
        return albums;
    }

    /**
     * Walks the merged list from the end, so removing an entry never shifts an index still to be
     * visited. Entries with an empty path, or a path for which IOUtil reports no file, are dropped
     * before the callback sees the list.
     */
    @Override
    public synchronized ArrayList<GalleryItems.GalleryItem> queryItems(String albumName, int mediaType, GalleryDataSource.OnItemsCallback onItemsCallback) {
        ArrayList<GalleryItems.GalleryItem> items = mergeItems(this.mediaSource.queryItems(albumName, mediaType, null), MediaQuery.getInstance().queryItems(albumName, mediaType, null));
        if (items != null) {
            for (int size = items.size() - 1; size >= 0; size--) {
                if (StringUtils.isNullOrEmpty(items.get(size).getFilePath()) || !IOUtil.fileExists(items.get(size).getFilePath())) {
                    items.remove(size);
                }
            }
        }
        if (onItemsCallback != null) {
            onItemsCallback.onItems(items);
        }
        return items;
    }

    /**
     * Ignores null; otherwise writes to the shared scanner first and then to mediaSource.
     */
    @Override
    public void saveItem(GalleryItems.GalleryItem galleryItem) {
        if (galleryItem == null) {
            return;
        }
        MediaQuery.getInstance().saveItem(galleryItem);
        this.mediaSource.saveItem(galleryItem);
    }

    /**
     * When both sources know the id, the item with the larger dateModified wins and a tie goes to
     * the scanned item, so with 100 in both, scannedItem is returned. If only one source has it,
     * that one is returned; if neither has it, the result is null.
     */
    @Override
    public GalleryItems.GalleryItem getItemById(int id) {
        GalleryItems.GalleryItem galleryItem;
        GalleryItems.GalleryItem sourceItem = this.mediaSource.getItemById(id);
        GalleryItems.GalleryItem scannedItem = MediaQuery.getInstance().getItemById(id);
        if (sourceItem == null || scannedItem == null) {
            galleryItem = sourceItem != null ? sourceItem : scannedItem;
        } else {
            galleryItem = sourceItem.dateModified > scannedItem.dateModified ? sourceItem : scannedItem;
        }
        if (galleryItem != null) {
            galleryItem.copy();
        }
        return galleryItem;
    }

    /**
     * The source list is sorted and extended in place. Scanned albums that binarySearch does not
     * find are collected and appended after the loop, so the list stays sorted while it is
     * searched. For source [A, C] and scanned [B, C], B is appended, and C's entry gets position
     * set to its item count and its cover set to the first item from queryItems. That gives [A, C,
     * B] before sortAlbums reorders and filters it. If either side is null, the other side is used
     * alone.
     */
    ArrayList mergeAlbums(ArrayList<GalleryItems.ItemNode> albums, ArrayList<GalleryItems.ItemNode> scannedAlbums) {
        if (albums != null && scannedAlbums != null) {
            Collections.sort(albums, this.albumComparator);
            ArrayList extraAlbums = new ArrayList();
            Iterator<GalleryItems.ItemNode> it = scannedAlbums.iterator();
            while (it.hasNext()) {
                GalleryItems.ItemNode next = it.next();
                int albumIndex = Collections.binarySearch(albums, next, this.albumComparator);
                if (albumIndex < 0) {
                    extraAlbums.add(next);
                } else {
                    ArrayList<GalleryItems.GalleryItem> albumItems = queryItems(next.key, this.type, null);
                    if (albumItems != null && albumItems.size() > 0) {
                        albums.get(albumIndex).position = albumItems.size();
                        albums.get(albumIndex).setItem(albumItems.get(0));
                    }
                }
            }
            albums.addAll(extraAlbums);
        } else if (albums == null) {
            albums = scannedAlbums;
        }
        if (albums != null) {
            sortAlbums(albums);
        }
        return albums;
    }

    /**
     * Uses the same merge by file path: scanned items whose path is not in the sorted source list
     * are appended. The result is then sorted by the reverse of GalleryItem's natural ordering, so
     * GalleryItem has to implement Comparable.
     */
    ArrayList mergeItems(ArrayList<GalleryItems.GalleryItem> items, ArrayList<GalleryItems.GalleryItem> scannedItems) {
        if (items != null && scannedItems != null) {
            Collections.sort(items, this.itemComparator);
            ArrayList extraItems = new ArrayList();
            Iterator<GalleryItems.GalleryItem> it = scannedItems.iterator();
            while (it.hasNext()) {
                GalleryItems.GalleryItem next = it.next();
                if (Collections.binarySearch(items, next, this.itemComparator) < 0) {
                    extraItems.add(next);
                }
            }
            items.addAll(extraItems);
        } else if (items == null) {
            items = scannedItems;
        }
        if (items != null) {
            Collections.sort(items, Collections.reverseOrder());
        }
        return items;
    }

    /**
     * Scan callbacks from MediaQuery arrive here and in onItemRemoved, and neither one changes any
     * state.
     */
    @Override
    public synchronized void onItemAdded(GalleryItems.ItemNode itemNode, GalleryItems.GalleryItem galleryItem) {
    }

    @Override
    public synchronized void onItemRemoved(GalleryItems.ItemNode itemNode, GalleryItems.GalleryItem galleryItem) {
    }

    public void reset() {
    }

    /**
     * The comparator calls compareNodes on the second node, which reverses ItemNode's own
     * ordering.
     */
    private void sortAlbums(List<GalleryItems.ItemNode> list) {
        Comparator comparator = new Comparator() {
            public int compareByNode(GalleryItems.ItemNode itemNode, GalleryItems.ItemNode other) {
                return other.compareNodes(itemNode);
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByNode((GalleryItems.ItemNode) first, (GalleryItems.ItemNode) second);
            }
        };
        Collections.sort(list, comparator);
        // Albums without a cover item are dropped.
        for (int size = list.size() - 1; size >= 0; size--) {
            // Walking backwards keeps a removal from skipping the following entry.
            if (list.get(size).getItem() == null) {
                list.remove(size);
            }
        }
    }

    public void setListener(GalleryDataSource.OnNodeItemCallback onNodeItemCallback) {
        this.listener = onNodeItemCallback;
    }

    public void clearListener() {
        this.listener = null;
    }
}
