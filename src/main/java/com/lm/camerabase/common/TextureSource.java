package com.lm.camerabase.common;

/**
 * Something that holds a GL texture to draw from, and frees it on destroy.
 */
public interface TextureSource {
    int getTextureId();

    /**
     * Frees the texture through GL, so call it where that texture's context is current.
     */
    void destroy();
}
