/*
 * Keeps JPEG copies of bitmaps on disk under int keys, spread over a ring of data files, with an
 * index that maps each key to a file number, byte offset and length. openCache must run first: it
 * reads the last written file number from preferences, loads the index, then opens every data
 * file. putBitmap appends to the first file under 2 MB, or clears and reuses the next file in the
 * ring once all are full. getBitmap reads the recorded byte range back and decodes it, and sync
 * and quit write the index and file number back out.
 */
package com.draletro.beauty.gallery.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.lemon.faceu.common.io.CollectionUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.gallery.bitmap.GalleryBitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class GalleryDiskCache {
    static final String TAG = "GalleryDiskCache";

    static final String INDEX_FILE_NAME = "cache.idx";
    static final String DATA_FILE_PREFIX = "cache.data";

    static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Ceiling division of 50 MB by the 2 MB per-file limit: (52428800 + 2097151) / 2097152 = 25
     * files, numbered 0 to 24.
     */
    static final int DATA_FILE_COUNT = (MAX_CACHE_SIZE + 2 * 1024 * 1024 - 1) / (2 * 1024 * 1024);

    /**
     * Set by each successful put; starting true means the first sync always writes the index,
     * reopens the files and saves the file number.
     */
    boolean dirty = true;

    static final String SUFFIX_PREF_KEY = "com.draletro.beauty.gallery.cache.suffix";

    /**
     * Number of the data file last written by putBitmap, persisted in preferences; when every file
     * is full, the ring advances from here.
     */
    int currentSuffix;

    File cacheDir;
    List<RandomAccessFile> dataFiles;
    /**
     * Maps a bitmap key to where its bytes live; entries that point into a discarded file are
     * dropped along with it.
     */
    SparseArray<IndexEntry> indexNodes;

    GalleryDiskCache(File saveDir) {
        if (saveDir == null) {
            throw new IllegalArgumentException("save dir is null");
        }

        if (!saveDir.isDirectory()) {
            boolean created = saveDir.mkdirs();

            Logger.info(TAG, "dir[%s] not exist, try to create it, result[%B]",
                    saveDir.getAbsolutePath(), created);
        }

        cacheDir = saveDir;
        indexNodes = new SparseArray<IndexEntry>();
    }

    void loadIndex() {
        File indexFile = new File(cacheDir, INDEX_FILE_NAME);

        IndexFile indexData = null;

        // A missing or empty index keeps the empty map from the constructor, so every key misses
        // until it is put again.
        if (!indexFile.exists() || indexFile.length() == 0) {
            Logger.d(TAG, "index file is not exist or empty file");

        } else {
            indexData = new IndexFile();
            try {
                indexData.load(indexFile);
            } catch (Exception e) {
                Logger.e(TAG, "load index file error", e);
                discardData(-1);
                indexData = new IndexFile();
            }

            indexNodes.clear();

            if (!CollectionUtil.isEmpty(indexData.entries)) {
                for (IndexEntry node : indexData.entries) {
                    indexNodes.put(node.key, node);
                }
            }
        }

    }

    synchronized void openDataFiles(int suffix) {
        try {
            // With a valid suffix only that slot is reopened; remove(int) then add(int, file)
            // keeps every other file at its position, so fileIndex values in the index still point
            // at the right file. Mode "rw" creates a missing file as empty.
            if (suffix >= 0 && dataFiles != null) {
                RandomAccessFile file = new RandomAccessFile(new File(cacheDir, dataFileName(suffix)), "rw");
                dataFiles.remove(suffix);
                dataFiles.add(suffix, file);
            } else {
                dataFiles = new ArrayList<RandomAccessFile>();
                for (int i = 0; i < DATA_FILE_COUNT; ++i) {
                    RandomAccessFile file = new RandomAccessFile(new File(cacheDir, dataFileName(i)), "rw");
                    dataFiles.add(file);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "create data file error", e);
            // Any open failure disables the cache, since putBitmap and getBitmap check for a null
            // list and return early.
            dataFiles = null;
        }
    }

    void discardData(int suffix) {
        if (dataFiles == null || dataFiles.size() <= 0) {
            return;
        }

        // A negative suffix wipes everything: the index file, the in-memory map and, further down,
        // every data file.
        if (suffix < 0) {
            IOUtil.deleteFile(new File(cacheDir, INDEX_FILE_NAME));
            indexNodes.clear();
            //  clean all index
        } else {
            // Otherwise the map is rebuilt without entries that point into the discarded file, and
            // the smaller index is written at once so the saved index no longer refers to it.
            SparseArray<IndexEntry> newNodes = new SparseArray<IndexEntry>();
            for (int i = 0; i < indexNodes.size(); ++i) {
                IndexEntry node = indexNodes.valueAt(i);
                if (node.fileIndex != suffix) {
                    newNodes.put(indexNodes.keyAt(i), node);
                }
                Logger.v(TAG, "indexNode " + node);
            }
            indexNodes = newNodes;
            saveIndex();
        }

        if (suffix < 0) {
            closeDataFiles();
            for (int i = 0; i < DATA_FILE_COUNT; ++i) {
                IOUtil.deleteFile(new File(cacheDir, dataFileName(i)));
            }
        } else {
            closeQuietly(dataFiles.get(suffix));
            IOUtil.deleteFile(new File(cacheDir, dataFileName(suffix)));
        }
    }

    /**
     * Discards the data of the given suffix (all data if negative) and reopens the data files.
     *
     * @param suffix
     */
    void resetData(int suffix) {
        Logger.info(TAG, "robin reset Index and Data: %d", suffix);
        discardData(suffix);
        // Reopening after the discard puts a new empty file in the same slot, ready to be appended
        // to.
        openDataFiles(suffix);
    }

    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "want close %s fail: %s", closeable.getClass().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the file number and index are loaded before the data files are opened. The
     * cache is returned even if opening failed, in which case puts are ignored and gets return
     * null.
     */
    public static GalleryDiskCache openCache(File dir) {
        GalleryDiskCache diskCache = new GalleryDiskCache(dir);

        diskCache.loadSuffix();

        diskCache.loadIndex();

        diskCache.openDataFiles(-1);

        return diskCache;
    }

    public void sync() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so later syncs are skipped until another put sets it again.
        dirty = false;
        saveIndex();
        closeDataFiles();
        openDataFiles(-1);

        saveSuffix();
    }

    public void quit() {
        saveIndex();
        closeDataFiles();
        saveSuffix();
    }

    void saveIndex() {
        IndexFile indexData = new IndexFile();

        for (int i = 0; i < indexNodes.size(); ++i) {
            IndexEntry node = indexNodes.valueAt(i);
            // Inserting each entry at the front stores them in descending key order, since
            // SparseArray iterates keys ascending; loadIndex keys them again, so the order does
            // not matter on reading.
            indexData.entries.add(0, node);
        }

        File indexFile = new File(cacheDir, INDEX_FILE_NAME);

        try {
            indexData.save(indexFile);
        } catch (Exception e) {
            Logger.e(TAG, "save index data error", e);
        }
    }

    synchronized void closeDataFiles() {
        if (dataFiles == null || dataFiles.size() <= 0) {
            return;
        }
        for (RandomAccessFile file : dataFiles) {
            closeQuietly(file);
        }
    }

    /**
     * Picks the file the next bitmap goes to. Example: with all 25 files at 2 MB or more and
     * currentSuffix 24, the next number 25 wraps to 0, so file 0 and its index entries are
     * discarded and the file is recreated empty.
     */
    int selectWritableSuffix() {
        if (dataFiles == null || dataFiles.size() <= 0) {
            return -1;
        }

        // Files are scanned from 0, so while any file is under the limit the lowest such file is
        // used, regardless of currentSuffix.
        int suffix = findNotFullFileIndex();

        if (suffix < 0) {
            Logger.info(TAG, "check Data Size currentSuffix: %d", currentSuffix);
            int nextSuffix = currentSuffix + 1;

            if (nextSuffix >= DATA_FILE_COUNT) {
                nextSuffix = 0;
            }

            resetData(nextSuffix);
            suffix = nextSuffix;
        }
        return suffix;
    }

    public void putBitmap(int key, Bitmap bmp) {
        if (dataFiles == null || dataFiles.size() <= 0) {
            Logger.e(TAG, "want to put bitmap, but data file is null");
            return;
        }

        if (bmp == null) {
            Logger.e(TAG, "put bmp, value error: null");
            return;
        }

        Logger.info(TAG, "put bmp key[%d] size[%d, %d]", key, bmp.getWidth(), bmp.getHeight());

        int suffix = selectWritableSuffix();
        if (suffix < 0) {
            Logger.e(TAG, "put bmp, file suffix < 0");
            return;
        }

        // An existing entry for the key is reused and pointed at the new bytes; the old bytes stay
        // in their file, unreferenced.
        IndexEntry node = indexNodes.get(key);
        if (node == null) {
            node = new IndexEntry();
            node.key = key;
        }

        byte[] data;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Compressed fully in memory at quality 100, so the length is known before anything is
            // written.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (Exception e) {
            Logger.e(TAG, "compress bmp error:%s", e.getMessage());
            closeQuietly(bos);
            return;
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "write data error:%s", e.getMessage());
            return;
        }

        try {

            RandomAccessFile file = dataFiles.get(suffix);
            long fileSize = file.length();

            // Appending at the current end after a size check made before the write means a file
            // can grow past 2 MB: 1.9 MB plus a 0.5 MB image leaves 2.4 MB.
            node.offset = fileSize;
            node.fileIndex = suffix;
            node.length = bos.size();

            data = bos.toByteArray();
            file.seek(node.offset);
            file.write(data);

            //  save suffix
            currentSuffix = suffix;

        } catch (Exception e) {
            Logger.e(TAG, "write data error:%s", e.getMessage());
            // If the entry is in the index and already points at this file, discarding the file
            // drops it from the index too.
            discardData(suffix);
            return;
        } catch (OutOfMemoryError e) {
            discardData(suffix);
            Logger.e(TAG, "write data error:%s", e.getMessage());
            return;
        } finally {
            closeQuietly(bos);
        }
        dirty = true;

        indexNodes.put(key, node);
    }

    public Bitmap getBitmap(int key) {

        if (dataFiles == null || dataFiles.size() <= 0) {
            Logger.e(TAG, "want to get bitmap, but data file is null");
            return null;
        }

        IndexEntry node = indexNodes.get(key);

        if (node == null) {
            return null;
        } else {
            byte[] dataBuff = new byte[node.length];

            try {
                Logger.info(TAG, "read data, beg pos %d, length %d", node.offset, node.length);

                RandomAccessFile file = dataFiles.get(node.fileIndex);
                file.seek(node.offset);

                file.read(dataBuff, 0, node.length);
            } catch (Exception e) {
                Logger.d(TAG, "read data fail, key[%d]: %s", key, e.getMessage());
                //  remove invalid index entry!
                indexNodes.remove(key);

                return null;
            }

            // Bytes that do not decode also lose their entry, so the next get misses instead of
            // failing again.
            Bitmap bmp = GalleryBitmapUtil.decodeByteArrayFullSize(dataBuff);

            if (bmp != null) {
                Logger.info(TAG, "get bitmap from disk cache ok, wh[%d, %d]", bmp.getWidth(), bmp.getHeight());
            } else {
                //  remove invalid index entry!
                indexNodes.remove(key);
            }
            return bmp;
        }
    }

    public String dataFileName(int suffix) {
        // File 0 has no number appended: 0 gives "cache.data", 3 gives "cache.data3".
        return DATA_FILE_PREFIX + (suffix == 0 ? "" : "" + suffix);
    }

    synchronized public int findNotFullFileIndex() {
        int suffix = -1;

        if (dataFiles == null || dataFiles.size() <= 0) {
            return 0;
        }

        try {
            int currentIndex = -1;
            for (RandomAccessFile file : dataFiles) {
                ++currentIndex;
                if (file.length() < 2 * 1024 * 1024) {
                    suffix = currentIndex;
                    break;
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "get file size failed, errMsg: %s", e.getMessage());
        }

        return suffix;
    }


    public int loadSuffix() {
        SharedPreferences pref = GalleryContextHolder.getContext().getSharedPreferences(GalleryContextHolder.getModuleName(), Context.MODE_PRIVATE);
        // Read from the preferences file named by GalleryContextHolder.getModuleName(); 0 when
        // nothing has been saved yet.
        currentSuffix = pref.getInt(SUFFIX_PREF_KEY, 0);
        return currentSuffix;
    }

    public void saveSuffix() {
        SharedPreferences pref = GalleryContextHolder.getContext().getSharedPreferences(GalleryContextHolder.getModuleName(), Context.MODE_PRIVATE);
        pref.edit().putInt(SUFFIX_PREF_KEY, currentSuffix).commit();
    }
}
