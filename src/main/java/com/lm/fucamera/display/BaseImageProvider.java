/*
 * Base for camera preview providers that tie a shared CameraV1, a DetectorApi, a direction
 * detector and a RenderView together. Still capture runs takePicture, then a delay, then the
 * camera's ZSL offset on the main handler, then the camera's capture, then handleTakenPicture.
 * That last step decodes the JPEG and sends the RenderView a vertex matrix and a pixel texture
 * matrix, both cropped to the view's aspect ratio. Detector results arrive in onResult. There they
 * either open the gate that detectBitmap created, or update the direction, notify listeners and
 * count frames per second. setFrameInterval opens a timed face-point window that DelayHandler
 * closes on a background thread. onError restarts the camera until releaseGlResources has run.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lm.camerabase.c.EventBus;
import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.DecodedImage;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.common.handler.MainHandler;
import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.detect.DetectFlags;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.camerabase.detect.DetectorApi.ResultListener;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.frame.BufferFrame;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.DetectFlagsHelper;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.fucamera.camera2.CameraController;
import com.lm.fucamera.camera2.CameraController.ErrorCallback;
import com.lm.fucamera.camera2.CameraV1;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.direction.DirectionDetectorHolder;
import com.lm.fucamera.display.CameraPipeline.AttachListener;
import com.lm.fucamera.display.CameraPipeline.FaceDetectListener;
import com.lm.fucamera.display.CameraPipeline.PictureCallback;
import com.lm.fucamera.display.PreviewRenderer.PreviewCallback;
import com.lm.fucamera.display.RenderView.DrawArgs;
import com.lm.camerabase.config.RenderConfig;
import com.lm.fucamera.display.rotation.RotationHelper;
import com.lm.fucamera.filter.NoneFilter;
import com.lm.fucamera.filter.PointsFilter;
import com.lm.fucamera.stats.RenderStats;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply init, start, resume, open and the picture-callback methods. This class holds
 * the state, detection and capture logic they share.
 */
public abstract class BaseImageProvider implements ResultListener, ErrorCallback, PreviewRenderer {

    private static final String TAG = "CameraV1BaseImageProvider";

    public static final int PREVIEW_MODE_A = 2;

    public static final int PREVIEW_MODE_B = 3;
    public static final int PREVIEW_MODE_C = 3;

    /**
     * The only state for which isRunning returns false. release() sets it, and it is also the
     * starting value.
     */
    protected static final int STATE_UNKNOWN = -1;
    /**
     * 预览状态：预览中
     */
    protected static final int STATE_PREVIEW = 1;
    /**
     * 预览状态：暂停
     */
    protected static final int STATE_PAUSED = 2;
    /**
     * 预览状态：停止
     */
    protected static final int STATE_STOPPED = 3;

    /**
     * Set by pauseProcessing. resumeProcessing returns to STATE_PREVIEW only from this state, so a
     * pause() in between leaves the provider paused.
     */
    protected static final int STATE_FROZEN = 4;

    /**
     * Four clip-space corners in the order bottom-left, bottom-right, top-left, top-right. The
     * constructor copies them into cubeBuffer.
     */
    protected static final float[] CUBE = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Its angle is written into each decoded picture's extras under "orientation". Subclasses
     * assign it.
     */
    protected CameraRotation cameraInfo;

    /**
     * Camera底层裁剪后数据拷贝的Texture对象
     */
    protected SurfaceTexture surfaceTexture = null;
    /**
     * release() releases and nulls surfaceTexture while holding this lock.
     */
    protected final Object surfaceLock = new Object();

    /**
     * 当前预览状态
     */
    protected int state = STATE_UNKNOWN;
    protected int previousState = -1;
    /**
     * Starts true and is set true again by release().
     */
    protected AtomicBoolean released = new AtomicBoolean(true);

    /**
     * Guards lastDetectFlag and the detector flag update in setDataPath.
     */
    protected final Object detectLock = new Object();
    /**
     * getDirection asks for the stable direction only while this is true and lastDetectFlag is
     * false.
     */
    protected boolean useCachedDirection = true;
    /**
     * Copied from the parsed flags' cacheDirection by setDataPath. When it is true, getDirection
     * uses the instantaneous direction.
     */
    protected boolean lastDetectFlag = false;

    /**
     * lastFpsTime and frameCount drive the once-per-second detection rate report in onResult.
     */
    protected long lastFpsTime = 0;
    protected int frameCount = 0;

    protected long lastEventTime = 0;
    protected int eventCount = 0;

    protected long lastTimestamp = -1;
    protected long lastDelay = 0;

    protected Point previewPoint;

    /**
     * 预览界面宽
     */
    protected int previewWidth;
    /**
     * 预览界面高
     */
    protected int previewHeight;
    /**
     * 保存图片宽
     */
    protected int pictureWidth;
    /**
     * 保存图片高
     */
    protected int pictureHeight;
    /**
     * 实际 VIEW 尺寸宽高
     */
    protected int targetWidth;
    /**
     * setViewSize writes the target size together with the picture size. Both feed the
     * aspect-ratio crops in handleTakenPicture and fixPictureMatrix.
     */
    protected int targetHeight;

    protected PreviewCallback listener;

    protected RenderView glView;

    /**
     * The number of restarts onError may still perform. releaseGlResources sets it to 0.
     */
    protected int retryCount = 3;

    /**
     * Written under errorLock so that onError sees it consistently.
     */
    protected boolean glReleased = false;
    private final Object errorLock = new Object();

    @Override
    public void onError(int error, CameraController camera) {
        // Serialized with releaseGlResources through errorLock, so once glReleased is set no error
        // can trigger a restart. Only errors -3 and -2 retry; the post-decrement allows three
        // restarts when retryCount starts at 3.
        synchronized (errorLock) {
            CameraLog.error(TAG, this + " onError, error: " + error + ", retry: " + retryCount + ", released?: " + glReleased);
            if (glReleased) {
                return;
            }

            // Releasing first means start() begins from STATE_UNKNOWN, with the camera and surface
            // texture released.
            release();

            if (-3 == error || -2 == error) {
                if (retryCount-- > 0) {
                    start();
                }
            }
        }
    }

    @Override
    public CameraController getCamera() {
        return camera;
    }

    @Override
    public void setPreviewCallback(PreviewCallback listener) {
        this.listener = listener;
    }

    /**
     * Delegates to takePicture, which pauses the preview before capturing.
     */
    @Override
    public void applyCaptureAction(CaptureAction captureAction) {
        CameraLog.info(TAG, "capture action: " + captureAction);
        takePicture(captureAction);
    }

    /**
     * Latches the newest camera frame into the texture, but only while previewing and only if the
     * display capabilities allow frame capture. Any failure is discarded and the call simply
     * returns.
     */
    @Override
    public void flushPendingFrames() {
        if (surfaceTexture != null && settings.supportsFrameCapture() && STATE_PREVIEW == state) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Throwable tr) {
            }
        }
    }

    /**
     * Decodes the captured JPEG and combines an orientation matrix with a crop matrix into the
     * vertex matrix. It also asks fixPictureMatrix for a pixel-space texture matrix, then hands
     * both to glView and requests a render.
     */
    protected void handleTakenPicture(byte[] pixels, int format, final CameraController camera, final CaptureAction captureAction) {
        long start = System.currentTimeMillis();
        final DecodedImage bitmap = TJpegUtils.decodeJpeg(pixels);
        bitmap.extras.putInt("orientation", cameraInfo.angle);
        // The mirror flag is read from the provider's own camera field, while the rest of the
        // method reads the camera argument.
        bitmap.extras.putBoolean("mirror", this.camera.isFrontFacing());
        RenderStats.INSTANCE.recordDecode();
        CameraLog.info(TAG, "takePicture decode cost: " + (System.currentTimeMillis() - start));

        boolean frontFacing = camera.isFrontFacing();
        int rotation = camera.getDisplayRotation();

        //计算最终的顶点矩阵（顶点矩阵中包含图像矩阵）
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // The transform runs about the texture centre (0.5, 0.5): move the centre to the origin,
        // rotate, mirror when isFrontFacing() is false, then move back. Reordering these calls
        // moves the pivot off-centre.
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, rotation, 0, 0, 1);
        if (!frontFacing) {
            Matrix.scaleM(matrix, 0, -1.0f, 1, 1);
        }
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);

        //计算图片在屏幕上的位置和大小
        int width, height;
        // For 90 and 270 the displayed image has swapped sides, so width and height describe the
        // picture as it appears on screen.
        if (rotation == 90 || rotation == 270) {
            height = bitmap.getWidth();
            width = bitmap.getHeight();
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        //图片真实宽高比
        float nativeImageRatio = width * 1.0f / height;
        //实际 VIEW 宽高比
        float actualRatio = targetWidth * 1.0f / targetHeight;

        float scaleX = 1;
        float scaleY = 1;
        // Only the side that is too long is cropped. For example, a 4000x3000 picture at rotation
        // 90 becomes 3000x4000 (ratio 0.75) against a 1080x1920 view (ratio 0.5625). That gives
        // w=(int)(4000*0.5625)=2250, scaleX=0.75 and width=2250.
        if (nativeImageRatio > actualRatio) {
            int w = (int) (height * actualRatio);
            scaleX = w * 1.0f / width;
            width = w;
        } else if (nativeImageRatio < actualRatio) {
            int h = (int) (width / actualRatio);
            scaleY = h * 1.0f / height;
            height = h;
        }

        // This centres the kept fraction. With scaleX 0.75, offsetX is 0.125, so the range 0.125
        // to 0.875 is used.
        float offsetX = (1.0f - scaleX) / 2;
        float offsetY = (1.0f - scaleY) / 2;

        float tmpScaleX = scaleX;
        float tmpScaleY = scaleY;
        float tmpOffsetX = offsetX;
        float tmpOffsetY = offsetY;
        // The crop was computed in display axes, so for 90 and 270 it is swapped back to texture
        // axes. The example becomes scaleX=1, scaleY=0.75, offsetX=0, offsetY=0.125.
        if (rotation == 90 || rotation == 270) {
            scaleX = tmpScaleY;
            scaleY = tmpScaleX;
            offsetX = tmpOffsetY;
            offsetY = tmpOffsetX;
        }

        //计算最终的顶点矩阵
        float[] vertices = new float[16];
        Matrix.setIdentityM(vertices, 0);
        // Translate then scale maps a coordinate p to offset + scale*p, squeezing 0..1 into the
        // centred kept range.
        Matrix.translateM(vertices, 0, offsetX, offsetY, 0);
        Matrix.scaleM(vertices, 0, scaleX, scaleY, 1.0f);

        //初始单位矩阵
        float[] matrixTmp = new float[16];
        Matrix.setIdentityM(matrixTmp, 0);
        // The product is vertices times matrix, so the centred rotation and mirror apply first and
        // the crop applies last.
        Matrix.multiplyMM(matrixTmp, 0, vertices, 0, matrix, 0);
        matrix = matrixTmp;

        CameraLog.info(TAG, "handlePictureTaken fix size, offsetX: " + offsetX
                + ", offsetY: " + offsetY
                + ", targetWidth: " + width
                + ", targetHeight: " + height
                + ", bitmap: " + bitmap);

        float texCoords[] = new float[16];
        // texCoords is built separately in bitmap pixels and does not depend on the vertex matrix
        // above.
        fixPictureMatrix(camera, bitmap, texCoords);

        DrawArgs args = new DrawArgs();
        args.frame = bitmap;
        // These carry the cropped picture size, not the view size.
        args.viewWidth = width;
        args.viewHeight = height;
        args.vertices = matrix;
        args.texCoords = texCoords;
        args.rotation = rotation;
        glView.processFrame(args, captureAction, null);
        glView.requestRender();
    }

    /**
     * 按 VIEW 宽高比计算图片的裁剪、旋转和镜像矩阵（以像素为单位）
     */
    private void fixPictureMatrix(final CameraController camera, DecodedImage bitmap, float[] matrix) {
        boolean frontFacing = camera.isFrontFacing();
        int rotation = camera.getDisplayRotation();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float bitmapRatio = bitmapWidth * 1.0f / bitmapHeight;
        float actualRatio = targetWidth * 1.0f / targetHeight;
        // For 90 and 270 the view ratio is inverted, so it can be compared against the bitmap in
        // the bitmap's own unrotated axes.
        if (rotation == 90 || rotation == 270) {
            actualRatio = targetHeight * 1.0f / targetWidth;
        }

        // These locals shadow the view-size fields and hold the crop size in bitmap pixels. For
        // example, a 4000x3000 bitmap at rotation 90 in a 1080x1920 view compares 1.333 with
        // 1.778. That gives targetHeight=(int)(4000/1.778)=2250 and offsetY=375.
        int targetWidth = bitmapWidth;
        int targetHeight = bitmapHeight;
        int offsetX = 0, offsetY = 0;
        if (bitmapRatio > actualRatio) {
            targetWidth = (int) (bitmapHeight * actualRatio);
            offsetX = (bitmapWidth - targetWidth) / 2;
        } else if (bitmapRatio < actualRatio) {
            targetHeight = (int) (bitmapWidth / actualRatio);
            offsetY = (bitmapHeight - targetHeight) / 2;
        }

        CameraLog.info(TAG, "handlePictureTaken fix size, offsetX: " + offsetX
                        + ", offsetY: " + offsetY
                        + ", targetWidth: " + targetWidth
                        + ", targetHeight: " + targetHeight
                        + ", bitmap: " + bitmap);

        Matrix.setIdentityM(matrix, 0);
        // The matrix moves the bitmap centre to the origin, mirrors vertically for the front
        // camera and rotates by -rotation. It then moves back using the swapped half-sizes,
        // because the rotated image has swapped sides.
        if (rotation == 90 || rotation == 270) {
            Matrix.translateM(matrix, 0, bitmapWidth / 2, bitmapHeight / 2, 0);
            if (frontFacing) {
                Matrix.scaleM(matrix, 0, 1, -1, 1);
            }
            Matrix.rotateM(matrix, 0, -rotation, 0, 0, 1);
            Matrix.translateM(matrix, 0, -bitmapHeight / 2, -bitmapWidth / 2, 0);

            // The crop offsets are swapped because this shift happens in the rotated frame.
            Matrix.translateM(matrix, 0, offsetY, offsetX, 0);
        }
        else {
            // Without rotation, only the front camera needs a horizontal mirror about the centre
            // before the crop shift. By contrast, handleTakenPicture mirrors when the camera is
            // not front-facing.
            if (frontFacing) {
                Matrix.translateM(matrix, 0, bitmapWidth / 2, bitmapHeight / 2, 0);
                Matrix.scaleM(matrix, 0, -1, 1, 1);
                Matrix.translateM(matrix, 0, -bitmapWidth / 2, -bitmapHeight / 2, 0);
            }
            Matrix.translateM(matrix, 0, offsetX, offsetY, 0);
        }
    }

    /**
     * Runs the detector synchronously on a captured picture. It returns a gate only when detect
     * reports true; otherwise it returns null. The previous holder is cleared first, so a stale
     * gate is never returned.
     */
    protected DetectionGate detectBitmap(CameraController camera, DecodedImage bitmap) {
        bitmapResultHolder = null;

        boolean detected = false;
        long start = System.currentTimeMillis();

        CameraRotation rotation = CameraRotation.fromAngle(this.camera.getDisplayRotation());
        FrameSizes.Size sampleSize = detector.getFrameSize();
        if (!bitmap.hasBitmap()) {
            // Four bytes per pixel at the detector's sample size. The native call crops, scales,
            // rotates and mirrors the decoded pixels into this array.
            ByteBuffer buf = ByteBuffer.allocate(sampleSize.width * sampleSize.height * 4);
            JniYuvEntry.rgbaClipScaleRotate(bitmap.getNativePtr(), bitmap.getWidth(), bitmap.getHeight(), buf.array(),
                    sampleSize.width, sampleSize.height, rotation.angle, camera.isFrontFacing());

            BufferFrame builder = new BufferFrame();
            builder.set(buf, sampleSize.width, sampleSize.height, 42);
            // Rotation and mirroring were already passed to the native copy, so the detector is
            // told NORMAL.
            detected = detector.detect(builder, CameraRotation.NORMAL, getDirection());
        }
        else {
            //对于 ROTATION_90 和 ROTATION_270 需要预先计算一下宽高
            if (CameraRotation.ROTATION_90 == rotation || CameraRotation.ROTATION_270 == rotation) {
                sampleSize = new FrameSizes.Size(sampleSize.height, sampleSize.width);
            }
            //先拉伸填充，保证长宽比和预览大小统一
            Bitmap tmpBitmap = bitmap.getBitmap();
            // The scale maps the picture to the preview size. createBitmap applies it to the
            // cropped region below.
            FrameSizes.Size prev = new FrameSizes.Size(previewWidth, previewHeight);
            android.graphics.Matrix bitmapMatrix = new android.graphics.Matrix();
            bitmapMatrix.postScale(prev.width * 1f / tmpBitmap.getWidth(), prev.height * 1f / tmpBitmap.getHeight());
            //再等比缩放抠图
            float scale = 1;
            // This picks a scale that fits the sample aspect inside the picture. For example, with
            // a 3000x4000 picture, a 1080x1920 preview and a 640x480 sample, 0.5625 < 1.333 gives
            // scale=3000/640=4.6875. The vertical offset is then (4000-2250)/2=875.
            if (prev.width * 1f / prev.height > sampleSize.width * 1f / sampleSize.height) {
                scale = tmpBitmap.getHeight() * 1f / sampleSize.height;
            }
            else {
                scale = tmpBitmap.getWidth() * 1f / sampleSize.width;
            }
            int offsetx = (int) ((tmpBitmap.getWidth() - scale * sampleSize.width) / 2);
            int offsety = (int) ((tmpBitmap.getHeight() - scale * sampleSize.height) / 2);

            // A negative offset means the scaled sample is larger than the picture on that axis.
            // The offset is logged, then clamped to 0 so createBitmap gets an origin inside the
            // bitmap.
            if (offsetx < 0 || offsety < 0) {
                CameraLog.info(TAG, "startDetectBitmap bitmap: " + tmpBitmap.getWidth() + "x" + tmpBitmap.getHeight()
                        + ", preview: " + previewWidth + "x" + previewHeight
                        + ", sample: " + sampleSize.width + "x" + sampleSize.height);
                CameraLog.info(TAG, "startDetectBitmap scale: " + scale + ", ox: " + offsetx + ", oy: " + offsety);
                offsetx = offsetx < 0 ? 0 : offsetx;
                offsety = offsety < 0 ? 0 : offsety;
            }
            // Takes a centred crop, symmetric because each offset is removed from both sides, and
            // applies bitmapMatrix with filtering.
            Bitmap postScaledBitmap = Bitmap.createBitmap(tmpBitmap, offsetx, offsety,
                    tmpBitmap.getWidth() - 2 * offsetx, tmpBitmap.getHeight() - 2 * offsety, bitmapMatrix, true);
            // The size is rowBytes times height so that copyPixelsToBuffer fits, including any row
            // padding.
            ByteBuffer buf = ByteBuffer.allocate(postScaledBitmap.getHeight() * postScaledBitmap.getRowBytes());
            postScaledBitmap.copyPixelsToBuffer(buf);
            BufferFrame builder = new BufferFrame();
            // copyPixelsToBuffer advanced the position, so the buffer is rewound before the frame
            // reads it.
            buf.rewind();
            CameraLog.info(TAG, "startDetectBitmap, sw: " + postScaledBitmap.getWidth() + ", sh: " + postScaledBitmap.getHeight() + ", mirror: " + camera.isFrontFacing());
            builder.set(buf, postScaledBitmap.getWidth(), postScaledBitmap.getHeight(), 42, camera.isFrontFacing());
            detected = detector.detect(builder, rotation, getDirection());
        }

        RenderStats.INSTANCE.recordDetect();
        CameraLog.info(TAG, "startDetectBitmap cost: " + (System.currentTimeMillis() - start) + ", detected: " + detected);
        if (detected) {
            // A one-count latch. onResult opens it when the detector's result for this picture
            // arrives.
            bitmapResultHolder = new GatedDetector(this, new CountDownLatch(1));
        }

        return bitmapResultHolder;
    }

    @Override
    public void setRenderView(RenderView glView) {
        this.glView = glView;
    }

    @Override
    public void setViewSize(int width, int height) {
        // Picture and target sizes always change together, and only when the size actually
        // differs.
        if (pictureWidth != width || pictureHeight != height) {
            pictureWidth = width;
            pictureHeight = height;
            targetWidth = width;
            targetHeight = height;
        }
    }

    @Override
    public int getStatus() {
        // The status is whatever the subclass's open returns when given a null config.
        return open(null);
    }

    @Override
    public void setAttachListener(AttachListener callback) {
        this.detectCallback = callback;
    }

    @Override
    public void setFaceDetectListener(FaceDetectListener listener) {
        this.faceCallback = listener;
    }

    @Override
    public void setCameraId(int cameraId) {
        detector.setMode(cameraId);
    }

    @Override
    public void setDataPath(String path) {
        synchronized (detectLock) {
            // Reset before the null check, so without a detector getDirection stays on the stable
            // direction whenever useCachedDirection is set.
            lastDetectFlag = false;
            if (detector != null) {
                DetectFlags flags = DetectFlagsHelper.parseFlags(path);
                lastDetectFlag = flags.cacheDirection;
                detector.setDetectFlags(flags);
            }
        }
    }

    @Override
    public int detectFaces(FrameData data, int orientation, int type) {
        // Only the first face is reported, with a copy of the frame rectangle. A count of zero
        // calls onFaceStart instead.
        int count = detector.process(data, orientation, type);
        if (faceCallback != null) {
            if (count > 0) {
                Rect rotatedFaceRect = new Rect(data.frameRect);
                faceCallback.onFacesDetected(rotatedFaceRect, data.faces[0].getPoints());
            }
            else {
                faceCallback.onFaceStart();
            }
        }
        return count;
    }

    @Override
    public void pause() {
        state = STATE_PAUSED;
    }

    @Override
    public void pauseProcessing() {
        CameraLog.info(TAG, "freeze prev state: " + state);
        state = STATE_FROZEN;
    }

    @Override
    public void resumeProcessing() {
        CameraLog.info(TAG, "recover prev state: " + state);
        if (state == STATE_FROZEN) {
            state = STATE_PREVIEW;
        }
    }

    @Override
    public void stop() {
        // After stop, isRunning still returns true, because the state is STOPPED rather than
        // UNKNOWN.
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }
        camera.stopPreview();

        if (null != glView) {
            glView.setVisibility(2);
        }

        state = STATE_STOPPED;
    }

    @Override
    public void releaseGlResources() {
        CameraLog.info(TAG, this + " releaseGL enter");
        // Once this flag is set under errorLock, any later or waiting onError returns without
        // restarting.
        synchronized (errorLock) {
            glReleased = true;
        }
        this.retryCount = 0;
        // Detaching the listeners stops further errors and frames from reaching this provider.
        camera.setErrorListener(null);
        camera.setPreviewCallback(null);
    }

    @Override
    public void release() {
        if (null != glView) {
            glView.setVisibility(2);
        }
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }

        // The camera is released before the surface texture, and the texture is released under
        // surfaceLock.
        released.set(true);
        camera.release();
        state = STATE_UNKNOWN;
        synchronized (surfaceLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    protected DirectionDetector directionDetector;

    /**
     * For the stable direction, useCachedDirection must be true and the parsed cacheDirection flag
     * must be false.
     */
    protected int getDirection() {
        return (useCachedDirection && !lastDetectFlag) ? directionDetector.getStableDirection() :
                       directionDetector.getDirection();
    }

    protected AttachListener detectCallback;
    protected FaceDetectListener faceCallback;
    protected DetectionGate bitmapResultHolder;

    @Override
    public void onResult(boolean isDetected, Frame frame) {
        // Event 17 carrying the detection flag is posted for every result, whichever branch
        // follows.
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(17, isDetected));
        if (null != bitmapResultHolder) {
            RenderStats.INSTANCE.recordDetectFinish();
            CameraLog.info(TAG, "onDetectFinish mBitmapDetectResultHolder notify~");
            // The gate is opened and cleared, so it fires once. Later results then take the
            // preview path.
            bitmapResultHolder.open();
            bitmapResultHolder = null;
        }
        else if (STATE_PAUSED == state) {
            CameraLog.info(TAG, "onDetectFinish current state is pause, skip!!~");
        }
        else {
            if (directionDetector != null) {
                directionDetector.updateDirection(isDetected);
            }
            if (null != detectCallback) {
                detectCallback.onAttached(this);
            }

            notifyFaceDetected();

            // When more than 1000 ms have passed since the last report, the count is logged,
            // posted as event 24 and reset. The result that triggers the report is not counted.
            if (System.currentTimeMillis() - lastFpsTime > 1000) {
                lastFpsTime = System.currentTimeMillis();
                CameraLog.info(TAG, "on Detect finish fps:" + frameCount);
                EventTracker.getInstance().getPublisher().post(EventMessage.obtain(24, frameCount));
                frameCount = 0;
            }
            else {
                frameCount++;
            }
        }
    }

    protected HandlerThread handlerThread = null;
    protected Handler delayHandler = null;
    protected boolean faceDetecting = false;

    /**
     * Opens a timed face-point window: any pending timeout (message 3) is cancelled, the detector
     * is toggled off then on, and a new timeout is scheduled after interval. notifyFaceDetected
     * closes the window early.
     */
    @Override
    public void setFrameInterval(long interval) {
        ensureDelayHandler();
        delayHandler.removeMessages(3);
        if (detector != null) {
            detector.setEnabled(false);
        }
        delayHandler.sendEmptyMessageDelayed(3, interval);
        faceDetecting = true;
        detector.setEnabled(true);
    }

    @Override
    public boolean isRunning() {
        return STATE_UNKNOWN != state;
    }

    @Override
    public float getPictureRatio() {
        return pictureWidth * 1.0f / pictureHeight;
    }

    /**
     * Runs on the "delay_process" thread and holds the provider weakly, so queued messages do not
     * keep it reachable. Message 3 ends the detection window and message 2 quits the looper.
     */
    static class DelayHandler extends Handler {
        WeakReference<BaseImageProvider> ownerRef;

        public DelayHandler(BaseImageProvider view, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ownerRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 3:
                    ownerRef.get().finishDelayTask();
                    break;
                case 2:
                    getLooper().quit();
                    break;
            }
        }
    }

    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;

    public BaseImageProvider() {
        // Direct buffers in native byte order hold the quad and the flipped texture coordinates
        // for GL.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        float[] flipTexture = RotationHelper.getRotation(CameraRotation.NORMAL, false, true);
        textureBuffer = ByteBuffer.allocateDirect(RotationHelper.TEXTURE_NO_ROTATION.length * 4)
                                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(flipTexture).position(0);

        // Every instance uses the shared CameraV1. The detector is a no-op until a subclass
        // replaces it.
        camera = CameraV1.getInstance();
        directionDetector = DirectionDetectorHolder.getDirectionDetector(CameraConfig.getContext());
        detector = new NoOpDetector();
        CameraLog.info(TAG, "ImageProvider construct!! " + this);
    }

    /**
     * The default capabilities are used until setCameraListener supplies others.
     */
    protected DisplayCapabilities settings = new DisplayCapabilities();
    protected CameraV1 camera;
    protected DetectorApi detector;

    @Override
    public void setCameraListener(DisplayCapabilities listener) {
        settings = listener;
    }

    /**
     * Called on the delay thread when the window times out. It disables detection and dispatches a
     * PointsFilter with no points.
     */
    protected void finishDelayTask() {
        faceDetecting = false;
        detector.setEnabled(false);
        PointsFilter pointsFilter = new PointsFilter();
        EventBus.getInstance().dispatch(pointsFilter);
    }

    /**
     * Acts only while the window is open and its timeout is still pending. It dispatches the
     * points with the picture size, then cancels the timeout and disables detection, so
     * finishDelayTask does not run as well.
     */
    protected void notifyFaceDetected() {
        if (faceDetecting) {
            PointF[] facePoints = detector.getPoints(0, 0);
            CameraLog.info(TAG, "onFaceDetectedFinish faces: " + Arrays.toString(facePoints));
            if (null != facePoints && facePoints.length > 0 && null != delayHandler && delayHandler.hasMessages(3)) {
                PointsFilter filter = new PointsFilter();
                filter.points = facePoints;
                filter.point = new Point(pictureWidth, pictureHeight);
                EventBus.getInstance().dispatch(filter);

                delayHandler.removeMessages(3);
                faceDetecting = false;
                detector.setEnabled(false);
            }
        }
    }

    /**
     * Creates the thread and handler once. getLooper blocks until the started thread has prepared
     * its looper.
     */
    protected void ensureDelayHandler() {
        if (delayHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("delay_process");
            }
            handlerThread.start();
            delayHandler = new DelayHandler(this, handlerThread.getLooper());
        }
    }

    /**
     * Pauses the preview and then waits twice: the camera parameters' delay, then the ZSL offset.
     * Both waits are posted on the main handler before the capture runs.
     */
    protected void takePicture(final CaptureAction captureAction) {
        pause();

        final long startTime = System.currentTimeMillis();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Pausing again keeps the state paused even if it changed during the delays.
                pause();
                camera.takePicture(new CameraController.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] yuvFrame, int format, CameraController camera) {
                        CameraLog.info(TAG, "takePicture onPictureTaken cost: " + (System.currentTimeMillis() -
                                startTime));

                        // A NoneFilter is dispatched before the picture is processed, and after a
                        // failed capture too.
                        NoneFilter noneFilter = new NoneFilter();
                        EventBus.getInstance().dispatch(noneFilter);
                        handleTakenPicture(yuvFrame, format, camera, captureAction);
                    }

                    @Override
                    public void onPreviewError(Exception e) {
                        CameraLog.errorWithThrowable(TAG, "takePicture error, degrade to normal capture, " +
                                "this won't cause crash", e);
                        // On failure, glView receives the capture action directly.
                        glView.applyConfig(captureAction);

                        NoneFilter noneFilter = new NoneFilter();
                        EventBus.getInstance().dispatch(noneFilter);
                    }
                });

            }
        };

        Runnable waitForZslOffset = new Runnable() {
            @Override
            public void run() {
                long delayTime = camera.getZslTimeOffset();
                CameraLog.info(TAG, "takePicture zsl delayTime: " + delayTime);
                MainHandler.getMainHandler().postDelayed(runnable, delayTime);
            }
        };

        long delayTime = camera.getParams().getDelayTime();
        CameraLog.info(TAG, "takePicture delayTime: " + delayTime);
        if (delayTime > 0) {
            MainHandler.getMainHandler().postDelayed(waitForZslOffset, delayTime);
        }
        else {
            // With no delay, the ZSL lookup runs on the calling thread, but the capture is still
            // posted to the main handler.
            waitForZslOffset.run();
        }
    }

    protected void startPreviewDetect() {
        // Registering under "preview" routes the detector's results to onResult.
        detector.setResultListener("preview", this);
    }

    @Override
    public abstract void init();

    @Override
    public abstract void start();

    @Override
    public abstract void resume();

    @Override
    public abstract void setPictureCallback(PictureCallback callback);

    @Override
    public abstract Point getPreviewSize();

    /**
     * getStatus calls this with a null config.
     */
    public abstract int open(final RenderConfig config);

    @Override
    public abstract void removePictureCallback(PictureCallback callback);

}
