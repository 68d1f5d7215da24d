/*
 * Keeps a process-wide effect list, loads it when needed and fans the outcome out to tasks and a
 * toggle view. fetchResult returns the cached list, reading the local copy when none is cached.
 * addListener starts load when the first listener arrives and nothing is cached. A successful load
 * starts a TaskQueue for the list's downloads, notifies live weak listeners, then toggles the view
 * on; a failure notifies them and toggles it off.
 */
package com.draletro.beauty.albumimport.task;

import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.albumimport.AlbumCheckableListener;
import com.draletro.beauty.update.FilterUpdateExecutor;
import com.draletro.beauty.update.UpdateExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskManager {
    private static volatile TaskManager           instance;
    private                 WeakReference<AlbumCheckableListener> viewRef;
    private                 EffectListInfo        cachedResult;
    private                 TaskQueue             queue;
    private volatile        boolean               loading;

    private TaskManager() {

    }

    private List<WeakReference<UpdateExecutor.UpdateListener>> listeners = new ArrayList<>();


    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
     * built manager.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null local read leaves the cache empty, so the next call reads again.
     */
    EffectListInfo fetchResult() {
        if (cachedResult == null) {
            cachedResult = new FilterUpdateExecutor().loadLocalEffects();
        }
        return cachedResult;
    }

    void addListener(UpdateExecutor.UpdateListener listener) {
        // The list is checked before this listener is added, so only the first waiting listener
        // triggers a load; load itself also refuses to run twice at once.
        if (listeners.isEmpty() && cachedResult == null) {
            load();
        }
        synchronized (instance) {
            listeners.add(new WeakReference<UpdateExecutor.UpdateListener>(listener));
        }
    }

    void removeListener(UpdateExecutor.UpdateListener listener) {
        synchronized (instance) {
            if (listeners != null) {
                for (Iterator<WeakReference<UpdateExecutor.UpdateListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    UpdateExecutor.UpdateListener it = iterator.next().get();
                    // Also prunes entries whose listener has been collected.
                    if (it == null || listener == it) {
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * 保存view的引用，并按本地数据是否存在更新其状态
     */
    public void setView( AlbumCheckableListener view) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
            boolean toggled = fetchResult() != null;
            view.setToggled(toggled);
        }
    }

    /**
     * loading is set here and cleared only in the update callbacks, so calls made in between
     * return at once.
     */
    public synchronized void load() {
        if (loading) {
            return;
        }
        loading = true;
        FilterUpdateExecutor executor = new FilterUpdateExecutor();
        executor.setListener(new UpdateExecutor.UpdateListener() {
            @Override
            public void onSuccess(EffectListInfo result) {
                // Downloads are queued before listeners are told, and each success replaces the
                // previous queue.
                startQueue(result);
                synchronized (instance) {
                    for (WeakReference<UpdateExecutor.UpdateListener> item : listeners) {
                        UpdateExecutor.UpdateListener it = item.get();
                        if (it != null) {
                            it.onSuccess(result);
                        }
                    }
                }
                if (viewRef != null) {
                    AlbumCheckableListener it = viewRef.get();
                    if (it != null) {
                        it.setToggled(true);
                    }
                }
                loading = false;
            }

            @Override
            public void onError(int errType) {
                synchronized (instance) {
                    for (WeakReference<UpdateExecutor.UpdateListener> item : listeners) {
                        UpdateExecutor.UpdateListener it = item.get();
                        if (it != null) {
                            it.onError(errType);
                        }
                    }
                }
                if (viewRef != null) {
                    AlbumCheckableListener it = viewRef.get();
                    if (it != null) {
                        it.setToggled(false);
                    }
                }
                loading = false;
            }
        });
        executor.updateIfStale();
    }

    public void startQueue( EffectListInfo result) {
        if (result == null) {
            return;
        }
        // The queue gets the first-level groups as an array, together with the URL prefix used as
        // its download path.
        queue = new TaskQueue(result.getFirsts().toArray(new FilterGroupInfo[result.getFirsts().size()]), result.getUrlPrefix());
        queue.runNext();
    }

    /**
     * Restarts downloads from the cached or local list without calling load; a null list does
     * nothing.
     */
    public void reload() {
        EffectListInfo result = fetchResult();
        startQueue(result);
    }
}
