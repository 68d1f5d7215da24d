/*
 * Serves a single still image through the CameraPipeline interface instead of a live source.
 * setViewSize reads a JPEG from a fixed path, rotates it by its EXIF orientation, flips it
 * vertically and center-crops it to the view's aspect ratio. getTextureId uploads that bitmap into
 * a GL texture on the first request after each new image. start creates a HandlerThread whose
 * RenderHandler calls the attach listener's onAttached every 100 ms while not paused; pause and
 * stop halt that loop, and release also quits the thread. Many other pipeline methods are empty or
 * return fixed values.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.FileUtil;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.fucamera.crop.DetectResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class BitmapProvider implements CameraPipeline {
    private final static String TAG = "BitmapProvider";
    private final static int MSG_UPDATE = 0;
    private final static int MSG_QUIT = 1;
    /**
     * Dimensions of the cropped, rotated bitmap; null until setViewSize succeeds.
     */
    private Point size;

    /**
     * Maps the four plain-rotation EXIF orientation codes to degrees; readExifRotation falls back
     * to 0 for any other code, such as the mirrored ones.
     */
    private static SparseIntArray EXIF_ORIENTATION_DEGREES = new SparseIntArray();

    static {
        EXIF_ORIENTATION_DEGREES.put(ExifInterface.ORIENTATION_NORMAL, 0);
        EXIF_ORIENTATION_DEGREES.put(ExifInterface.ORIENTATION_ROTATE_90, 90);
        EXIF_ORIENTATION_DEGREES.put(ExifInterface.ORIENTATION_ROTATE_180, 180);
        EXIF_ORIENTATION_DEGREES.put(ExifInterface.ORIENTATION_ROTATE_270, 270);
    }

    private Bitmap bitmap;

    private RenderHandler renderHandler;

    /**
     * Receives onAttached(this) from the handler thread on every update tick.
     */
    private CameraPipeline.AttachListener callback;

    /**
     * -1 means no texture has been uploaded. getTextureId uploads on demand, and setViewSize resets
     * it so the new bitmap gets uploaded.
     */
    private int textureId = -1;

    @Override
    public void init() {

    }


    /**
     * Reports running whether or not start has been called.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void setCameraListener(DisplayCapabilities cameraListener) {

    }

    @Override
    public void setAttachListener(AttachListener listener) {
        this.callback = listener;
    }

    @Override
    public void setRenderView(RenderView renderView) {

    }

    @Override
    public void resume() {
        if (renderHandler != null) {
            renderHandler.resume();
            // Removing pending updates before sending a new one keeps a single 100 ms update chain
            // alive; without it each resume would add another chain.
            renderHandler.removeMessages(MSG_UPDATE);
            renderHandler.obtainMessage(MSG_UPDATE).sendToTarget();
        }
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public void stop() {
        // Pausing makes the handler drop the next update without rescheduling it, so the chain
        // ends while the thread itself keeps running.
        if (renderHandler != null) {
            renderHandler.pause();
            renderHandler.removeMessages(MSG_UPDATE);
        }
    }

    @Override
    public void releaseGlResources() {
        if (textureId != -1) {
            GlUtils.deleteTexture(textureId);
            textureId = -1;
        }
    }

    @Override
    public void release() {
        if (renderHandler != null) {
            renderHandler.pause();
            renderHandler.removeMessages(MSG_UPDATE);
            renderHandler.obtainMessage(MSG_QUIT).sendToTarget();
            // The looper quits, so a later start needs a new thread.
            renderHandler = null;
        }
    }

    /**
     * Returns the texture id, uploading the bitmap if needed, without filling any frame data; -1
     * while no bitmap is loaded.
     */
    @Override
    public int getStatus() {
        return getTextureId(null);
    }

    @Override
    public int getTextureId(FrameSupplier.FrameData data) {
        // Uploads only when no texture exists and a bitmap is loaded, so repeated calls reuse the
        // same id until setViewSize or releaseGlResources resets it.
        if(textureId == -1 && bitmap != null) {
            // Frame data is filled only on the call that uploads; later calls leave the passed
            // FrameData untouched.
            if(data != null) {
                data.format = 1;
                // One int per pixel, so a 1000x500 bitmap needs a 500000-int buffer;
                // copyPixelsToBuffer throws if the buffer is smaller than the bitmap's pixel data.
                data.buffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
                data.width = bitmap.getWidth();
                data.height = bitmap.getHeight();
                data.flipped = false;
                bitmap.copyPixelsToBuffer(data.buffer);
            }
            textureId = GlUtils.loadTexture(bitmap, textureId);
        }
        return textureId;
    }

    @Override
    public void removePictureCallback(PictureCallback pictureCallback) {

    }

    @Override
    public void setPictureCallback(PictureCallback pictureCallback) {

    }

    @Override
    public void setCameraId(int cameraId) {

    }

    @Override
    public Bitmap captureBitmap() {
        return bitmap;
    }

    @Override
    public void pauseProcessing() {

    }

    @Override
    public void resumeProcessing() {

    }

    @Override
    public void setFaceDetectListener(FaceDetectListener faceDetectListender) {

    }

    @Override
    public float getPictureRatio() {
        // Throws NullPointerException if called before setViewSize has produced a bitmap.
        return ((float) bitmap.getWidth() / bitmap.getHeight());
    }

    /**
     * w and h are the view size; the method returns early, keeping the previous bitmap, if the
     * file cannot be read or decoded.
     */
    @Override
    public void setViewSize(int w, int h) {
        long timestamp = System.currentTimeMillis();
        byte[] bytes = null;
        try {
            bytes = FileUtil.readFile("/sdcard/faceu_1.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bytes == null) {
            CameraLog.info("BitmapProvider", "read image failed");
            return;
        }
        Bitmap bitmap = TJpegUtils.decode(bytes);
        if (bitmap == null) {
            CameraLog.info("BitmapProvider", "decode image failed");
            return;
        }
        CameraLog.info("BitmapProvider", "takePicture decode cost: " + (System.currentTimeMillis() - timestamp) + ", bw: " + bitmap.getWidth() + ", bh: " + bitmap.getHeight());

        // An unreadable file or orientation tag yields 0 degrees.
        int exif = readExifRotation("/sdcard/faceu_1.jpg");
        Matrix matrix = new Matrix();
        matrix.postRotate(exif);
        // Post-concatenation applies the rotation first and the vertical flip second.
        matrix.postScale(1, -1);
        int temp;
        // The crop is taken from the unrotated bitmap, so for 90 or 270 degrees the view's width
        // and height are swapped to match the image before rotation.
        if(exif == 90 || exif == 270) {
            temp = w;
            w = h;
            h = temp;
        }
        double bitmapRatio = bitmap.getWidth() / (double)bitmap.getHeight();
        double viewRatio = w / (double)h;
        int offsetX = 0, offsetY = 0, width = bitmap.getWidth(), height = bitmap.getHeight();
        // Image wider than the view: keep the full height and crop the sides. Example: a 4000x3000
        // bitmap and a 1000x1000 view give width 3000 and offsetX 500.
        if(bitmapRatio > viewRatio) {
            height = bitmap.getHeight();
            width = (int)(height * viewRatio);
            offsetX = (bitmap.getWidth() - width) / 2;
        } else if(bitmapRatio < viewRatio) {
            // Image narrower than the view: keep the full width. Example: a 3000x3000 bitmap and a
            // 1000x500 view give viewRatio 2.0, height 1500 and offsetY 750; equal ratios skip
            // both branches and keep the whole image.
            width = bitmap.getWidth();
            height = (int)(width / viewRatio);
            offsetY = (bitmap.getHeight() - height) / 2;
        }

        CameraLog.info("BitmapProvider", "offsetX: " + offsetX + ", offsetY: " + offsetY + ", w: " + width + ", h: " + height);
        // createBitmap crops first and then applies the matrix with filtering, so for 90 or 270
        // degrees the result's width and height are those of the crop swapped.
        this.bitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, width, height, matrix, true);
        size = new Point(this.bitmap.getWidth(), this.bitmap.getHeight());
        textureId = -1;

        // Publishes an event to the tracker once the new bitmap is in place.
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(22));
    }

    @Override
    public Point getPreviewSize() {
        return size;
    }

    @Override
    public void setFrameInterval(long frameInterval) {

    }

    @Override
    public void setDataPath(String dataPath) {

    }

    @Override
    public int detectFaces(FrameData data, int fw, int fh) {
        return 0;
    }

    @Override
    public DetectResult createCropRegion(RectF orientedFaceRect) {
        return null;
    }

    @Override
    public void start() {
        // The thread is created once, and later starts reuse it until release quits it.
        if (renderHandler == null) {
            HandlerThread thread = new HandlerThread("bitmap-ht");
            thread.start();
            renderHandler = new RenderHandler(thread.getLooper(), this);
        }
        // Clears a pause left by stop or pause, then replaces any pending update with a fresh one.
        renderHandler.resume();
        renderHandler.removeMessages(MSG_UPDATE);
        renderHandler.obtainMessage(MSG_UPDATE).sendToTarget();
    }

    /**
     * Holds the provider weakly so the thread does not keep it reachable; once it has been
     * collected, the next message quits the looper.
     */
    static class RenderHandler extends Handler {
        /**
         * volatile because pause and resume are called from the caller's thread while
         * handleMessage reads it on the handler thread.
         */
        private volatile boolean paused = false;
        private WeakReference<BitmapProvider> providerRef;

        public RenderHandler(Looper looper, BitmapProvider provider) {
            super(looper);
            providerRef = new WeakReference<>(provider);
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        @Override
        public void handleMessage(Message msg) {
            BitmapProvider provider = providerRef.get();
            if (provider == null) {
                getLooper().quit();
                return;
            }
            // While paused every message except MSG_QUIT is dropped; a dropped MSG_UPDATE does not
            // reschedule itself, which is how pausing ends the loop.
            if (paused && msg.what != MSG_QUIT) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    if(provider.callback != null) {
                        provider.callback.onAttached(provider);
                    }
                    // Reschedules itself, so one MSG_UPDATE keeps ticking every 100 ms until
                    // paused or removed.
                    sendEmptyMessageDelayed(MSG_UPDATE, 100);
                    break;
                case MSG_QUIT:
                    getLooper().quit();
                    break;
            }
        }
    }

    private int readExifRotation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // Orientation values not in the table fall back to 0 degrees, as does an IOException
            // below.
            int degree = EXIF_ORIENTATION_DEGREES.get(orientation, 0);
            return degree;
        } catch(IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
