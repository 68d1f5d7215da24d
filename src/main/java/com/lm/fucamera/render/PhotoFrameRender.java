/*
 * Draws a texture as a four-vertex strip with two 4x4 matrices: one moves the quad on screen and
 * one picks the part of the texture to sample. setPositionRect places the output in a rectangle
 * given in 0..1 units with y running downward, and setTransformRect crops the texture to a
 * rectangle in texture units. Both matrices start as identity and are uploaded on every draw, so a
 * setter called between frames applies to the next one. init must run with a GL context current
 * before draw does anything, and destroy deletes the program and warns if the context changed.
 */
package com.lm.fucamera.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.nio.FloatBuffer;

public class PhotoFrameRender implements FrameRender {

    private static final String TAG = "PhotoFrameRender";

    protected String vertexShader;
    protected String fragmentShader;

    protected int programHandle;
    protected int positionLocation;
    protected int inputTextureLocation;
    protected int textureCoordLocation;
    protected int transformLocation;
    /**
     * Uniform slot for positionTransform, which multiplies every vertex position in the vertex
     * shader.
     */
    protected int positionTransformLocation;
    public int outputWidth;
    public int outputHeight;

    private long contextHandle;

    /**
     * Texture-coordinate matrix, identity until setTransformRect replaces it.
     */
    protected float[] transformMatrix;
    /**
     * Vertex-position matrix, identity until setPositionRect replaces it.
     */
    protected float[] positionMatrix;
    protected boolean initialized;
    private RectF rect = null;
    private int textureTarget = GLES20.GL_TEXTURE_2D;

    public PhotoFrameRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        transformMatrix = new float[16];
        positionMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.setIdentityM(positionMatrix, 0);
    }

    public PhotoFrameRender(String vertexShader, String fragmentShader, int textureTarget) {
        this(vertexShader, fragmentShader);
        this.textureTarget = textureTarget;
    }

    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "uniform mat4 positionTransform;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionTransform * position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public PhotoFrameRender() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * translateM then scaleM builds T*S, so a coordinate is scaled first and offset after: u' =
     * left + u*width, v' = top + v*height. For the rect (0.25, 0.25, 0.75, 0.75), coordinate 0
     * maps to 0.25 and 1 maps to 0.75, sampling the centre half. rectF must not be null, and any
     * earlier matrix is discarded.
     */
    public void setTransformRect(RectF rectF) {
        Matrix.setIdentityM(transformMatrix,0);
        Matrix.translateM(transformMatrix, 0, rectF.left, rectF.top, 0f);
        Matrix.scaleM(transformMatrix,0,rectF.width(),rectF.height(),1f);
    }


    /**
     * Converts a rectangle in 0..1 units with a top-left origin into clip space for a quad
     * spanning -1..1: x maps to 2*left-1 .. 2*right-1 and y to 1-2*bottom .. 1-2*top, which flips
     * y. Example: rect (0, 0, 0.5, 0.5) gives translation (-0.5, 0.5) and scale 0.5, so the quad
     * covers x -1..0 and y 0..1, the upper-left quarter.
     */
    public void setPositionRect(RectF rectF) {
        // Despite their names, left and top hold the rect's centre in clip space, which is where
        // the scaled quad is moved.
        float left = rectF.left * 2f + rectF.width() - 1f;
        float top = 1f - rectF.height() - rectF.top * 2f;
        Matrix.setIdentityM(positionMatrix,0);
        Matrix.translateM(positionMatrix, 0, left, top, 0f);
        Matrix.scaleM(positionMatrix,0,rectF.width(),rectF.height(),1f);
    }


    @Override
    public void init() {
        // Needs a current GL context; the handle is kept for the check in destroy.
        contextHandle = GlUtils.getContextHandle();
        programHandle = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programHandle, "position");
        inputTextureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(programHandle, "textureTransform");
        positionTransformLocation = GLES20.glGetUniformLocation(programHandle, "positionTransform");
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

        // Skipped until init has set the program and the locations.
        if (!initialized) {
            return;
        }

        // A negative id keeps the framebuffer that is already bound.
        if (framebuffer >= 0) GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        GLES20.glUseProgram(programHandle);
        onPreDraw(framebuffer, textureIn, vertexBuffer, textureBuffer);

        // Rewound because the attribute pointer reads from the current position; 2 floats per
        // vertex for 4 vertices.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // With -1 the sampler uses whatever texture unit 0 already holds.
        if (textureIn != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(getTextureTarget(), textureIn);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        // Both matrices are column-major, hence transpose false; the position matrix moves the
        // quad and the texture matrix selects the sampled region.
        GLES20.glUniformMatrix4fv(positionTransformLocation, 1, false, positionMatrix, 0);
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attribute and texture state are reset for whatever draws next on this context.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GlUtils.bindTexture(getTextureTarget(), 0);

        onPostDraw(framebuffer, textureIn, vertexBuffer, textureBuffer);
    }

    @Override
    public void destroy() {
        initialized = false;
        // Setting -1 makes a repeated destroy skip the delete.
        if (programHandle > 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        // Only a warning; the delete above has already happened.
        if (GlUtils.getContextHandle() != contextHandle) {
            CameraLog.error(TAG, "destroy filter on diff context " + this);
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

    private int getTextureTarget() {
        return textureTarget;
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
