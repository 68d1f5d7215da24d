/*
 * Cross-fades two textures in one draw. The texture id read from a TextureSource at construction
 * is the source, the textureIn passed to draw is the destination, and the fragment shader mixes
 * them by factor. factor 0 shows only the source, 1 only the destination, and 0.25 gives 75%
 * source plus 25% destination in each channel. Each draw clears the bound framebuffer to
 * transparent black, draws, then waits on glFinish. destroy deletes the program and also destroys
 * the TextureSource.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;

import com.lm.camerabase.common.TextureSource;
import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.nio.FloatBuffer;

public class TransitionAnimationRender implements FrameRender {

    private static final String TAG = "TransitionAnimationRender";

    protected String vertexShader;
    protected String fragmentShader;

    protected int programHandle;
    protected int positionLocation;
    protected int textureCoordLocation;
    protected int srcTextureLocation;
    protected int dstTextureLocation;
    protected int factorLocation;

    public int outputWidth;
    public int outputHeight;

    private long contextHandle;

    protected boolean initialized;

    /**
     * Read once in the constructor; -1 makes draw skip binding texture unit 0.
     */
    protected int srcTextureId = -1;
    /**
     * Blend weight for mix(); it starts at 0, so draws show only the source until setFactor
     * changes it.
     */
    protected float factor = 0f;

    /**
     * Owned here: destroy calls its destroy and drops the reference.
     */
    private TextureSource animation;

    /**
     * Private, so instances are built only through the TextureSource constructor.
     */
    private TransitionAnimationRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * animation must not be null; its texture id is taken now, so a later change of id inside the
     * source is not seen by draw.
     */
    public TransitionAnimationRender(TextureSource animation) {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
        this.animation = animation;
        this.srcTextureId = animation.getTextureId();
    }

    /**
     * No matrix here: texture coordinates pass through unchanged.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * mix computes src*(1-factor) + dst*factor per channel; factor is not clamped, so values
     * outside 0..1 extrapolate.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D srcTexture;\n" +
            "uniform sampler2D dstTexture;\n" +
            "uniform highp float factor; \n" +
            "void main()\n" +
            "{\n" +
            "     vec4 srcColor = texture2D(srcTexture, textureCoordinate);\n" +
            "     vec4 dstColor = texture2D(dstTexture, textureCoordinate);\n" +
            "     gl_FragColor = mix(srcColor, dstColor, factor);\n" +
            "}";

    @Override
    public void init() {
        // Needs a current GL context; the handle is compared again in destroy.
        contextHandle = GlUtils.getContextHandle();
        programHandle = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programHandle, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        srcTextureLocation = GLES20.glGetUniformLocation(programHandle, "srcTexture");
        dstTextureLocation = GLES20.glGetUniformLocation(programHandle, "dstTexture");
        factorLocation = GLES20.glGetUniformLocation(programHandle, "factor");
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setPhoneDirection(int direction) {

    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    @Override
    public void updateFrame(FrameData frameData, int inputWidth, int inputHeight) {

    }

    @Override
    public void draw(int framebuffer, int textureIn, FloatBuffer vertexBuffer,
                     FloatBuffer textureBuffer) {

        if (!initialized) {
            return;
        }

        if (framebuffer >= 0) GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        GLES20.glUseProgram(programHandle);

        // The clear runs before the quad is drawn, so any pixel the quad does not cover stays
        // transparent black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        onPreDraw(framebuffer, textureIn, vertexBuffer, textureBuffer);

        // Rewound because the attribute pointer reads from the current position; 2 floats per
        // vertex for 4 vertices.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // Source goes on unit 0 and destination on unit 1, matching the sampler values set with
        // glUniform1i; both are bound as GL_TEXTURE_2D.
        if (srcTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
            GLES20.glUniform1i(srcTextureLocation, 0);
        }

        if (textureIn != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureIn);
            GLES20.glUniform1i(dstTextureLocation, 1);
        }

        // Uploaded on every draw, so calling setFactor between draws drives the fade.
        GLES20.glUniform1f(factorLocation, factor);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        // Blocks until the GPU has finished this draw before draw returns.
        GLES20.glFinish();
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);

        onPostDraw(framebuffer, textureIn, vertexBuffer, textureBuffer);
    }


    /**
     * Stored as given and used on the next draw.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }


    @Override
    public void destroy() {
        initialized = false;
        if (programHandle > 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        // Only logs; the program has already been deleted above.
        if (GlUtils.getContextHandle() != contextHandle) {
            CameraLog.error(TAG, "destroy filter on diff context " + this);
        }
        // Runs after the program delete; the null check and reset make a second destroy skip it.
        if (animation != null) {
            animation.destroy();
            animation = null;
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
    }


    @Override
    public void setMode(String renderMode) {
    }


    protected void onPreDraw(int framebuffer, int textureIn, FloatBuffer vertexBuffer,
                             FloatBuffer textureBuffer) {

    }

    protected void onPostDraw(int framebuffer, int textureIn, FloatBuffer vertexBuffer,
                              FloatBuffer textureBuffer) {

    }


    @Override
    public void releaseNoGLESRes() {

    }
}
