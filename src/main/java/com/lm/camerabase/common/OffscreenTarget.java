/*
 * Pairs a GL framebuffer with an RGBA texture of fixed width and height, so drawing can go into
 * the texture instead of the screen. create() generates both names and attaches the texture
 * through GlUtils. destroy() deletes them and resets the ids, so isValid() reports false until
 * create() runs again. The GL calls act on the context current on the calling thread.
 */
package com.lm.camerabase.common;

import android.opengl.GLES20;

import com.lm.camerabase.utils.GlUtils;

/**
 * A framebuffer with an RGBA texture of a fixed size attached, to render into off screen.
 */
public class OffscreenTarget implements TextureSource {
    private final int width;
    private final int height;
    /**
     * -1 means no framebuffer is held; isValid and destroy both test for it.
     */
    private int fboId = -1;
    private int textureId = GlUtils.NO_TEXTURE;

    public OffscreenTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public OffscreenTarget create() {
        int[] fbo = new int[1];
        int[] tex = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glGenTextures(1, tex, 0);
        fboId = fbo[0];
        textureId = tex[0];
        GlUtils.bindTextureToFrameBuffer(fboId, textureId, width, height);
        return this;
    }

    public boolean isValid() {
        return fboId != -1;
    }

    public int getFboId() {
        return fboId;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void destroy() {
        if (fboId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
            GlUtils.deleteTexture(textureId);
            fboId = -1;
            textureId = GlUtils.NO_TEXTURE;
        }
    }
}
