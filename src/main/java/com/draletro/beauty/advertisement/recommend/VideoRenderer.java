/*
 * Renders video frames to a GL texture view through a SurfaceTexture bound to an external OES
 * texture. The constructor creates the SurfaceTexture, so getSurfaceTexture can hand it out before
 * any GL context exists. onSurfaceCreated makes the texture and shader program and attaches them,
 * onFrameAvailable asks for a render, and onDrawFrame latches the newest frame and draws one quad.
 * setVideoSize and onSurfaceChanged share the size fields and positions under the object's lock,
 * and each calls updatePositions to recompute the quad.
 */
package com.draletro.beauty.advertisement.recommend;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.lm.camerabase.b.GLRender;
import com.lm.camerabase.b.GLTextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the decoded video frames of the recommend page: the player writes into the SurfaceTexture,
 * each new frame asks the view for a render, and the frame is drawn on an external texture scaled
 * to fill the view (centre crop).
 */
class VideoRenderer implements GLRender, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Positions pass through unchanged, while texture coordinates go through uTexMatrix, the
     * SurfaceTexture's transform, so the frame's crop and orientation are applied per vertex.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * External OES textures need this extension and the samplerExternalOES type; a plain sampler2D
     * cannot read a SurfaceTexture frame.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private final GLTextureView view;
    private final SurfaceTexture surfaceTexture;
    private final float[] texMatrix = new float[16];
    /**
     * Texture corners in the same order as positions (bottom-left, bottom-right, top-left,
     * top-right), forming a two-triangle strip.
     */
    private final FloatBuffer texCoords = floats(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
    /**
     * Starts as the full clip-space quad. updatePositions replaces the whole buffer and never
     * writes into it, so a buffer already handed to GL keeps its values.
     */
    private FloatBuffer positions = floats(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private int program;
    private int textureId;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;

    VideoRenderer(GLTextureView view) {
        this.view = view;
        // Created detached; it is attached to the external texture once the GL context exists.
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * The lock orders this against onSurfaceChanged and against the read of positions in
     * onDrawFrame.
     */
    synchronized void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updatePositions();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // The listener may be called on any thread. requestRender only schedules onDrawFrame,
        // where updateTexImage runs with the GL context current.
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Attaching needs a current GL context, so it happens here and not in the constructor.
        surfaceTexture.attachToGLContext(textureId);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    @Override
    public synchronized void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        updatePositions();
    }

    @Override
    public void onDrawFrame() {
        // Latches the newest frame into textureId and refreshes the transform matrix that belongs
        // to it; both must happen before the draw.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Only the buffer reference is taken under the lock. If setVideoSize swaps in a new buffer
        // right after, the old one stays intact.
        synchronized (this) {
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        }
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onSurfaceDestroyed() {
        // Detaching before the texture is deleted leaves the SurfaceTexture reusable; the next
        // onSurfaceCreated attaches it to a new texture.
        surfaceTexture.detachFromGLContext();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteProgram(program);
    }

    /** Centre crop: the quad is stretched past the view along the axis where the video is wider. */
    private void updatePositions() {
        // Until both the video and the view have sizes, the previous quad stays; at first that is
        // the full view.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        // Example: a 1920x1080 video (1.78) in a 1080x1920 view (0.5625) gives x = 3.16 and y = 1,
        // so the quad reaches past the left and right edges and the frame's middle fills the view.
        // Swapped sizes give x = 1 and y = 3.16, and equal ratios give 1 and 1.
        float x = videoRatio > viewRatio ? videoRatio / viewRatio : 1f;
        float y = videoRatio > viewRatio ? 1f : viewRatio / videoRatio;
        positions = floats(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // Direct, native-order buffer at 4 bytes per float, as GL reads client-side arrays. The
        // position is reset to 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
