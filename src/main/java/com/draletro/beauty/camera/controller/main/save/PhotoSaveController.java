/*
 * Coordinates photo capture with the shutter button. It reads the auto-save setting, hands the
 * captured frame to PhotoSaver on a background task, and dims and restores the button around a
 * save. The restore time is used to throttle the next save.
 */
package com.draletro.beauty.camera.controller.main.save;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.cache.FrameCache;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.draletro.beauty.camera.controller.main.shutter.ShutterButtonController;

public class PhotoSaveController {

  private long lastSaveTime = 0L;


  PhotoSaver saver;


  private boolean autoSave;

  ShutterButtonController view;

  public PhotoSaveController(ShutterButtonController view, PhotoSaver.SaveCallback callback){
    saver = new PhotoSaver(callback);
    this.view = view;
    // A stored 1 means on; with no stored value, the device default decides.
    autoSave = AppCore.getInstance().getConfigStoreImpl().getInt(
        "sys.auto.save.selected", DeviceInfo.isAutoSaveDefault() ? 1 : 0
    ) == 1;
  }

  public void setAutoSave(boolean autoSave){
    this.autoSave = autoSave;
  }

  public boolean isAutoSave(){
    return autoSave;
  }

  public boolean canSave(){
    // True when more than 500 ms have passed since restorePreview. lastSaveTime starts at 0, so
    // the first check passes.
    return System.currentTimeMillis() - lastSaveTime > 500;
  }

  public void saveBitmap(final int rotation, final int mirror){
    TaskRunner.execute(
        new Runnable() {
          public void run() {
            // Runs on the high-priority executor, and prepareCapture is called before the bitmap
            // is read.
            FrameCache.getInstance().prepareCapture();
            saver.saveBitmap(FrameCache.getInstance().getCapturedBitmap(), rotation, mirror);
          }
        }
        , "saveBitmap", ExecutorType.HIGH
    );
  }

  public void dimPreview(){
    view.setAlpha(0.5f);
    view.setUpClickEnabled(false);
  }

  public void restorePreview(){
    view.setAlpha(1f);
    view.setUpClickEnabled(true);
    lastSaveTime = System.currentTimeMillis();
  }

}
