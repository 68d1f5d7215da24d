/*
 * Turns one NV21 camera frame into an RGB image in an offscreen framebuffer and returns that
 * framebuffer's texture id. Each renderFrame call uploads the Y plane as a luminance texture and
 * the interleaved VU plane as a half-size luminance-alpha texture, and the fragment shader
 * combines the two into color. A texture matrix built from the frame's rotation, mirror flag and a
 * crop scale maps the output onto the source. That matrix, the framebuffer and the textures are
 * rebuilt only when the mirror flag or the frame or output size changes. The GL calls expect the
 * context that created the program to be current.
 */
package com.lm.fucamera.preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.frame.FrameHolder;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class Nv21Frame extends PreviewFrame {

    private static final String TAG = "NV21Frame";

    /**
     * The texture coordinate is multiplied by textureTransform, so rotation, mirroring and
     * cropping all happen in texture space while the quad itself stays fixed.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "\n"
            + "varying mediump vec2 vTextureCoord;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    vTextureCoord = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}\n";
    /**
     * Y comes from the red channel of the luminance texture. In the luminance-alpha chroma
     * texture, each texel's first byte (V) lands in red and its second byte (U) in alpha, and 0.5
     * is subtracted from both to center them on zero.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D uVUTexture;\n"
            + "void main() {\n"
            + "    float y, u, v, r, g, b;\n"
            + "    y = texture2D(inputImageTexture, vTextureCoord).r;\n"
            + "    u = texture2D(uVUTexture, vTextureCoord).a - 0.5;\n"
            + "    v = texture2D(uVUTexture, vTextureCoord).r - 0.5;\n"
            + "    r = y + 1.370705 * v;\n"
            + "    g = y - 0.337633 * u - 0.698001 * v;\n"
            + "    b = y + 1.732446 * u;\n"
            + "    gl_FragColor = vec4(r, g, b, 1.0);\n"
            + "}\n";

    /**
     * Private copy of the chroma bytes, reused between frames and reallocated only when the chroma
     * size changes.
     */
    private ByteBuffer uvBuffer = null;

    /**
     * -1 means no texture exists; the current id is handed to the GlUtils loaders and replaced by
     * the id they return.
     */
    private int yTexture = -1;
    private int uvTexture = -1;

    private int textureTransformLocation;
    private int uvTextureLocation;

    /**
     * finalMatrix = cropMatrix * transformMatrix (rotation and mirror). It is rebuilt
     * only when either of them changes.
     */
    private float[] transformMatrix = new float[16];
    private float[] cropMatrix = new float[16];
    private float[] finalMatrix = new float[16];

    //默认都前置镜像展示
    private boolean mirrored = true;

    /**
     * Frame and output sizes seen by the last render; because they start at zero, the first frame
     * always counts as a size change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int lastOutputWidth = 0;
    private int lastOutputHeight = 0;

    /**
     * Starts from the global mirror and orientation settings; with the crop at identity, the final
     * matrix begins as a plain copy of the transform.
     */
    public Nv21Frame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);

        mirrored = CameraSettings.getInstance().isMirror();
        int orientation = CameraSettings.getInstance().getOrientation();

        updateTransform(mirrored, orientation);
        Matrix.setIdentityM(cropMatrix, 0);
        System.arraycopy(transformMatrix, 0, finalMatrix, 0, finalMatrix.length);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        textureTransformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
        uvTextureLocation = GLES20.glGetUniformLocation(programId, "uVUTexture");
    }

    /**
     * Runs from onDraw after the Y texture is bound on unit 0; it uploads the current texture
     * matrix and puts the chroma texture on unit 1, which is skipped while no chroma texture has
     * been uploaded.
     */
    @Override
    protected void bindExtraUniforms(int inputTextureId) {
        super.bindExtraUniforms(inputTextureId);

        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureMatrix, 0);
        if (uvTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GlUtils.bindTexture(getTextureTarget(), uvTexture);
            GLES20.glUniform1i(uvTextureLocation, 1);
        }
    }

    @Override
    public int renderFrame(FrameHolder frame,
                           FloatBuffer gLVertexCoords, FloatBuffer gLTextureCoords) {

        Frame.FrameData sf = frame.getFrameData();
        // Even without pixels, the frame is unlocked before returning -1, so the holder is not
        // left locked.
        if (!frame.hasPixels()) {
            frame.unlock();
            CameraLog.error(TAG, "update yuv texture pixs is null.");
            return -1;
        }

        int width = sf.width;
        int height = sf.height;
        ByteBuffer yuvBuffer = sf.data;
        int orientation = sf.rotation;
        boolean mirror = sf.mirror;

        int rotatedWidth, rotatedHeight;
        // Quarter-turn rotations swap the axes: a 640x480 frame at 90 degrees gives a 480x640
        // target.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = height;
            rotatedHeight = width;
        } else {
            rotatedWidth = width;
            rotatedHeight = height;
        }

        //横竖屏转换、基于Y轴是否需要镜像
        boolean matrixChanged = false;
        // The transform is rebuilt only when the mirror flag differs from the last frame's, and it
        // uses this frame's orientation.
        if (mirror != mirrored) {
            mirrored = mirror;
            matrixChanged = true;
            updateTransform(mirror, orientation);
        }

        boolean pixSizeChanged = lastWidth != width || lastHeight != height;
        boolean screenSizeChanged = lastOutputWidth != outputWidth || lastOutputHeight != outputHeight;

        // On a size change, the framebuffer is sized to the rotated frame, so outputWidth and
        // outputHeight then equal that rotated size and feed the crop; new frame dimensions also
        // drop the old Y and chroma textures.
        if (pixSizeChanged || screenSizeChanged) {
            if (pixSizeChanged) {
                //每次数据长宽变更都释放多余的缓存Texture
                releaseTextures();
            }

            onOutputSizeChanged(rotatedWidth, rotatedHeight);
            lastWidth = width;
            lastHeight = height;
            lastOutputWidth = outputWidth;
            lastOutputHeight = outputHeight;
            //需要根据比例进行裁剪
            updateCropMatrix(width, height, outputWidth, outputHeight);

            matrixChanged = true;
        }

        if (matrixChanged) {
            Matrix.multiplyMM(finalMatrix, 0, cropMatrix, 0, transformMatrix, 0);
        }

        // The base class keeps a reference to finalMatrix rather than a copy, so later rebuilds
        // reach it without another call.
        setTextureMatrix(finalMatrix);

        // NV21 stores a full-size Y plane followed by interleaved VU bytes; a 640x480 frame in a
        // 460800-byte buffer gives ySize 307200 and uvSize 153600.
        int ySize = width * height;
        int uvSize = yuvBuffer.capacity() - ySize;

        if (uvBuffer == null || uvBuffer.capacity() != uvSize) {
            uvBuffer = ByteBuffer.allocate(uvSize);
        }
        ((Buffer) uvBuffer).clear();
        // array() needs a heap buffer with an accessible backing array; the chroma bytes start
        // right after the Y plane.
        byte[] array = yuvBuffer.array();

        uvBuffer.put(array, ySize, uvSize);
        ((Buffer) yuvBuffer).position(0);
        yTexture = GlUtils.loadLuminanceTexture(yuvBuffer, width, height, yTexture);

        //yuv数据更新完拷贝完毕
        frame.hasNewData = false;
        // Unlocking here works because the Y plane is already uploaded and the chroma now lives in
        // uvBuffer, so the shared frame buffer is no longer read.
        frame.unlock();

        if (uvBuffer != null) {
            ((Buffer) uvBuffer).position(0);
            // Half width and half height with two bytes per texel: 320x240x2 = 153600 bytes for a
            // 640x480 frame, which matches uvSize.
            uvTexture = GlUtils.loadLuminanceAlphaTexture(uvBuffer, width / 2, height / 2, uvTexture);
        }

        // Draws into the framebuffer at the rotated size, with the Y texture bound here and the
        // chroma bound in bindExtraUniforms, and returns the framebuffer's color texture.
        GLES20.glViewport(0, 0, rotatedWidth, rotatedHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.first);
        onDraw(yTexture,
                gLVertexCoords, gLTextureCoords);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return framebuffer.second;
    }

    /**
     * Created lazily and cached; a texture id that is already set is reused rather than generated
     * again.
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture != null) {
            return surfaceTexture;
        }

        if (surfaceTextureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            surfaceTextureId = textures[0];
        }

        surfaceTexture = new SurfaceTexture(surfaceTextureId);

        return surfaceTexture;
    }

    /**
     * After the base class frees the program, surface texture and framebuffer, the Y and chroma
     * textures are freed too, and the remembered sizes are zeroed so the next renderFrame rebuilds
     * everything.
     */
    @Override
    public void destroy() {
        super.destroy();

        //释放Y和UV纹理
        releaseTextures();

        lastWidth = 0;
        lastHeight = 0;
        lastOutputWidth = 0;
        lastOutputHeight = 0;
        // The framebuffer is gone too, so onOutputSizeChanged must see a new size to rebuild it.
        outputWidth = 0;
        outputHeight = 0;
    }

    /**
     * Built about the texture center (0.5, 0.5): a coordinate is shifted to the origin, flipped on
     * x when mirrored is false, rotated by orientation degrees around z, and then shifted back.
     */
    private void updateTransform(boolean mirrored, int orientation) {
        //横竖屏、前后摄像头的转换
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.translateM(transformMatrix, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(transformMatrix, 0, orientation, 0.0f, 0.0f, 1.0f);
        if (!mirrored) {
            //镜像
            Matrix.scaleM(transformMatrix, 0, -1.0f, 1.0f, 1.0f);
        }
        Matrix.translateM(transformMatrix, 0, -0.5f, -0.5f, 0.0f);
    }

    //默认输出内容充满整个设备，但是保留Frame的比例
    private void updateCropMatrix(int width, int height, int outputWidth, int outputHeight) {

        // Scales texture coordinates so the frame keeps its aspect ratio when filling the output.
        // With 640x480 into 640x480: frameRatio is 1.333 and screenRatio is 0.75, so frameHeight
        // is 853 and frameWidth is 640, giving sx 1.0, sy about 0.563 and a y offset of about
        // 0.219.
        final float frameRatio = width * 1.0f / height;
        final float screenRatio = outputHeight * 1.0f / outputWidth;

        int frameWidth;
        int frameHeight;

        if (screenRatio > frameRatio) {
            frameWidth = (int) (height * 1.0f * outputHeight / width);
            frameHeight = outputHeight;
        } else {
            frameHeight = (int) (width * 1.0f * outputWidth / height);
            frameWidth = outputWidth;
        }

        float sx = outputWidth / (float) frameWidth;
        float sy = outputHeight / (float) frameHeight;

        final float textureCordXOffset = (1.0f - sx) / 2.0f;
        final float textureCordYOffset = (1.0f - sy) / 2.0f;

        Matrix.setIdentityM(cropMatrix, 0);
        // The y offset and scale are applied on the matrix x axis, and the x ones on the y axis.
        Matrix.translateM(cropMatrix, 0, textureCordYOffset, textureCordXOffset, 0.0f);

        Matrix.scaleM(cropMatrix, 0, sy, sx, 1.0f);
    }

    /**
     * Resetting the ids to -1 means -1 is passed to the loaders on the next upload, and
     * bindExtraUniforms skips the chroma unit until then.
     */
    private void releaseTextures() {
        if (yTexture != -1) {
            int[] textures = new int[]{yTexture};
            GLES20.glDeleteTextures(1, textures, 0);

            yTexture = -1;
        }

        if (uvTexture != -1) {
            int[] textures = new int[]{uvTexture};
            GLES20.glDeleteTextures(1, textures, 0);

            uvTexture = -1;
        }
    }
}
