/*
 * Collects the ids of effects with download status 0 from the groups with ids 10, 3, 1 and 2, in
 * that order, and downloads them one after another. runNext takes ids off the front until one
 * download starts. That download's success or failure callback calls runNext again, so the chain
 * walks the whole set.
 */
package com.draletro.beauty.albumimport.task;

import android.support.annotation.NonNull;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.effect.FilterDownloadProc;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TaskQueue {

    private static final int MAX_RUNNING = 6;
    private volatile int     runningCount = 0;
    private String           path;

    /**
     * Insertion-ordered and duplicate-free: an effect listed in two groups is queued once, at its
     * first position.
     */
    private Set<Long> pendingIds = new LinkedHashSet<>();

    /**
     * Set by download when it starts a transfer; runNext clears it before each id to learn whether
     * that id started one.
     */
    private boolean startedDownload;

    public TaskQueue(@NonNull FilterGroupInfo[] items, @NonNull String path) {
        this.path = path;

        FilterGroupInfo faceItem = null;
        FilterGroupInfo bodyItem = null;
        FilterGroupInfo makeupItem = null;
        FilterGroupInfo lputiItem = null;
        // If several groups share one of these ids, the last one wins.
        for (FilterGroupInfo item : items) {
            if (item.id == 10) {
                faceItem = item;
            } else if (item.id == 3) {
                bodyItem = item;
            } else if (item.id == 1) {
                makeupItem = item;
            } else if (item.id == 2) {
                lputiItem = item;
            }
        }

        if (faceItem != null) {
            for (FilterEffect e : faceItem.getChildren()) {
                if (e.getDownloadStatus() == 0) {
                    pendingIds.add(e.effectId);
                }
            }
        }

        if (bodyItem != null) {
            for (FilterEffect e : bodyItem.getChildren()) {
                if (e.getDownloadStatus() == 0) {
                    pendingIds.add(e.effectId);
                }
            }
        }

        if (makeupItem != null) {
            for (FilterEffect e : makeupItem.getChildren()) {
                if (e.getDownloadStatus() == 0) {
                    pendingIds.add(e.effectId);
                }
            }
        }

        if (lputiItem != null) {
            for (FilterEffect e : lputiItem.getChildren()) {
                if (e.getDownloadStatus() == 0) {
                    pendingIds.add(e.effectId);
                }
            }
        }

    }

    /**
     * Each id is removed once tried, whether or not it started a download. For example, with
     * pending [5,6,7], where 5's status matches no branch and 6's does, 5 and 6 are removed, 6
     * starts, and 7 waits for 6's callback.
     */
    public synchronized void runNext() {
        if (pendingIds == null || pendingIds.isEmpty()) {
            return;
        }
        Iterator<Long> iterator = pendingIds.iterator();
        while (iterator.hasNext() && runningCount <= MAX_RUNNING) {
            startedDownload = false;
            download(iterator.next());
            iterator.remove();
            if (startedDownload) {
                break;
            }
        }
    }

    private void download(Long id) {
        // The record from the V2 filter storage is used when present; otherwise the V1 effect
        // storage record is used.
        FilterEffect effect = AppCore.getInstance().getFilterStorageV2().getEffectById(id);
        FilterEffect newFx = AppCore.getInstance().getEffectStorageV1().getEffectById(id);
        if (effect != null) {
            newFx = effect;
        }
        // Other statuses start nothing and trigger no callback, so runNext moves on to the
        // next id.
        if (newFx.getDownloadStatus() == 0 ||
                newFx.getDownloadStatus() == 2 ||
                newFx.getDownloadStatus() == 4 ||
                newFx.getDownloadStatus() == 1
                ) {
            FilterDownloadProc filterProc = new FilterDownloadProc(new FilterDownloadProc.DownloadStateListener() {

                @Override
                public void onStateSuccess() {
                    runningCount--;
                    runNext();
                }

                @Override
                public void onStateFailure() {
                    runningCount--;
                    runNext();
                }
            });
            // The queue's path, taken from the list's URL prefix, is passed along with the effect
            // and its type.
            filterProc.start(path, newFx, newFx.getType());
            startedDownload = true;
        }
    }

    private boolean isPresetId( long id) {
        if (3 == id) {
            return true;
        }
        if (2 == id) {
            return true;
        }
        if (1 == id) {
            return true;
        }
        if (10 == id) {
            return true;
        }
        return false;
    }

}
