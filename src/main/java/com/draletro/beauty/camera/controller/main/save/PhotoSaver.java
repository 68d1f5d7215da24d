/*
 * Writes a captured bitmap, with any decoration overlay, as a JPEG into the save folder and
 * reports the outcome on the main thread. The write runs on the RxJava io scheduler and emits the
 * path or an empty string. onSaveFinished turns that into a success flag and a localized message
 * for the callback.
 */
package com.draletro.beauty.camera.controller.main.save;

import android.graphics.Bitmap;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.ImageUtil;
import com.lemon.faceu.common.io.MediaHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.decorate.DecorateUtil;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;

public class PhotoSaver {
  private static final String TAG = "PicSaveController";

  /**
   * Shared between the background write and the main-thread result; the callback receives this
   * field, not the emitted path.
   */
  String savedPath;

  SaveCallback callback;
  public PhotoSaver(SaveCallback callback){
    this.callback = callback;
  }

  public void saveBitmap(final Bitmap bitmap,
                         final int rotation, final int mirror) {
    Observable.create(new ObservableOnSubscribe<String>() {
      public void subscribe(ObservableEmitter<String> e) throws Exception {
        try {
          savedPath = writeBitmap(bitmap, rotation, mirror);
          // A failed write becomes an empty string, since RxJava 2 does not allow null to be
          // emitted through onNext.
          if (null == savedPath) {
            savedPath = "";
          }
          e.onNext(savedPath);
          return;
        } catch (Exception ex) {
          Logger.error(TAG, "save picture fail:%s", new Object[]{ex.getMessage()});
          // Any exception also ends as an empty path, which the result handler treats as a
          // failure.
          e.onNext("");
        }
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
      public void accept(Object s) throws Exception {
        handleResult((String) s);
      }

      public void handleResult(String path) throws Exception {
        onSaveFinished(path);
      }
    });
  }

  protected void onSaveFinished(String path) {
    boolean isSaveSuccess;

    String message;
    // An empty path means failure; both messages come from string resources.
    if (!StringUtils.isEmpty(path)) {
      isSaveSuccess = true;
      message = AppCore.getInstance().getContext().getString(R.string.str_save_success_click_back);
    } else {
      message = AppCore.getInstance().getContext().getString(R.string.str_save_failed);
      isSaveSuccess = false;
    }

    if (callback != null){
      callback.onResult(isSaveSuccess, message, savedPath);
    }
  }


  private String writeBitmap(Bitmap bitmap,
                             int rotation, int mirror) {
    Bitmap overlay = DecorateUtil.getDecorateBitmap();
    // The overlay is drawn onto the frame using the mirror flag; with no overlay, the frame is
    // saved as is.
    if (overlay != null) {
      bitmap = ImageUtil.overlay(bitmap, overlay, mirror);
    }

    if (bitmap == null) {
      return null;
    }
    String fileName = IOUtil.createBeautyFileName();
    String photoSavePath = IOUtil.getSavePath(false);
    // The path is the save folder, a slash, the generated name and ".jpg".
    String file = photoSavePath + "/" + fileName + ".jpg";
    StringUtils.ensureDirExists(photoSavePath);
    Logger.debug(TAG, "save picture begin:%s", new Object[]{file});

    boolean isSaveSuccess = ImageUtil.compressToFile(bitmap, new File(file), Bitmap.CompressFormat.JPEG);
    // Rotation is recorded as EXIF data, and only when the JPEG was written.
    if (isSaveSuccess) {
      StringUtils.writeExifRotation(file, rotation);
    } else {
      Logger.error(TAG, "save picture fail:%s", new Object[]{file});
    }
    // The media scanner is notified whether or not the write succeeded.
    MediaHelper.notifyMediaScanner(file);
    return isSaveSuccess ? file : null;
  }


  public interface SaveCallback{
    void onResult(boolean success, String message, String path);
  }
}
