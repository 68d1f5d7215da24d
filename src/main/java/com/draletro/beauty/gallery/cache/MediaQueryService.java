/*
 * Chooses a GalleryDataSource from the query type and media type, then runs album and item queries
 * on the ThreadHub thread and passes the results to registered listener sets. The same queryImpl
 * serves every query. Each query method builds it on demand when it is still null, and setQuery
 * rebuilds it only when the type pair changes. Results reach listeners through notifyAlbumsResult
 * and notifyMediaResult on the worker thread that ran the query. mergeAlbums and mergeMedia
 * combine two result lists, dropping duplicates by key or file path, and re-sort the combined
 * list.
 */
package com.draletro.beauty.gallery.cache;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.cache.GalleryDataSource.OnItemsCallback;
import com.draletro.beauty.gallery.cache.GalleryDataSource.OnKeyItemCallback;
import com.draletro.beauty.gallery.cache.GalleryDataSource.OnKeyItemsCallback;
import com.draletro.beauty.gallery.cache.GalleryDataSource.OnNodeItemCallback;
import com.draletro.beauty.gallery.cache.GalleryDataSource.OnNodesCallback;
import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.GalleryItems.ItemNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MediaQueryService {
	final static String TAG = "MediaQueryService";
	/**
	 * These defaults mean a source built on demand before any setQuery call is a
	 * CombinedMediaSource for media type 1.
	 */
	int queryType = 3;
	int mediaType = 1;
	GalleryDataSource queryImpl;
	CopyOnWriteArraySet<OnNodesCallback> albumsListeners;
	CopyOnWriteArraySet<OnKeyItemsCallback> mediaResultListeners;
	CopyOnWriteArraySet<OnKeyItemCallback> mediaChangeListeners;
	OnNodeItemCallback albumCallback;
	/**
	 * Stays true while queryImpl was built from the current queryType and mediaType by setQuery.
	 */
	boolean initialized = false;

	public void setQuery(int queryType, int mediaType) {
		// A call with the same pair is a no-op: setQuery(3, 1) twice builds one source, while a
		// later setQuery(1, 2) clears the flag and rebuilds.
		if (initialized) {
			if (queryType != this.queryType ||
					mediaType != this.mediaType) {
				initialized = false;
			}
		}
		if (initialized)
			return;

		// Runs before the fields change, so an outgoing CombinedMediaSource is reset before it is
		// replaced.
		resetQuery();
		this.queryType = queryType;
		this.mediaType = mediaType;
		createQueryImpl();
		initialized = true;
	}

	public MediaQueryService() {
		albumsListeners = new CopyOnWriteArraySet<>();
		mediaResultListeners = new CopyOnWriteArraySet<>();
		mediaChangeListeners = new CopyOnWriteArraySet<>();
	}

	public void setAlbumCallback(OnNodeItemCallback albumCallback) {
		this.albumCallback = albumCallback;
		// The callback is forwarded only to a CombinedMediaSource; createQueryImpl also passes it
		// to a source it builds later.
		if (this.albumCallback != null && queryImpl instanceof CombinedMediaSource) {
			((CombinedMediaSource) queryImpl).setListener(this.albumCallback);
		}
	}

	public void clearAlbumCallback() {
		this.albumCallback = null;
		if (queryImpl instanceof CombinedMediaSource) {
			((CombinedMediaSource) queryImpl).clearListener();
		}
	}

	/**
	 * Builds a new source without releasing the old one, so callers other than setQuery should
	 * call it only while queryImpl is null.
	 */
	void createQueryImpl() {
        Logger.debug(TAG, "initQuery: %d",
                mediaType);
		if (getQueryType() == 3) {
			CombinedMediaSource combinedMediaSource = new CombinedMediaSource(mediaType);
			combinedMediaSource.init();
			// The listener is attached before the source is published as queryImpl, so no album
			// event can arrive without it.
			if (albumCallback != null) {
				combinedMediaSource.setListener(albumCallback);
			}
			queryImpl = combinedMediaSource;
        } else {
			// For non-combined queries: 2 gives video, 3 gives file, and 1 or any other value
			// gives the system query.
			switch (mediaType) {
                case 2:
                    queryImpl = new VideoMediaQuery();
                    break;
                case 1:
                    queryImpl = new SystemMediaQuery();
                    break;
                case 3:
                    queryImpl = new FileMediaQuery();
					break;
                default:
                    queryImpl = new SystemMediaQuery();
                    break;
            }
        }
    }

	public int getQueryType() {
		return queryType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void addKeyItemsCallback(OnKeyItemsCallback listener) {
		mediaResultListeners.add(listener);
	}

	public void removeKeyItemsCallback(OnKeyItemsCallback listener) {
		mediaResultListeners.remove(listener);
	}
	
	public void addNodesCallback(OnNodesCallback listener) {
		albumsListeners.add(listener);
	}

	public void removeNodesCallback(OnNodesCallback listener) {
		albumsListeners.remove(listener);
	}

	public void addKeyItemCallback(OnKeyItemCallback listener) {
		mediaChangeListeners.add(listener);
	}

	public void removeKeyItemCallback(OnKeyItemCallback listener) {
		mediaChangeListeners.remove(listener);
	}

	public void loadFolders() {
		if (queryImpl == null) {
			Logger.info(TAG, "media query not init, init again");
			createQueryImpl();
		}

		ThreadHub.getThread().postTask(new Runnable() {
			@Override
			public void run() {
				// The result, which may be null, goes straight to the listeners without merging or
				// filtering.
				ArrayList<ItemNode> result = queryImpl.queryAlbums(null);
				notifyAlbumsResult(result);
			}

			@Override
			public String toString() {
				return super.toString() + "|queryAlbums";
			}
		});
	}

	public void loadFolder(final String albumName) {
		queryMediaInAalbum(albumName, mediaType);
	}

	/**
	 * The type argument is passed to the source as is, so it can differ from the service's own
	 * mediaType.
	 */
	public void queryMediaInAalbum(final String albumName, final int type) {
		if (queryImpl == null) {
			Logger.info(TAG, "media query not init, init again");
			createQueryImpl();
		}
        Logger.debug(TAG, "query albumName[%s] for type[%d]", albumName, type);
		ThreadHub.getThread().postTask(new Runnable() {
			@Override
			public void run() {
                queryImpl.queryItems(albumName, type, new OnItemsCallback() {
                    @Override
					public void onItems(ArrayList<GalleryItem> items) {
                        Logger.verbose(TAG, "onQueryMediaFinished count: " + (items == null ? 0 : items.size()));
                        // The album name goes along with the items so that listeners sharing the
                        // set can tell which request answered.
                        notifyMediaResult(albumName, items);
					}
				});
			}

			@Override
			public String toString() {
				return super.toString() + "|queryMediaInAlbums";
			}
		});
	}

	public void setFolderNames(final List<String> albumNames) {
		queryMediaInAlbumsInOrder(mediaType, albumNames);
	}

	/**
	 * Tries albums in list order and reports only the first one with items; for example, with
	 * ["A", "B"], an empty A and three items in B, listeners get ("B", 3 items). If every album is
	 * empty, the last name is reported with null.
	 */
	public void queryMediaInAlbumsInOrder(final int type, final List<String> albumNames) {
		if (queryImpl == null) {
			Logger.info(TAG, "media query not init, init again");
			createQueryImpl();
		}

		// A null or empty list returns without posting anything, so no listener is called.
		if (albumNames == null || albumNames.size() <= 0) {
			return;
		}

		ThreadHub.getThread().postTask(new Runnable() {
			@Override
			public void run() {
				// Each posted task handles only the head of the list; the tail goes to a recursive
				// call that posts a new task.
				final String albumName = albumNames.get(0);
                queryImpl.queryItems(albumName, type, new OnItemsCallback() {
                    @Override
					public void onItems(ArrayList<GalleryItem> items) {
                        Logger.verbose(TAG, "onQueryMediaFinished count: " + (items == null ? 0 : items.size()));
                        if (items != null && items.size() > 0) {
                            notifyMediaResult(albumName, items);
                        } else {
                            // subList is a view on the caller's list, so that list must not change
                            // while the chain of queries is running.
                            List<String> subAlbumNames = albumNames.subList(1, albumNames.size());
                            if (StringUtils.isEmpty(subAlbumNames)) {
                                notifyMediaResult(albumName, null);
                            } else {
                                queryMediaInAlbumsInOrder(type, subAlbumNames);
                            }
                        }
					}
				});
			}

			@Override
			public String toString() {
				return super.toString() + "|queryMediaInAlbums";
			}
		});
	}

	public void deleteItem(final String albumName, final GalleryItem item) {
		// The save runs later on the ThreadHub thread, while change listeners below are called at
		// once on the calling thread without waiting for it.
		ThreadHub.getThread().postTask(new Runnable() {
			@Override
			public void run() {
				queryImpl.saveItem(item);
			}
		});
		
		for (OnKeyItemCallback itemCallback : mediaChangeListeners) {
			itemCallback.onItem(albumName, item);
		}
	}
	
	public GalleryItem getCurrentMedia() {
		if (queryImpl == null) {
			Logger.info(TAG, "media query not init, init again");
			createQueryImpl();
		}
		return queryImpl.getItemById(mediaType);
	}

	void notifyAlbumsResult(ArrayList<ItemNode> nodes) {
		// Listeners run against a fixed array, so one that adds or removes listeners during the
		// callback does not change this round.
		OnNodesCallback[] listeners = new OnNodesCallback[albumsListeners.size()];
		albumsListeners.toArray(listeners);
		for (OnNodesCallback listener : listeners) {
			listener.onNodes(nodes);
		}
	}

	void notifyMediaResult(String albumName, ArrayList<GalleryItem> medias) {
		OnKeyItemsCallback[] listeners = new OnKeyItemsCallback[mediaResultListeners.size()];
		mediaResultListeners.toArray(listeners);
		for (OnKeyItemsCallback listener : listeners) {
			listener.onKeyItems(albumName, medias);
		}
	}

	public void resetQuery() {
		if (queryImpl != null && queryImpl instanceof CombinedMediaSource) {
			((CombinedMediaSource)queryImpl).reset();
		}
	}
	
	/**
	 * Orders albums by key; a null key on the first argument sorts it ahead.
	 */
	private Comparator<ItemNode> albumComparator = new Comparator<GalleryItems.ItemNode>() {
		@Override
		public int compare(ItemNode a, ItemNode b) {
			if (a.key == null) {
				return -1;
			}
			
			if (b.key == null) {
				return 1;
			}
			
			return a.key.compareTo(b.key);
		}
	};
	
	/**
	 * Orders items by file path, the identity that mergeMedia uses to spot duplicates.
	 */
	private Comparator<GalleryItem> mediaComparator = new Comparator<GalleryItems.GalleryItem>() {
		@Override
		public int compare(GalleryItem a, GalleryItem b) {
			if (a.getFilePath() == null) {
				return -1;
			}
			
			if (b.getFilePath() == null) {
				return 1;
			}
			
			return a.getFilePath().compareTo(b.getFilePath());
		}
	};
	
	/**
	 * If either list is null, the non-null one is returned, or null when both are. Otherwise each
	 * incoming album is looked up by key: new keys are appended, and a match keeps whichever item
	 * has the later dateModified.
	 */
	ArrayList<ItemNode> mergeAlbums(ArrayList<ItemNode> resultAlbums, ArrayList<ItemNode> albums) {
		if (resultAlbums == null || albums == null) {
			if (resultAlbums == null) {
				resultAlbums = albums;
			}
		} else {
			// sort resultAlbums for binary search
			Collections.sort(resultAlbums, albumComparator);
			int index = 0;
			for (ItemNode album : albums) {
				index = Collections.binarySearch(resultAlbums, album, albumComparator);
				if (index < 0) {
					resultAlbums.add(album);
				} else {
					if (album.item != null) {
						ItemNode resultAlbum = resultAlbums.get(index);
						if (resultAlbum.item == null ||
								resultAlbum.item.dateModified < album.item.dateModified) {
							resultAlbum.setItem(album.item);
						}
					}
				}
			}
		}

		if (!StringUtils.isEmpty(resultAlbums)) {
			// sort the album
			Collections.sort(resultAlbums, new Comparator<ItemNode>() {
				@Override
				public int compare(ItemNode a, ItemNode b) {
					return b.compareNodes(a);
				}
			});
			// Walking backward keeps the indices of unvisited entries stable while albums without
			// an item are removed.
			for (int i = resultAlbums.size() - 1; i >= 0; --i) {
				if (resultAlbums.get(i).getItem() == null) {
					resultAlbums.remove(i);
				}
			}
		}
		
		return resultAlbums;
	}
	
	/**
	 * Same null handling as mergeAlbums; items whose file path is already present are skipped, so
	 * the existing entry wins.
	 */
	ArrayList<GalleryItem> mergeMedia(ArrayList<GalleryItem> resultMedias, ArrayList<GalleryItem> medias) {
		if (resultMedias == null || medias == null) {
			if (resultMedias == null) {
				resultMedias = medias;
			}
		} else {
			// sort resultMedias for binary search
			Collections.sort(resultMedias, mediaComparator);
			int index = 0;
			for (GalleryItem album : medias) {
				index = Collections.binarySearch(resultMedias, album, mediaComparator);
				if (index < 0) {
					resultMedias.add(album);
				}
			}
		}
		
		if (resultMedias == null) {
			return null;
		}
		// The arguments are swapped, so the list ends up in the reverse of compareByDate order.
		Collections.sort(resultMedias, new Comparator<GalleryItem>() {
			@Override
			public int compare(GalleryItem a, GalleryItem b) {
				return b.compareByDate(a);
			}
		});

		return resultMedias;
	}
}
