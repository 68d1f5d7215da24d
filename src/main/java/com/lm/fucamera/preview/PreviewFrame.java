/*
 * Base for shader passes that turn a camera frame into a texture. It compiles a program from the
 * two shader sources, looks up the shared attribute and uniform locations, owns one offscreen
 * framebuffer with its color texture, and draws a four-vertex triangle strip. onDraw draws nothing
 * until init has run, and drawToFramebuffer needs a framebuffer from onOutputSizeChanged.
 * Subclasses add uniforms through bindExtraUniforms and supply the frame upload and the
 * SurfaceTexture.
 */
package com.lm.fucamera.preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.frame.FrameHolder;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class PreviewFrame {

    private static final String TAG = "PreviewFrame";

    /**
     * Cleared by destroy; while it is false, onDraw activates the program but draws nothing.
     */
    protected boolean initialized;

    protected String vertexShader;
    protected String fragmentShader;
    protected int programId;
    //SurfaceTexture本身有纹理ID
    protected SurfaceTexture surfaceTexture = null;

    /**
     * -1 means no texture has been generated for the SurfaceTexture.
     */
    protected int surfaceTextureId = -1;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    /**
     * Set by reference through setTextureMatrix; the base class stores it but never reads it.
     */
    protected float[] textureMatrix;

    /**
     * first is the framebuffer id and second is its color texture id; the field is null until
     * onOutputSizeChanged sees a new size, and again after destroy.
     */
    protected Pair<Integer, Integer> framebuffer;

    /**
     * Size of the current framebuffer; public, and zero until the first size change.
     */
    public int outputWidth;
    public int outputHeight;

    protected PreviewFrame(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program before looking up locations, because the lookups need a linked program
     * id.
     */
    public final void init() {
        programId = createProgram();

        initLocations();

        initialized = true;
    }

    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(programId,
                "inputTextureCoordinate");

        initialized = true;
    }

    protected int createProgram() {
        return GlUtils.loadProgram(vertexShader, fragmentShader);
    }

    /**
     * Each handle is released only if it exists and is then reset, so a second call deletes
     * nothing twice.
     */
    public void destroy() {
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        if (surfaceTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{surfaceTextureId}, 0);
            surfaceTextureId = -1;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        releaseFramebuffer();
    }

    /**
     * The framebuffer is recreated only when the size really changes; passing 480x640 a second
     * time only logs.
     */
    public void onOutputSizeChanged(int width, int height) {
        //更新输出大小
        CameraLog.info(TAG, "onOutputSizeChanged, o: [" + outputWidth + "x" + outputHeight + "], n: [" + width + "x" + height +"]");
        if (outputWidth != width || outputHeight != height) {
            outputWidth = width;
            outputHeight = height;

            //大小确定后，重新初始化FBO
            releaseFramebuffer();

            initFramebuffer(width, height);
        }
    }

    private void initFramebuffer(int width, int height) {
        releaseFramebuffer();

        int[] fbId = new int[1];
        int[] textureId = new int[1];

        GLES20.glGenFramebuffers(1, fbId, 0);
        GLES20.glGenTextures(1, textureId, 0);

        GlUtils.bindTextureToFrameBuffer(fbId[0], textureId[0], width, height);
        CameraLog.debugFormatted(TAG, "initPool new textureId: %d, fbId: %d", textureId[0], fbId[0]);

        framebuffer = new Pair<>(fbId[0], textureId[0]);
    }

    /**
     * Can be called with no framebuffer; when one exists, both ids are deleted together, and the
     * field is cleared either way.
     */
    private void releaseFramebuffer() {
        if (framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer.first}, 0);
            GLES20.glDeleteTextures(1, new int[]{framebuffer.second}, 0);
        }

        framebuffer = null;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setTextureMatrix(float[] texture) {
        textureMatrix = texture;
    }


    /**
     * glUseProgram runs before the initialized check, so an uninitialized frame still leaves its
     * program active.
     */
    public void onDraw(int textureId, FloatBuffer gLVertexCoords, FloatBuffer gLTextureCoords) {
        GLES20.glUseProgram(programId);

        if (!initialized) {
            return;
        }

        ((Buffer) gLVertexCoords).position(0);
        // Each vertex is two floats read from position 0, and the strip expects four vertices in
        // each buffer.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                gLVertexCoords);
        GLES20.glEnableVertexAttribArray(positionLocation);

        ((Buffer) gLTextureCoords).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                gLTextureCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // The input goes on unit 0; bindExtraUniforms runs after it and before the draw, so
        // subclasses can add more units.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }

        bindExtraUniforms(textureId);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinds the target on whichever texture unit was active last.
        GlUtils.bindTexture(getTextureTarget(), 0);
    }

    protected void bindExtraUniforms(int inputTextureId) {

    }

    /**
     * Needs a framebuffer from onOutputSizeChanged; with none, the field is null and the call
     * throws.
     */
    protected int drawToFramebuffer(int textureId, FloatBuffer gLVertexCoords, FloatBuffer gLTextureCoords) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.first);
        onDraw(textureId, gLVertexCoords, gLTextureCoords);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return framebuffer.second;
    }

    /**
     * Every bind in this class and in Nv21Frame uses this target, so overriding it changes them
     * all.
     */
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Returns the id of the texture holding the rendered frame; Nv21Frame returns -1 when the
     * frame has no pixels.
     */
    public abstract int renderFrame(FrameHolder frame,
                                    FloatBuffer gLVertexCoords, FloatBuffer gLTextureCoords);

    public abstract SurfaceTexture getSurfaceTexture();
}
