/*
 * Process-wide singleton that holds the current grid layout, one file-name slot per cell, a
 * running flag and one listener for grid shooting. setGridStruct is the reset point: it swaps the
 * layout, zeroes the selected index, rebuilds the name slots to match the cell count and empties
 * the cache directory. The package-private notify methods update the running flag first and then
 * forward the event to the listener, if one is set.
 */
package com.lemon.faceu.plugin.camera.grid;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义拍摄模式的管理类
 */
public class GridCameraManager {
    public static final String TAG = "GridCameraManager";
    static GridCameraManager instance;
    int selectedIndex;
    GridStruct gridStruct;
    boolean running;
    int gridCount;
    List<String> fileNames;
    GridCameraListener listener;

    /**
     * Double-checked creation: the first caller builds the instance, and later callers get that
     * same one.
     */
    public static GridCameraManager getInstance() {
        if (instance == null) {
            synchronized (GridCameraManager.class) {
                if (instance == null) {
                    instance = new GridCameraManager();
                }
            }
        }
        return instance;
    }

    public void setListener(GridCameraListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setGridStruct(GridStruct gridStruct) {
        // A null struct is ignored, leaving the previous layout, index and name slots in place.
        if (gridStruct == null) {
            return;
        }
        this.gridStruct = gridStruct;
        gridCount = this.gridStruct.getCount();
        selectedIndex = 0;
        // One empty string per cell, so slot i lines up with cell i of the struct.
        fileNames = new ArrayList<>();
        for (int i = 0 ; i < gridCount ; i++) {
            fileNames.add("");
        }
        clearCache();
    }

    public GridStruct getGridStruct() {
        // When no struct was set, this falls back to PRESET_RATIO_9_16 and logs it.
        if (gridStruct == null) {
            setGridStruct(GridFactory.getGrid(GridFactory.PRESET_RATIO_9_16));
            Logger.e(TAG, "gridStruct is null");
        }
        return gridStruct;
    }

    public void clearCache() {
        File root = new File(StoragePaths.GRID_CACHE_DIR);
        // File.list returns null when the directory is missing or unreadable, which ends the
        // method just like an empty directory.
        String[] paths = root.list();
        if (paths == null || paths.length == 0) {
            return;
        }
        // Names are emitted on the main thread but each delete runs on the io scheduler, so this
        // returns before the files are gone.
        Observable.fromArray(paths)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object path) throws Exception {
                        IOUtil.deleteFileByPath(StoragePaths.GRID_CACHE_DIR + "/" + (String) path);
                    }
                });
    }


    void notifyStart() {
        running = true;
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Finish and stop both clear running; only finish passes an output path to the listener.
     */
    void notifyFinish(String path) {
        running = false;
        if (listener != null) {
            listener.onFinish(path);
        }
    }

    void notifyStop() {
        running = false;
        if (listener != null) {
            listener.onStop();
        }
    }

    public interface GridCameraListener {
        void onStart();
        void onStop();
        void onFinish(String savePath);
    }
}
