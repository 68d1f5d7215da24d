/*
 * Declares the camera control contract. A caller opens the camera with a CameraParameters and an
 * OpenCallback, which receives the controller and a CameraSettings in onConfigure and is also
 * notified through onOpened. The caller then attaches a SurfaceTexture for preview, adjusts zoom,
 * torch, flash, focus, metering and face detection, and takes a picture whose bytes arrive through
 * PreviewCallback. Errors are reported through ErrorCallback.
 */
package com.lm.fucamera.camera2;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

import com.lm.fucamera.camera.CameraSettings;

import java.util.Map;

public interface CameraController {
  String KEY_PICTURE_SIZE = "fu_camera_picture_size";
  String KEY_PICTURE_WITH_VIDEO_TYPE = "fu_camera_picture_with_video_type";


  boolean isOpened();

  /**
   * 打开摄像头
   *
   * @param filterType 摄像头参数配置
   * @param callback   回调
   */
  void open(CameraParameters filterType, OpenCallback callback);

  CameraParameters getParams();

  void setPreviewTexture(SurfaceTexture surfaceTexture);

  interface PreviewStartListener {
    void onResult(boolean result);
  }

  interface OpenCallback {
    void onConfigure(CameraController controller, CameraSettings cameraSettings);

    void onOpened();
  }

  boolean isFrontFacing();

    int getDisplayRotation();

    Point getPreviewSize();

    Point getPictureSize();

    boolean isTorchSupported();

    boolean hasPictureSize();

  void setZoom(float zoom);

    void setTorchEnabled(boolean on);

    void setFlashEnabled(boolean on);

    void startFaceDetection();

    void stopFaceDetection();

    void setExtras(Map<String, Object> param);

    boolean isZslEnabled();

    void stopPreview();

    interface ErrorCallback {
        /**
         * The codes are negative and distinct, so the error argument of onError can be compared
         * directly against each constant.
         */
        int ERROR_OPEN = -1;
        int ERROR_PREVIEW = -2;
        int ERROR_CAMERA = -3;
        int ERROR_UNKNOWN = -4;

        void onError(int error, CameraController controller);
    }

    void setErrorListener(ErrorCallback callback);

    boolean isMeteringSupported();

    void setAutoFlashEnabled(boolean on);

    Object getParameter(String k);

    void setParameter(String k, Object v);

    void setOption(boolean set, String k);

    void focusAt(Point center, int displayWidthHint, int displayHeightHint);

    void meterAt(Point center, int displayWidthHint, int displayHeightHint);

    interface PreviewCallback {
        int BUFFER_SIZE = 256;
        int BUFFER_FORMAT = 42;

        /**
         * The format is passed alongside the bytes so that the receiver can tell how to read data
         * without asking the controller.
         */
        void onPreviewFrame(byte[] data, int format, CameraController controller);

        void onPreviewError(Exception e);
    }

    /**
     * The result or failure of the capture comes back through the callback's onPreviewFrame or
     * onPreviewError, not through a return value.
     */
    void takePicture(PreviewCallback callback);

    Map<String, Object> getParameters(String... keys);

    void release();
}
