/*
 * Placement settings DynamicStickerHand uses to anchor, scale and offset a quad on a hand region.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public class HandStickerConfig extends StickerConfig {
    public String horizontalAnchor;
    public String verticalAnchor;
    public float horizontalPivot;
    public float verticalPivot;
    public int scaleWidth;
    public float anchorOffsetX;
    public float anchorOffsetY;
}
