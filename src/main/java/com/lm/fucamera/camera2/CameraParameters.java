package com.lm.fucamera.camera2;

import android.graphics.Point;

import java.util.List;
import java.util.Map;

/**
 * 用于Camera相关的参数配置
 *
 */
public interface CameraParameters {
  /**
   * Focus callbacks obtained from getFocusListener. DefaultCameraParameters returns null, so
   * callers must allow null.
   */
  interface LifecycleListener {
    void onFocusStart(CameraController controller);

    void onFocusEnd(CameraController controller);
  }

  /**
   * Zoom start and stop callbacks from getZoomListener. These may also be null.
   */
  interface ChangeListener {
    void onStart(CameraController controller);

    void onStop(CameraController controller);
  }

  boolean isFrontFacing();

  /**
   * 获得前置摄像头Id
   *
   * @return 前置摄像头Id
   */
  int getFrontCameraId();

  /**
   * 获得后置摄像头Id
   *
   * @return 后置摄像头Id
   */
  int getBackCameraId();

  /**
   * 获取摄像头正确的方向
   * 结果如下公式
   * result = (rotation - dRotation + 360) % 360
   *
   * @return 方向
   */
  int calcDisplayOrientation(int cameraId);

  /**
   * 选择最优的预览尺寸
   *
   * @param isPortrait  是否是Portrait模式
   * @param supportSize 支持的尺寸列表
   * @return 选择的尺寸
   */
  Point choosePreviewSize(boolean isPortrait, List<Point> supportSize);

  /**
   * 选择最优的预览帧率
   *
   * @param isPortrait  是否是Portrait模式
   * @param fpsList 支持的帧率列表
   * @return 选择的帧率
   */
  int chooseFps(boolean isPortrait, List<Integer> fpsList);

  /**
   * 选择最优的拍照尺寸
   *
   * @param isPortrait  是否是Portrait模式
   * @param pictureSizeList 支持的图片尺寸列表
   * @param previewSize 预览尺寸
   * @return 拍照的尺寸
   */
  Point choosePictureSize(boolean isPortrait, List<Point> pictureSizeList, Point previewSize);
  /**
   * 是否支持一直专注
   *
   * @return 是否支持一直专注
   */
  boolean isContinuousFocusSupported();


  /**
   * Whether continuous focus is to be used, as opposed to supported. DefaultCameraParameters
   * returns the same value for both.
   */
  boolean isContinuousFocus();

  /**
   * 设置预览旋转
   *
   * @param previewSize
   * @param displayOrientation
   */
  void setPreviewRotation(Point previewSize, int displayOrientation);

  /**
   * 返回输出图片的尺寸
   *
   * @return 图片的尺寸
   */
  Point getPictureSizeOverride();

  /**
   * 返回默认的缩放比例
   *
   * @return 缩放比例
   */
  int getDefaultZoom();

  LifecycleListener getFocusListener();

  ChangeListener getZoomListener();

  /**
   * Milliseconds to wait before a picture is taken.
   */
  long getDelayTime();

    /**
     * Upper limit on the number of faces tracked. DefaultCameraParameters uses 3.
     */
    int getMaxFaceCount();

    boolean isFaceDetectionSupported();

    /**
     * Extra key/value information for the controller. This may be null.
     */
    Map<String, String> getExtraInfo(CameraController controller);
}
