/*
 * Produces the bitmap used when a picture is taken, read from a frame supplier set at init.
 * setSource arms the state, startLoad posts loadTask to a background task runner, and the getters
 * either run that task on the caller's thread or block until it signals bitmapLock. loadTask reads
 * the frame once, crops it to a circle when the current grid struct is circular, then drops the
 * supplier. onInitFailed substitutes a blank screen-sized bitmap and wakes waiters, so they do not
 * block on a source that will not arrive.
 */
package com.lemon.faceu.plugin.camera.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.common.io.BitmapUtils;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridStruct;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.FrameSupplier;

public class DecorateManager {

    private static final String TAG = "DecorateManager";
    static DecorateManager instance;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two first
     * callers create only one.
     */
    public static DecorateManager getInstance() {
        if (instance == null) {
            synchronized (DecorateManager.class) {
                if (instance == null) {
                    instance = new DecorateManager();
                }
            }
        }
        return instance;
    }

    Bitmap bitmap;

    Bitmap takePictureBitmap;

    FrameSupplier bitmapSource;

    private final Object bitmapLock = new Object();

    /**
     * Set once loadTask or onInitFailed has produced takePictureBitmap; volatile because loadTask
     * reads it outside bitmapLock.
     */
    private volatile boolean bitmapReady = false;

    boolean initialized = false;


    /**
     * Must precede startLoad; clearing bitmapReady lets the next loadTask read the new supplier
     * instead of returning early.
     */
    public void setSource(FrameSupplier frameSupplier) {
        initialized = true;
        bitmapReady = false;
        this.bitmapSource = frameSupplier;
    }


    public void startLoad() {
        if (initialized) {
            // Drops any queued copy before posting, so repeated startLoad calls do not queue the
            // load twice.
            TaskRunner.removeTask(loadTask);
            TaskRunner.postTask(loadTask, "init bitmap holder", ExecutorType.NORMAL);
        } else {
            Logger.i(TAG, "start load content, but init failed");
        }
    }


    Runnable loadTask = new Runnable() {
        // Synchronized on the runnable, so a posted run and a direct call from
        // getTakePictureBitmap do not load at the same time; the second one finds bitmapReady set
        // and returns.
        @Override
        public synchronized void run() {
            if (bitmapReady) {
                return;
            }

            takePictureBitmap = bitmapSource.getBitmap();

            final GridStruct currentStruct = GridCameraManager.getInstance().getGridStruct();
            if (currentStruct != null && currentStruct.isCircular()) {
                BitmapUtils.PlacementParams placementParams = new BitmapUtils.PlacementParams(0, 0, 16);
                // The radius is half the width, e.g. a 1080-wide frame gets a 540-pixel circular
                // mask.
                takePictureBitmap = BitmapUtils.createRoundMask(takePictureBitmap, placementParams, takePictureBitmap.getWidth() / 2, -1, true);
            }
            bitmapSource = null;
            synchronized (bitmapLock) {
                bitmapReady = true;
                bitmapLock.notifyAll();
            }
        }
    };


    public void onInitFailed() {
        Logger.i(TAG, "DecorateManager init failed");
        initialized = false;
        takePictureBitmap = Bitmap.createBitmap(MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), Bitmap.Config.ARGB_4444);
        bitmapSource = null;
        synchronized (bitmapLock) {
            bitmapReady = true;
            bitmapLock.notifyAll();
        }
    }

    public Bitmap getTakePictureBitmap() {
        if (initialized) {
            // Runs the load on the caller's thread, or waits for a run already in progress, then
            // returns whatever it produced.
            loadTask.run();
        } else {
            if (takePictureBitmap == null) {
                takePictureBitmap = Bitmap.createBitmap(MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), Bitmap.Config.ARGB_4444);
            }
            Logger.i(TAG, "get take picture bitmap before init");
        }
        return takePictureBitmap;
    }

    void waitForBitmap() {
        synchronized (bitmapLock) {
            if (!bitmapReady) {
                try {
                    Logger.i(TAG, "get take picture, waiting");
                    // Waits once; after an interrupt it returns even if takePictureBitmap has not
                    // been produced yet.
                    bitmapLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "interrupt when wait finish");
                }
            }
        }
    }

    public Bitmap getTakePictureBitmapAndWait() {
        if (!initialized) {
            if (takePictureBitmap == null) {
                takePictureBitmap = Bitmap.createBitmap(MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), Bitmap.Config.ARGB_4444);
            }
            Logger.i(TAG, "get take picture bitmap before init");
            return takePictureBitmap;
        }
        waitForBitmap();
        return takePictureBitmap;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clearBitmaps() {
        takePictureBitmap = null;
        bitmap = null;
    }

    public void release() {
        clearBitmaps();
    }

}
