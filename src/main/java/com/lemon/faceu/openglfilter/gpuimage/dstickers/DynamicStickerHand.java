/*
 * Draws the current sticker frame as a textured quad placed on each detected hand region.
 * onOutputSizeChanged builds an orthographic projection spanning -ratio..ratio by -1..1 and a view
 * looking down -z. onDraw runs the base draw first. Then, only when the configured gesture is
 * detected and the base class has loaded a texture, it rebuilds the quad vertices for each hand
 * and draws them with blending. vertexBuffer and mvpMatrix are shared scratch state, rewritten for
 * every hand. needsFaceData returns false, so the base frame loading runs even with no face.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DynamicStickerHand extends DynamicStickerBase {
    /**
     * Positions are multiplied by mvpMatrix; texture coordinates pass through unchanged.
     */
    public static final String VERTEX_SHADER = "precision mediump float;" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 mvpMatrix; \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = mvpMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = " +
            "texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    private static final float UNIT_SCALE = 1.0f;
    private static final float NEG_UNIT = -1.0f;
    /**
     * The eye sits at the origin looking down -z, so depths from -1 to -3 are visible and QUAD_Z
     * of -2 lies between them.
     */
    private static final float NEAR_PLANE = 1.0f;
    private static final float FAR_PLANE = 3.0f;
    private static final float ZERO = 0.0f;
    private static final float NEG_ONE = -1.0f;
    private static final float QUAD_Z = -2.0f;
    private static final float ANCHOR_SCALE = 1.0f;

    private static final float[] identityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * aspectRatio is width over height; halfHeight converts pixels to units in which the image
     * height spans 2.
     */
    private float aspectRatio = 0f;
    private float halfHeight = 1.0f;

    private HandStickerConfig handConfig;
    private float[] modelMatrix;
    private float[] projectionMatrix;
    private float[] viewMatrix;
    private float[] mvpMatrix;
    private float[] quadVertices;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int mvpLocation;

    public DynamicStickerHand(String stickerPath, HandStickerConfig stickerConfig) {
        super(stickerConfig, stickerPath, VERTEX_SHADER, FRAGMENT_SHADER);
        this.handConfig = stickerConfig;
        this.modelMatrix = new float[16];
        this.projectionMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.mvpMatrix = new float[16];
        //2D Plane vertice
        this.quadVertices = new float[12];// 4 points * 3 coordinates (x,y,z)
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.projectionMatrix, 0);
        // glVertexAttribPointer needs a direct buffer in native order; the size is 12 floats of 4
        // bytes each.
        this.vertexBuffer =
            ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.position(0);
        this.texCoordBuffer =
            ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Bottom vertices get t=1 and top vertices t=0, so bitmap row 0 appears at the top of the
        // quad.
        this.texCoordBuffer.put(
            new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, });
        this.texCoordBuffer.position(0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.projectionMatrix, 0);
        float ratio = 1.0f;
        // A height of 0 keeps ratio 1 and leaves the previous aspectRatio and halfHeight in place.
        if (height != 0) {
            ratio = 1.0f * width / height;
            this.aspectRatio = ratio;
            this.halfHeight = height / 2.0f;
        }
        Matrix.orthoM(this.projectionMatrix, 0, -ratio, ratio, NEG_UNIT, UNIT_SCALE, NEAR_PLANE,
            FAR_PLANE);
        // The eye is at the origin, looking at (0,0,-1), with +y up.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f,
            0.0f);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The location is looked up after super.onInitialized has linked the program.
        this.mvpLocation = GLES20.glGetUniformLocation(this.program, "mvpMatrix");
    }

    @Override
    protected void applyUniforms(int texture) {
        super.applyUniforms(texture);
        // Any draw that goes through applyUniforms gets the identity mvpMatrix, so vertices stay
        // as given; drawQuad uploads its own matrix.
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, identityMatrix, 0);
    }

    @Override
    public void onDraw(final int texture, final FloatBuffer vertexBuffer,
                       final FloatBuffer textureBuffer) {
        super.onDraw(texture, vertexBuffer, textureBuffer);

        // Only the hand types 10 to 15 draw here, and only while that gesture is detected and a
        // texture is loaded.
        if (!((this.handConfig.triggerType == 10 && this.detector.hasHandGood()) ||
            (this.handConfig.triggerType == 14 && this.detector.hasHandCongratulate()) ||
            (this.handConfig.triggerType == 13 && this.detector.hasHandHoldUp()) ||
            (this.handConfig.triggerType == 15 && this.detector.hasHandFingerHeart()) ||
            (this.handConfig.triggerType == 11 && this.detector.hasHandPalm()) ||
            (this.handConfig.triggerType == 12 && this.detector.hasHandLove())) ||
            -1 == this.textureId) {
            return;
        }

        // One quad per hand, using regions[i].
        for (int i = 0; i < this.detector.handCount; i++) {
            computeFaceQuad(i);
            drawQuad();
        }
    }

    private void computeFaceQuad(int index) {
        Rect faceRect = this.detector.regions[index].rect;
        int faceWidth = Math.abs(faceRect.right - faceRect.left);
        int faceHeight = Math.abs(faceRect.top - faceRect.bottom);
        // Example: region width 200, scaleWidth 100 and config width 150 give stickerWidth 300,
        // and config height 100 then gives 200; a scaleWidth of 0 yields Infinity.
        float stickerWidth = (faceWidth / ((float) this.handConfig.scaleWidth)) * this
            .handConfig.width;
        float stickerHeight = (stickerWidth * this.handConfig.height) / this.handConfig.width;
        // Pivot 0.5 centres the quad on the anchor; pivot 0 shifts it by half its width, so its
        // left edge sits on the anchor.
        float offsetX = (faceWidth * this.handConfig.anchorOffsetX) + (stickerWidth * (0.5f -
            handConfig.horizontalPivot)
            );
        float offsetY = (faceHeight * this.handConfig.anchorOffsetY) + (stickerHeight *
            (0.5f -
            this.handConfig.verticalPivot));
        // Any anchor other than "left" or "right", including null, uses the region centre.
        float x = "left".equals(this.handConfig.horizontalAnchor)
                  ? faceRect.left
                  : "right".equals(this.handConfig.horizontalAnchor)
                    ? faceRect.right : (faceRect.left + faceRect.right) / 2.0f;
        float y = "top".equals(this.handConfig.verticalAnchor)
                  ? faceRect.top
                  : "bottom".equals(this.handConfig.verticalAnchor)
                    ? faceRect.bottom : (faceRect.top + faceRect.bottom) / 2.0f;
        x += offsetX;
        y += offsetY;
        // Example: height 1280 gives halfHeight 640, so pixel y 320 becomes 0.5.
        x /= this.halfHeight;
        y /= this.halfHeight;
        stickerWidth /= this.halfHeight;
        stickerHeight /= this.halfHeight;

        // Pixel x 0 maps to -aspectRatio and y is flipped; for a 720x1280 output, x 360 maps to 0,
        // the centre.
        float ndcX = UNIT_SCALE * (x - aspectRatio);
        float ndcY = UNIT_SCALE * (1f - y);

        this.quadVertices[0] = this.quadVertices[6] = ndcX - UNIT_SCALE * stickerWidth / 2.0f;
        this.quadVertices[3] = this.quadVertices[9] = ndcX + UNIT_SCALE * stickerWidth / 2.0f;
        this.quadVertices[1] = this.quadVertices[4] = ndcY - UNIT_SCALE * stickerHeight / 2.0f;
        this.quadVertices[7] = this.quadVertices[10] = ndcY + UNIT_SCALE * stickerHeight / 2.0f;
        this.quadVertices[2] = this.quadVertices[5] = this.quadVertices[8] = this.quadVertices[11]
            = QUAD_Z;

        // clear resets the position before put, and position(0) lets GL read from the start.
        this.vertexBuffer.clear();
        this.vertexBuffer.put(this.quadVertices);
        this.vertexBuffer.position(0);

        Matrix.setIdentityM(this.mvpMatrix, 0);
        // mvp is projection times view, the same for every hand.
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0);
    }

    private void drawQuad() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE as the source factor expects premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(this.program);

        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);

        GLES20.glVertexAttribPointer(
            this.positionAttrib,
            3,
            GLES20.GL_FLOAT,
            false,
            0,
            this.vertexBuffer
        );

        GLES20.glVertexAttribPointer(
            this.texCoordAttrib,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            this.texCoordBuffer
        );

        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, this.mvpMatrix, 0);

        // 绑定贴纸纹理到纹理单元 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), this.textureId);
        GLES20.glUniform1i(this.inputTextureUniform, 0);

        // Four vertices in a strip form two triangles.
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP,
            0,
            4
        );

        // Attributes, texture, program and blending are reset so that later draws start clean.
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
        GLES20.glBindTexture(getTextureTarget(), 0);
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    protected boolean needsFaceData() {
        return false;
    }
}
