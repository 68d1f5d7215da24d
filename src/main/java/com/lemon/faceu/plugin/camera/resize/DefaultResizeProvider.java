/*
 * Render factory that supplies nothing: texture ids and both renders come back null, so a subclass
 * overrides only the step it needs.
 */
package com.lemon.faceu.plugin.camera.resize;

import com.lm.fucamera.display.RenderFactory;
import com.lm.fucamera.render.FrameRender;

public class DefaultResizeProvider implements RenderFactory {

    @Override
    public int[] generateTextureIds(RenderFactory.RenderParams params) {
        return null;
    }

    @Override
    public FrameRender createFrameRender(RenderFactory.RenderParams params) {
        return null;
    }

    @Override
    public FrameRender createOffscreenRender(RenderFactory.RenderParams params) {
        return null;
    }
}
