/*
 * Draws each camera frame, held in an external OES texture, into two offscreen targets. One is a
 * small sample target whose RGBA pixels are read back into pixelBuffer for CPU consumers. The
 * other is a display target fitted to the preview's aspect, whose texture is shown or turned into
 * a Bitmap. updateCamera reads rotation, mirroring and preview size from CameraSettings and sizes
 * the display target; init builds the sample target, vertex tables and pixel buffer; renderFrame
 * then draws both targets per frame. A write lock and the outputReady flag pass pixelBuffer
 * between renderFrame and acquire/release, and static helpers crop YUV frames to an aspect ratio
 * and deep-copy frames.
 */
package com.lm.fucamera.texture;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.common.OffscreenTarget;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FaceRegion;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.utils.GlConstants;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.display.rotation.RotationHelper;
import com.lm.fucamera.render.NormalFrameRender;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CameraFrame implements Frame {
    static final String TAG = "CameraTextureBuffer";

    /**
     * Length in pixels of the sample target's shorter side; init scales the longer side so the
     * camera aspect is kept.
     */
    private static final int SAMPLE_SIZE = 256;
    /**
     * Samples the camera's external OES texture directly; the extension line is required before
     * samplerExternalOES can be declared.
     */
    private static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * Tolerance for treating two aspect ratios as equal in cropFrame, so float rounding alone does
     * not force a crop.
     */
    private static final float EPSILON = 0.0001f;
    private Camera camera = null;
    /**
     * Copied into each frame acquire hands out; set from CameraSettings when updateCamera sees a
     * new camera, or by setMirrored.
     */
    private boolean mirror = false;
    //相机旋转方向
    private int cameraRotation = -1;
    //预览窗口大小
    private int outputWidth = -1;
    /**
     * outputWidth and outputHeight hold the camera preview size from updateCamera, not the size
     * passed to init; computeOutputSize and computeTransform read them.
     */
    private int outputHeight = -1;
    //相机输出的宽
    private int cameraWidth;
    //相机输出的高
    private int cameraHeight;

    /**
     * Set after renderFrame completes once; hasFrame requires it so an unfilled buffer is not
     * reported as a frame.
     */
    private volatile boolean hasDrawn = false;

    public volatile boolean
            outputReady = false; //set once a frame has been acquired; blocks rendering until cleared

    public AtomicBoolean enabled = new AtomicBoolean(true);

    //public for whether frame is available for render
    public AtomicBoolean renderPending = new AtomicBoolean(false);

    /**
     * Scratch matrix rebuilt on every renderFrame as baseMatrix times the caller's texture matrix.
     */
    private float[] finalMatrix = new float[16];
    /**
     * Crop transform from computeTransform, recomputed whenever the display target is resized.
     */
    private float[] baseMatrix = new float[16];

    /**
     * Small RGBA target whose pixels renderFrame reads back into pixelBuffer; its shorter side is
     * SAMPLE_SIZE and both sides are even.
     */
    OffscreenTarget sampleTarget = null;
    //用于绘制的输入图像的盛放目标
    OffscreenTarget displayTarget = null;
    /**
     * One filter draws both targets: its vertex shader multiplies each texture coordinate by
     * textureTransform, which renderFrame sets to finalMatrix, so crop and camera transform are
     * applied in the shader.
     */
    private NormalFrameRender glFilter = new NormalFrameRender("attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}",
            OES_FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    private FloatBuffer vertexBuffer;
    /**
     * Holds GlConstants.CUBE and is passed as the vertex positions of the sample draw.
     */
    private FloatBuffer textureBuffer;
    /**
     * Texture coordinates for the sample draw, from RotationHelper with the last argument false.
     */
    private FloatBuffer textureBufferFlipped;
    /**
     * Texture coordinates for the display draw, from RotationHelper with the last argument true;
     * updateOutputSize rebuilds it.
     */
    private FloatBuffer outputTextureBuffer;
    /**
     * Only the write lock is used; it guards pixelBuffer and the targets across renderFrame,
     * acquire/release and destroy.
     */
    private ReentrantReadWriteLock bufferLock = null;
    /**
     * Heap buffer of sw*sh*4 RGBA bytes filled by glReadPixels; acquire hands out this same
     * object.
     */
    private ByteBuffer pixelBuffer = null;
    /**
     * Wall-clock milliseconds at which the last renderFrame passed its checks and began drawing.
     */
    public long lastDrawTime = 0L;
    /**
     * Preallocated detection result with five face and five region slots; clear replaces the
     * object, so references taken earlier keep the old one.
     */
    private com.lm.camerabase.detect.FrameData faceInfo;

    public CameraFrame() {
        // Created first because destroy, which init calls at once, locks it.
        bufferLock = new ReentrantReadWriteLock();
        initFaceInfo();
    }

    private void initFaceInfo() {
        faceInfo = new com.lm.camerabase.detect.FrameData();
        faceInfo.imageFrame = new ImageFrame();
        faceInfo.faces = new FaceInfo[5];
        for (int i = 0; i < faceInfo.faces.length; i++) {
            faceInfo.faces[i] = new FaceInfo();
        }

        faceInfo.regions = new FaceRegion[5];
        for (int i = 0; i < faceInfo.faces.length; i++) {
            faceInfo.regions[i] = new FaceRegion();
        }
    }

    /**
     * Returns the shared instance itself, not a copy.
     */
    public com.lm.camerabase.detect.FrameData getFaceInfo() {
        return faceInfo;
    }

    public int getWidth() {
        return displayTarget.getWidth();
    }

    public int getHeight() {
        return displayTarget.getHeight();
    }

    /**
     * The arguments set the display size directly and the sample size derives from them. Example:
     * 1280x720 is landscape, so sw = 1280*256/720 = 455, made even as 454, and sh = 256, giving a
     * 454x256 sample and a 464,896-byte pixel buffer.
     */
    public void init(int outputWidth, int outputHeight) {
        // Frees earlier targets and the filter under the lock, so init can run again on a live
        // object.
        destroy();

        this.cameraWidth = outputWidth;
        this.cameraHeight = outputHeight;
        if (this.cameraWidth > 0 && this.cameraHeight > 0) {

            if (displayTarget != null) {
                displayTarget.destroy();
                displayTarget = null;
            }
            displayTarget = new OffscreenTarget(cameraWidth, cameraHeight).create();
            // baseMatrix uses the preview size stored by updateCamera, so its result depends on
            // updateCamera having run.
            computeTransform(baseMatrix, this.outputWidth, this.outputHeight, cameraWidth, cameraHeight);
        }

        int sw, sh;
        if (cameraHeight < cameraWidth) {
            sw = cameraWidth * SAMPLE_SIZE / cameraHeight;
            sh = SAMPLE_SIZE;
        } else {
            sw = SAMPLE_SIZE;
            sh = cameraHeight * SAMPLE_SIZE / cameraWidth;
        }

        //make sure sw, sh can be divided by 2;
        sw = sw & ~1;
        // Clearing the low bit rounds down, so 455 becomes 454.
        sh = sh & ~1;

        CameraLog.info(TAG, "init output: " + cameraWidth + "x" + cameraHeight + ", sample: " + sw
                + "x" + sh);

        sampleTarget = new OffscreenTarget(sw, sh).create();
        vertexBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GlConstants.CUBE).position(0);
        float[] tex = RotationHelper.getRotation(CameraRotation.NORMAL, false, true);
        outputTextureBuffer = ByteBuffer.allocateDirect(tex.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        outputTextureBuffer.put(tex).position(0);

        textureBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(GlConstants.CUBE).position(0);
        float[] tex2 = RotationHelper.getRotation(CameraRotation.NORMAL, false, false);
        textureBufferFlipped = ByteBuffer.allocateDirect(tex2.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBufferFlipped.put(tex2).position(0);

        // Four bytes per pixel, matching the GL_RGBA/GL_UNSIGNED_BYTE read in renderFrame.
        pixelBuffer = ByteBuffer.allocate(sw * sh * 4);

        // Re-initialises the filter that destroy released above.
        glFilter.init();
    }

    public void updateCamera(Camera camera) {
        CameraSettings settings = CameraSettings.getInstance();
        // Mirroring is re-read only when the camera object changes, so a setMirrored value
        // survives repeated calls with the same camera.
        if (this.camera != camera) {
            this.camera = camera;
            this.mirror = settings.isCameraMirror(camera);
        }
        cameraRotation = settings.getCameraRotation(camera);
        // A -1 from the per-camera query falls back to the global orientation; the preview size
        // below falls back the same way.
        if (cameraRotation == -1) {
            cameraRotation = settings.getOrientation();
        }
        FrameSizes.Size previewSize = settings.getCameraPreviewSize(camera);
        outputWidth = previewSize.width;
        if (outputWidth == -1) {
            outputWidth = settings.getPreviewWidth();
        }
        outputHeight = previewSize.height;
        if (outputHeight == -1) {
            outputHeight = settings.getPreviewHeight();
        }
        // computeOutputSize starts from the current cameraWidth/cameraHeight, so the new display
        // size keeps that aspect while fitting the preview size.
        FrameSizes.Size outputSize = computeOutputSize();
        this.cameraWidth = outputSize.width;
        this.cameraHeight = outputSize.height;
        if (displayTarget != null) {
            displayTarget.destroy();
        }
        displayTarget = new OffscreenTarget(cameraWidth, cameraHeight).create();

        computeTransform(baseMatrix, this.outputWidth, this.outputHeight, cameraWidth, cameraHeight);
    }

    /**
     * Holding the write lock makes destroy wait for an in-progress renderFrame or an acquired
     * frame not yet released.
     */
    public void destroy() {
        bufferLock.writeLock().lock();

        if (sampleTarget != null) {
            sampleTarget.destroy();
            sampleTarget = null;
        }
        if (displayTarget != null) {
            displayTarget.destroy();
            displayTarget = null;
        }
        glFilter.releaseNoGLESRes();
        glFilter.destroy();

        bufferLock.writeLock().unlock();
    }

    /**
     * The arguments are not read: the size comes from computeOutputSize using the stored preview
     * and display sizes. Returns at once while the filter reports it is not initialised.
     */
    public void updateOutputSize(int outputWidth, int outputHeight) {
        if (glFilter != null && !glFilter.isInitialized()) {
            return;
        }

        if (displayTarget != null) {
            displayTarget.destroy();
            displayTarget = null;
        }
        FrameSizes.Size outputSize = computeOutputSize();
        this.cameraWidth = outputSize.width;
        this.cameraHeight = outputSize.height;

        if (displayTarget != null) {
            displayTarget.destroy();
            displayTarget = null;
        }
        displayTarget = new OffscreenTarget(cameraWidth, cameraHeight).create();

        computeTransform(baseMatrix, this.outputWidth, this.outputHeight, cameraWidth, cameraHeight);

        // Rebuilds the display texture coordinates with the same values init uses.
        float[] tex = RotationHelper.getRotation(CameraRotation.NORMAL, false, true);
        outputTextureBuffer = ByteBuffer.allocateDirect(tex.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        outputTextureBuffer.put(tex).position(0);
    }

    @Override
    public FrameData acquire() {
        // The write lock is taken here and stays held after return; release unlocks it. While
        // a consumer holds the Frame, renderFrame and destroy block, because frame.data is
        // pixelBuffer itself and not a copy.
        bufferLock.writeLock().lock();
        if (pixelBuffer == null || sampleTarget == null) {
            return null;
        }

        FrameData frame = new FrameData();
        frame.pixelFormat = 42;
        frame.mirror = mirror;
        frame.rotation = 0;
        frame.data = pixelBuffer;
        // Width and height are the sample target's, so consumers get the small image, not the
        // display-sized one.
        frame.width = sampleTarget.getWidth();
        frame.height = sampleTarget.getHeight();

        // Keeps renderFrame from overwriting pixelBuffer even after release, until clearStatus
        // resets the flag.
        outputReady = true;
        return frame;
    }

    /**
     * Same as release; either ends an acquire. The write lock belongs to a thread, so this must
     * run on the thread that called acquire, or ReentrantReadWriteLock throws
     * IllegalMonitorStateException.
     */
    public void unlock() {
        bufferLock.writeLock().unlock();
    }

    public int getTextureId() {
        if (displayTarget == null) {
            return -1;
        }
        return displayTarget.getTextureId();
    }

    @Override
    public void release() {
        bufferLock.writeLock().unlock();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setMirrored(boolean mirrored) {
        this.mirror = mirrored;
    }

    @Override
    public boolean isMirrored() {
        return mirror;
    }

    /**
     * False after clear until init and a complete renderFrame run again.
     */
    public boolean hasFrame() {
        return hasDrawn && pixelBuffer != null && sampleTarget != null;
    }

    public void setRenderPending(boolean value) {
        renderPending.set(value);
    }

    /**
     * Returns false without drawing when a target is missing, the input id is -1 or outputReady is
     * set; otherwise draws the sample target, reads it back, draws the display target and returns
     * true. Needs the GL context current on the calling thread.
     */
    public boolean renderFrame(Camera camera, int textureId, float[] matrix) {
        if (displayTarget == null || sampleTarget == null) {
            return false;
        }
        // The unlocked check avoids waiting on the lock while a frame is out.
        if (textureId == -1 || outputReady) {
            return false;
        }
        bufferLock.writeLock().lock();
        // Checked again under the lock because acquire may have set outputReady while this thread
        // waited.
        if (outputReady) {
            bufferLock.writeLock().unlock();
            return false;
        }

        lastDrawTime = System.currentTimeMillis();

        Matrix.setIdentityM(finalMatrix, 0);
        // finalMatrix = baseMatrix * matrix, so a coordinate is transformed by the caller's matrix
        // first and cropped by baseMatrix second.
        Matrix.multiplyMM(finalMatrix, 0, baseMatrix, 0, matrix, 0);
        glFilter.setMatrix(finalMatrix);
        //draw camera frame to sample
        glFilter.onOutputSizeChanged(sampleTarget.getWidth(), sampleTarget.getHeight());
        GLES20.glViewport(0, 0, sampleTarget.getWidth(), sampleTarget.getHeight());

        glFilter.draw(sampleTarget.getFboId(), textureId, textureBuffer, textureBufferFlipped);

        // glFinish makes the sample draw complete before the pixels are read back.
        GLES20.glFinish();
        GLES20.glReadPixels(0, 0, sampleTarget.getWidth(), sampleTarget.getHeight(),
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Leaves the buffer at its start for whoever acquires it.
        pixelBuffer.position(0);

        //draw camera frame to screen-display-output
        glFilter.onOutputSizeChanged(displayTarget.getWidth(), displayTarget.getHeight());
        GLES20.glViewport(0, 0, displayTarget.getWidth(), displayTarget.getHeight());

        // Same texture and matrix as the sample draw; only the target size and the vertex and
        // coordinate tables differ.
        glFilter.draw(displayTarget.getFboId(), textureId, vertexBuffer, outputTextureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glFinish();

        // Set before unlocking, so hasFrame turns true only once both targets hold this frame.
        hasDrawn = true;
        bufferLock.writeLock().unlock();
        return true;
    }

    /**
     * Reads the display target on the calling thread, which needs the GL context current;
     * allocates a new w*h*4 buffer on each call.
     */
    public Bitmap toBitmap() {
        if (displayTarget == null) {
            return null;
        }
        int w = displayTarget.getWidth();
        int h = displayTarget.getHeight();
        ByteBuffer bb = ByteBuffer.allocate(w * h * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, displayTarget.getFboId());
        GLES20.glReadPixels(0, 0, w, h,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // glReadPixels returns rows from the bottom of the image up; the array passes through
        // invertRgba with a negative height before it becomes the bitmap.
        JniYuvEntry.invertRgba(bb.array(), w, -h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(bb.rewind());
        return bitmap;
    }

    /**
     * 按照目标的大小等比例裁减帧
     */
    public static void cropFrame(FrameData frame, int targetWidth, int targetHeight) {
        int frameWidth = frame.width;
        int frameHeight = frame.height;
        float frameRatio = frameWidth / (frameHeight * 1.0f);
        float targetRatio = targetWidth / (targetHeight * 1.0f);
        int croppedWidth, croppedHeight;

        // Taken before frame.data may be replaced, so the source pixels survive a reallocation.
        byte[] pixels = frame.data.array();
        // Matching ratios skip cropping: the bytes are copied into a buffer of the same length and
        // the size is unchanged.
        if (Math.abs(frameRatio - targetRatio) < EPSILON) {
            croppedWidth = frameWidth;
            croppedHeight = frameHeight;

            if (frame.data == null || frame.data.capacity() != pixels.length) {
                frame.data = ByteBuffer.allocate(pixels.length).order(ByteOrder.nativeOrder());
            }

            frame.data.position(0);
            frame.data.put(pixels);
        } else {
            // The wider side is trimmed. Example: a 1280x720 frame (1.78) for a 1080x1440 target
            // (0.75) keeps height 720 and takes width 720*0.75 = 540, which the alignment below
            // cuts to 536.
            if (frameRatio > targetRatio) {
                croppedWidth = (int)(frameHeight * targetRatio);
                croppedHeight = frameHeight;
            } else {
                croppedWidth = frameWidth;
                croppedHeight = (int)(frameWidth / targetRatio);
            }

            // Both sides are rounded down to multiples of 8, so the result can be slightly off the
            // exact ratio.
            int alignedWidth = croppedWidth % 8;
            int alignedHeight = croppedHeight % 8;
            if (alignedWidth != 0) {
                croppedWidth -= alignedWidth;
            }

            if (alignedHeight != 0) {
                croppedHeight -= alignedHeight;
            }

            // A 4:2:0 YUV size: full luma plane plus two quarter-size chroma planes; 536x720 gives
            // 578,880 bytes.
            int bufferSize = croppedWidth * croppedHeight * 3 / 2;

            if (frame.data == null || frame.data.capacity() != bufferSize) {
                frame.data = ByteBuffer.allocate(bufferSize).order(ByteOrder.nativeOrder());
            }

            // 842094169 is the YV12 image format
            if (frame.pixelFormat == 842094169) {
                JniEntry.cropYV12(pixels, frame.width, frame.height, frame.data.array(),
                        croppedWidth, croppedHeight);
            } else {
                // Any format other than YV12 is cropped as NV21.
                JniEntry.cropNV21(pixels, frame.width, frame.height, frame.data.array(),
                        croppedWidth, croppedHeight);
            }
        }
        frame.width = croppedWidth;
        frame.height = croppedHeight;
        // Rewinds so readers start at the first byte.
        frame.data.position(0);
    }

    public void clear() {
        // Without pixelBuffer, acquire returns null and hasFrame is false until init
        // allocates it again.
        pixelBuffer = null;
        clearStatus();
        initFaceInfo();
    }

    /**
     * Clearing outputReady lets renderFrame draw again after an acquire.
     */
    public void clearStatus() {
        outputReady = false;
        renderPending.set(false);
    }

    /**
     * Returns the display size last set by init, updateCamera or updateOutputSize, not the raw
     * camera size.
     */
    public int getCameraWidth() {
        return cameraWidth;
    }

    public int getCameraHeight() {
        return cameraHeight;
    }

    /**
     * Deep copy: a new heap buffer of the source's capacity receives bytes from 0 to the source's
     * limit, then is flipped to read from 0. The source's position ends at its limit after the
     * put.
     */
    public static FrameData copyFrame(FrameData frame) {
        if (frame == null) {
            return null;
        }
        FrameData ret = new FrameData();
        ret.data = ByteBuffer.allocate(frame.data.capacity());
        frame.data.rewind();
        ret.data.put(frame.data);
        ((Buffer)ret.data).flip();
        ret.pixelFormat = frame.pixelFormat;
        ret.mirror = frame.mirror;
        ret.rotation = frame.rotation;
        ret.width = frame.width;
        ret.height = frame.height;
        return ret;
    }

    /**
     * Fits the preview size inside the aspect of the current display size seen after rotation,
     * then swaps back. Example: 1280x720 at 90 degrees is seen as 720x1280 (0.5625); a 1080x1440
     * preview (0.75) is wider, so width becomes 1440*0.5625 = 810 and the result is 1440x810. A
     * rotation of -1 counts as rotated.
     */
    private FrameSizes.Size computeOutputSize() {
        FrameSizes.Size outputSize = new FrameSizes.Size(cameraWidth, cameraHeight);
        int filpSourceSizeWidth = cameraWidth;
        int filpSourceSizeHeight = cameraHeight;
        if (cameraRotation % 180 != 0) {
            filpSourceSizeWidth = cameraHeight;
            filpSourceSizeHeight = cameraWidth;
        }

        int outWidth = outputWidth, outHeight = outputHeight;
        float sourceRatio = filpSourceSizeWidth / (filpSourceSizeHeight * 1.0f);
        float outRatio = outputWidth / (outputHeight * 1.0f);
        if (outRatio > sourceRatio) {
            outWidth = (int) (outHeight * sourceRatio);
        } else {
            outHeight = (int) (outWidth / sourceRatio);
        }

        if (cameraRotation % 180 == 0) {
            outputSize.width = outWidth;
            outputSize.height = outHeight;
        } else {
            outputSize.width = outHeight;
            outputSize.height = outWidth;
        }

        return outputSize;
    }

    /**
     * Builds a centred texture-coordinate crop fitting the target's aspect to the display size;
     * the display sides are swapped unless rotation is 90 or 270. Example: rotation 0, display
     * 1280x720 becomes 720x1280; target 1280x960 has 0.75 > 0.5625, so frameWidth = 1706,
     * ratioWidth ≈ 0.75, ratioHeight = 1, giving translate (0, 0.125) and scale (1, 0.75). Equal
     * aspects give the identity.
     */
    private void computeTransform(float[] matrix, float disSizeWidth, float disSizeHeight,
            float targetSizeWidth, float targetSizeHeight) {
        float ratioWidth;
        float ratioHeight;
        float frameWidth;
        float frameHeigth;

        float tmp;
        if (CameraRotation.fromAngle(cameraRotation) != CameraRotation.ROTATION_90
                && CameraRotation.fromAngle(cameraRotation) != CameraRotation.ROTATION_270) {
            tmp = disSizeHeight;
            disSizeHeight = disSizeWidth;
            disSizeWidth = tmp;
        }

        if (targetSizeHeight * 1.0f / targetSizeWidth > disSizeWidth * 1.0f / disSizeHeight) {
            frameWidth = (int) (disSizeHeight * 1.0f * targetSizeHeight / disSizeWidth);
            frameHeigth = targetSizeHeight;
        } else {
            frameHeigth = (int) (disSizeWidth * 1.0f * targetSizeWidth / disSizeHeight);
            frameWidth = targetSizeWidth;
        }

        ratioWidth = targetSizeWidth / frameWidth;
        ratioHeight = targetSizeHeight / frameHeigth;

        Matrix.setIdentityM(matrix, 0);
        // x uses ratioHeight and y uses ratioWidth; each coordinate becomes ratio*coordinate +
        // (1-ratio)/2, which centres the scaled window.
        Matrix.translateM(matrix, 0, (1.0f - ratioHeight) / 2.0f,
                (1.0f - ratioWidth) / 2.0f, 0);
        Matrix.scaleM(matrix, 0, ratioHeight, ratioWidth, 1.0f);
    }

    /**
     * A nonzero merFilp mirrors a normalised coordinate, so 0.3 becomes 0.7; zero leaves it
     * unchanged.
     */
    private float flipCoord(float merFilp, float coord) {
        if (merFilp != 0) {
            return 1.0f - coord;
        } else {
            return coord;
        }
    }
}
