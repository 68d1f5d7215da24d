/*
 * Draws one input texture as a four-vertex triangle strip into a chosen framebuffer. The texture
 * coordinates pass through a 4x4 matrix that starts as identity and can be replaced by setMatrix
 * or the matrix constructor. init must run first, on a thread with a current GL context: it
 * compiles the program, caches attribute and uniform locations and records the context handle that
 * destroy compares against. draw does nothing until init has run, and again after destroy.
 * Subclasses hook in through onPreDraw and onPostDraw, while the lifecycle, mode, direction and
 * frame-data methods are empty here.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.nio.FloatBuffer;

public class NormalFrameRender implements FrameRender {

    private static final String TAG = "NormalFuCamFrameRender";

    protected String vertexShader;
    protected String fragmentShader;

    /**
     * GL program id; destroy sets it to -1 so a second destroy skips the delete.
     */
    protected int programHandle;
    protected int positionLocation;
    protected int inputTextureLocation;
    protected int textureCoordLocation;
    protected int transformLocation;
    /**
     * Last size given to onOutputSizeChanged; draw does not read it.
     */
    public int outputWidth;
    public int outputHeight;

    /**
     * Context current when init built the program, so destroy can detect teardown on a different
     * context.
     */
    private long contextHandle;

    /**
     * Column-major 4x4 matrix applied to inputTextureCoordinate in the vertex shader; identity
     * leaves the texture coordinates unchanged.
     */
    protected float[] transformMatrix;
    protected boolean initialized;
    /**
     * Target used to bind and unbind textureIn; the default shaders sample through sampler2D,
     * which matches this default.
     */
    private int textureTarget = GLES20.GL_TEXTURE_2D;


    public NormalFrameRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
    }


    public NormalFrameRender(String vertexShader, String fragmentShader, int textureTarget) {
        this(vertexShader, fragmentShader);
        this.textureTarget = textureTarget;
    }

    public static final String VERTEX_SHADER
            = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    public static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    public NormalFrameRender() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Only the first 16 entries are copied; a null or shorter array is logged and leaves the
     * identity matrix in place.
     */
    public NormalFrameRender(float[] matrix) {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
        if (matrix != null && matrix.length >= 16) {
            System.arraycopy(matrix, 0, transformMatrix, 0, 16);
        } else {
            Log.e(TAG, "apply matrix argument error.");
        }
    }

    /**
     * Follows the same rule as the matrix constructor, and the new matrix reaches the GPU on the
     * next draw, which uploads it every time.
     */
    public void setMatrix(float transformMatrixBuffer[]) {
        if (transformMatrixBuffer != null && transformMatrixBuffer.length >= 16) {
            System.arraycopy(transformMatrixBuffer, 0, this.transformMatrix, 0, 16);
        } else {
            Log.e(TAG, "apply matrix argument error.");
        }
    }

    @Override
    public void init() {
        // Needs the target GL context current; the handle is kept for the check in destroy.
        contextHandle = GlUtils.getContextHandle();
        programHandle = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programHandle, "position");
        inputTextureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(programHandle, "textureTransform");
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
    public void draw(int frameBufferId, int textureIn, FloatBuffer vertexBuffer,
                     FloatBuffer textureBuffer) {

        // Without init the locations are unset, so drawing is skipped silently.
        if (!initialized) {
            return;
        }

        // A negative id keeps whatever framebuffer is already bound; 0 binds the default
        // framebuffer.
        if (frameBufferId >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }
        GLES20.glUseProgram(programHandle);



        // Runs after glUseProgram so a subclass can set extra uniforms on this program before the
        // draw.
        onPreDraw(frameBufferId, textureIn, vertexBuffer, textureBuffer);


        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // each buffer holds 2 floats per vertex and needs at least 8 floats for the 4 vertices
        // drawn below.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // With -1 nothing is bound here and the sampler reads whatever texture unit 0 already
        // holds.
        if (textureIn != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(getTextureTarget(), textureIn);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        // Column-major data, hence transpose false; uploading on each draw makes matrix changes
        // made between draws take effect at once.
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);


        // Attributes and the texture binding are reset so the next draw on this context does not
        // inherit them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GlUtils.bindTexture(getTextureTarget(), 0);


        onPostDraw(frameBufferId, textureIn, vertexBuffer, textureBuffer);
    }

    @Override
    public void destroy() {
        // Clearing the flag first turns later draw calls into no-ops even if the program was never
        // created.
        initialized = false;
        if (programHandle > 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        // Only logs; the program has already been deleted above, whichever context is current.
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

    protected void onPreDraw(int frameBufferId, int textureIn, FloatBuffer vertexBuffer,
                             FloatBuffer textureBuffer) {

    }

    protected void onPostDraw(int frameBufferId, int textureIn, FloatBuffer vertexBuffer,
                              FloatBuffer textureBuffer) {

    }


    @Override
    public void releaseNoGLESRes() {

    }
}
