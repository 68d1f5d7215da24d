/*
 * Sticker settings read by DynamicStickerBase: shaders, trigger, frame naming, count, timing,
 * looping, and size used for placement.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public class StickerConfig {
    public int width;
    public int height;
    public int triggerType;
    public int type;
    public boolean restartOnStart;
    public int frameDuration;
    public boolean loop;
    public boolean alwaysShow;
    public String name;
    public int frameCount;
    public String fragmentShader;
    public String vertexShader;
    public String imagePath;
}
