/*
 * Creates frame renders, offscreen renders and texture ids from one set of edge offsets and an
 * enabled flag.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public interface RenderFactory {

    public static class RenderParams {

        public int top;

        public int bottom;

        public int left;

        public int right;

        public boolean enabled;
    }

    int[] generateTextureIds(RenderParams params);

    FrameRender createFrameRender(RenderParams params);

    FrameRender createOffscreenRender(RenderParams params);
}
