/*
 * Copies single files or whole directory trees out of the app's assets onto the file system, and
 * deletes files and directories. The two IfNeeded-style entry points ask DeviceInfoUtils whether a
 * copy is due and commit its marker only after a successful copy, so a failed copy is tried again
 * on the next call. Errors are logged and reported as false rather than thrown.
 */
package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class IoUtils {
  private static final String TAG = "FileUtils";

  public static boolean copyAssetFileIfNeeded(Context context, String assetsFilePath, String targetPath) {
    DeviceInfoUtils.InstallInfo info = DeviceInfoUtils.getInstallInfo(context, IoUtils.class, assetsFilePath);
    if (!info.needCopy) return true;
    boolean success = copyAssetFile(false, context, assetsFilePath, targetPath);
    if (success) info.commit();
    return success;
  }

  public static boolean replaceAssetDir(Context context, String assetsDirPath, String targetDirPath) {
    DeviceInfoUtils.InstallInfo info = DeviceInfoUtils.getInstallInfo(context, IoUtils.class, assetsDirPath);
    if (!info.needCopy) return true;

    File file = new File(targetDirPath);
    // Clearing the old tree first keeps files that are no longer in the assets from staying
    // behind.
    if (file.exists()) deleteDirectory(targetDirPath);

    boolean success = copyAssetPath(false, context, assetsDirPath, targetDirPath);
    if (success) info.commit();
    return success;
  }

  public static boolean copyAssetFile(boolean checkSumWithSourceFile, Context context, String assetsFilePath, String targetFilePath) {
    AssetManager am = context.getAssets();
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    BufferedOutputStream bos = null;
    BufferedInputStream bif = null;
    try {
      inputStream = am.open(assetsFilePath);
      File dstFile = new File(targetFilePath);
      // Creates missing parent directories so the FileOutputStream below can open the target.
      if (!dstFile.getParentFile().exists()) dstFile.getParentFile().mkdirs();
      // When checking is asked for, an existing target whose length equals the stream's
      // available() count is kept and the copy is skipped.
      if (checkSumWithSourceFile && dstFile.exists() && (dstFile.length() == inputStream.available())) {
        return true;
      }

      bif = new BufferedInputStream(inputStream);
      outputStream = new FileOutputStream(dstFile);
      bos = new BufferedOutputStream(outputStream);

      int block = 8192;
      byte[] array = new byte[block];
      int length;
      // read returns -1 at end of stream, which ends the loop; a zero-length read writes nothing.
      while ((length = bif.read(array, 0, array.length)) >= 0) {
        bos.write(array, 0, length);
      }
      bos.flush();
      Logger.i(TAG, "copy assets file done " + ",src = " + assetsFilePath + ", dst = " + targetFilePath);
    } catch (Throwable e) {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
      closeQuietly(bif);
      closeQuietly(bos);
      // Removes the partly written target so a broken file is not left behind; the finally block
      // closes the streams again, which closeQuietly tolerates.
      deleteFile(targetFilePath);
      Logger.e(TAG, "copy assets file error " + ", src = " + assetsFilePath + " ,dst = " + targetFilePath, e);
      return false;
    } finally {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
      closeQuietly(bif);
      closeQuietly(bos);
    }
    return true;
  }

  public static boolean copyAssetPath(boolean checkSumWithSourceFile, Context context, String assetPath, String targetPath) {
    boolean success;
    try {
      String[] entries = context.getAssets().list(assetPath);
      // Listing a file path gives no entries, so that path is copied as a single file.
      if (entries == null || entries.length <= 0) {
        success = copyAssetFile(checkSumWithSourceFile, context, assetPath, targetPath);
      } else {
        File file = new File(targetPath);
        if (!file.exists()) {
          file.mkdirs();
        }
        success = true;
        // once an entry fails, the remaining entries are skipped
        for (String entry : entries) {
          // An empty assetPath is the assets root, so entry names are used without a leading
          // separator.
          if (assetPath.equals("")) {
            success = success && copyAssetPath(checkSumWithSourceFile, context, entry, targetPath + File.separator + entry);
          } else {
            success = success && copyAssetPath(checkSumWithSourceFile, context, assetPath + File.separator + entry, targetPath + File.separator + entry);
          }
        }
      }
    } catch (Throwable e) {
      // Deletes whatever was created at targetPath, file or whole directory, before reporting
      // failure.
      deleteFile(targetPath);
      Logger.e(TAG, "copy copyAssetsPath error " + ", src = " + assetPath + " ,dst = " + targetPath, e);
      success = false;
    }
    return success;
  }

  public static void closeQuietly(Closeable closeable) {
    if (null == closeable) {
      return;
    }
    try {
      // Any error while closing is swallowed so cleanup code can close several streams in a row.
      closeable.close();
    } catch (Throwable ignored) {

    }
  }

  public static boolean deleteFile(String fullPath) {
    if (TextUtils.isEmpty(fullPath)) {
      return false;
    }
    return deleteFileOrDirectory(new File(fullPath));
  }

  public static boolean deleteFileOrDirectory(File file) {
    boolean success;
    if (null == file || !file.exists()) {
      success = false;
    } else if (file.isDirectory()) {
      success = deleteDirectoryRecursive(file);
    } else {
      // A file that cannot be deleted now is marked for deletion on JVM exit, and the method still
      // returns true.
      if (!file.delete()) {
        file.deleteOnExit();
      }
      success = true;
    }
    return success;
  }

  public static boolean deleteDirectory(String dirPath) {
    if (TextUtils.isEmpty(dirPath)) {
      return false;
    }
    return deleteDirectoryRecursive(new File(dirPath));
  }

  /**
   * Deletes children depth-first and stops at the first failure, leaving the rest in place; the
   * directory itself is deleted last because it must be empty.
   */
  public static boolean deleteDirectoryRecursive(File dir) {
    boolean hasSuccess = true;
    File[] files;
    if (null == dir || !dir.exists() || !dir.isDirectory()) {
      hasSuccess = false;
    } else if ((files = dir.listFiles()) == null) {
      hasSuccess = false;
    } else {
      for (File file : files) {
        if (file.isFile()) {
          hasSuccess = file.delete();
          if (!hasSuccess) {
            break;
          }
        } else {
          hasSuccess = deleteDirectoryRecursive(file);
          if (!hasSuccess) {
            break;
          }
        }
      }
    }
    if (!hasSuccess) {
      return false;
    }
    return dir.delete();
  }
}
