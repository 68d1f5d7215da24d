/*
 * Decodes and encodes JPEG data through the turbojpeg native library, which the static initializer
 * loads once. decodeJpeg checks whether the load succeeded and falls back to BitmapFactory if not.
 * decode, decodeToAbgr and compress call the native methods directly.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.WorkerThread;

import com.lm.camerabase.common.DecodedImage;

public class TJpegUtils {

  private static boolean loaded;
  private static final String TAG = "TJpegUtils";

  static {
    try {
      System.loadLibrary("turbojpeg");
      loaded = true;
    } catch (Throwable e) {
      // Only the message is logged, not the Throwable, so the cause of a load failure does not
      // appear in the log.
      CameraLog.error(TAG, "loadLibrary turbojpeg error");
      loaded = false;
    }
  }

  /**
   * Returns a native handle as a long and writes the image width and height into the two-element
   * array.
   */
  private static native long nativeDecodeJpeg(byte[] jpeg, int jpegLength, int[] widhtHeight);

  private static native int nativeCompress(Bitmap bitmap, int quality, String dstPath);

  private static native void nativeDecodeToAbgr(byte[] jpeg, byte[] rgba, int jpegLength,
      int width, int height, int saclingFactor);

  private static native Bitmap nativeDecode(byte[] jpeg, int lenth);

  public static Bitmap decode(byte[] jpeg) {
    return nativeDecode(jpeg, jpeg.length);
  }

  /**
   * 解码图片
   * @param jpeg 内存中的JPEG图片数据
   * @return 解码结果
   */
  public static DecodedImage decodeJpeg(byte[] jpeg) {
    DecodedImage image;
    if (loaded) {
      // Filled by the native call: index 0 is width and index 1 is height. Both go to DecodedImage
      // along with the handle.
      int[] wh = new int[2];
      long bitmap = nativeDecodeJpeg(jpeg, jpeg.length, wh);
      image = new DecodedImage(bitmap, wh[0], wh[1]);
    } else {
      // BitmapFactory.decodeByteArray returns null for data it cannot decode, and that null is
      // then passed to DecodedImage.
      Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
      image = new DecodedImage(bitmap);
    }
    return image;
  }

  public static void decodeToAbgr(byte[] jpeg, byte[] rgba, int width, int height,
      int saclingFactor) {
    nativeDecodeToAbgr(jpeg, rgba, jpeg.length, width, height, saclingFactor);
  }

  /**
   * 压缩Bitmap 输出jpeg格式文件
   * @param bitmap bitmap
   * @param quality 质量
   * @param dstPath jpeg目标文件路径
   * @return 返回成功或错误码
   */
  public static int compress(Bitmap bitmap, int quality, String dstPath) {
    return nativeCompress(bitmap, quality, dstPath);
  }

  /**
   * ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 bitmap needs 8,294,400 bytes.
   */
  @WorkerThread
  public static Bitmap createEmptyBitmap(int width, int height) {
    // ARGB_8888
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }
}
