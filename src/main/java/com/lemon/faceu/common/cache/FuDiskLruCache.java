/*
 * Adapts DiskLruCache to the RequestOptions interface, storing one value per key at index 0.
 * Values are read through a snapshot stream and written through an editor's stream.
 * newOutputStream records which editor owns each stream it hands out, and completeOutput looks
 * that editor up to commit or abort it. Every stream from newOutputStream must therefore be passed
 * back to completeOutput to finish its edit. reset wipes the directory and reopens an empty cache
 * with the same settings.
 */
package com.lemon.faceu.common.cache;

import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamOptions;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FuDiskLruCache implements RequestOptions {
    final static String TAG = "FuDiskLruCache";

    String name;
    DiskLruCache diskLruCache;
    /**
     * Entries exist only between newOutputStream and the matching completeOutput call.
     */
    Map<OutputStream, DiskLruCache.Editor> editorMap;
    String directory;
    int maxSize;

    public FuDiskLruCache(String directory, int maxSize, String diskName) throws IOException {
        // App version 1 and one value per entry; maxSize caps the total bytes, and past it the
        // least recently used entries are evicted.
        diskLruCache = DiskLruCache.open(new File(directory), 1, 1, maxSize);
        this.directory = directory;
        this.maxSize = maxSize;
        this.name = diskName;
        editorMap = new ConcurrentHashMap<>();
    }

    @Override
    public InputStream openStream(String s, StreamOptions.ValueRef valueRef) {
        InputStream result = null;
        DiskLruCache.Snapshot snapShot = null;

        // Any error on lookup is logged and treated like a miss, so callers see null both for
        // absent keys and for unreadable ones.
        try {
            snapShot = diskLruCache.get(s);

        } catch (Throwable e) {
            Logger.e(TAG, "Exception on get key: " + s, e);
            snapShot = null;
        }

        // valueRef gets the stored byte length only on a hit; on a miss it is left unchanged.
        if (valueRef != null) {
            if (snapShot != null) {
                valueRef.value = snapShot.getLength(0);
            }
        }

        return snapShot != null ?  snapShot.getInputStream(0) : result;
    }

    @Override
    public OutputStream newOutputStream(String s) throws IOException {
        DiskLruCache.Editor editor;

        try {
            // DiskLruCache returns null here while another edit of the same key is still open, and
            // that null becomes the IOException below.
            editor = diskLruCache.edit(s);

        } catch (Throwable ex) {
            Logger.e(TAG, "newOutputStream error", ex);
            throw new IOException("DiskLruCache edit in newOutputStream error :" + Log.getStackTraceString(ex));
        }

        if (editor == null) {
            throw new IOException("can't get Editor for key: " + s);
        } else {
            OutputStream outputStream = editor.newOutputStream(0);
            editorMap.put(outputStream, editor);
            return outputStream;
        }
    }

    @Override
    public void completeOutput(OutputStream outputStream, boolean succ) throws IOException {
        if (outputStream == null)
            return;

        DiskLruCache.Editor editor = editorMap.get(outputStream);

        // A stream that was never registered, or was already completed, is ignored, so a second
        // call for the same stream does nothing.
        if (editor == null)
            return;

        if (outputStream instanceof FileOutputStream) {
            ((FileOutputStream) outputStream).flush();
        }

        StringUtils.closeQuietly(outputStream);
        // The stream is closed and unregistered before commit or abort, so the map no longer holds
        // it whatever those calls then do.
        editorMap.remove(outputStream);
        try {
            if (succ) {
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IllegalStateException ex) {
            Logger.i(TAG, "completeOutput error:" + ex.toString());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void delete(String s) {
        try {
            diskLruCache.remove(s);

        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "delete cache failed:%s", e.getMessage());
        }
    }

    public long getSize() {
        return diskLruCache.size();
    }
    
    public void reset() {
        if (diskLruCache == null)
            return;
        
        try {
            // delete() removes every entry and the journal; reopening gives an empty cache at the
            // same path with the same size cap.
            diskLruCache.delete();
            diskLruCache = DiskLruCache.open(new File(directory), 1, 1, maxSize);
            Logger.i(TAG, "delete cache success");
        } catch (IOException e) {
            Logger.e(TAG, "delete cache failed:" + e);
        }
    }
}
