package com.lm.fucamera.recorder;

import java.util.concurrent.Semaphore;

/**
 * Consumer of the frames GLSurfaceRender draws (e.g. a recorder): attached with
 * GLSurfaceRender.setProcessListener and handed every drawn texture on the GL thread.
 */
public interface ProcessListener {

    void onAttach();

    void onDetach();

    void reset();

    /**
     * Returns a semaphore that is released once the consumer is done with the texture, or null.
     */
    Semaphore onFrameAvailable(int textureId, long timestamp, boolean isPreview);

    /**
     * Output size in pixels; consumers resize any buffers that depend on it.
     */
    void onOutputSizeChanged(int outputWidth, int outputHeight);

    void onBuffersInvalidated();
}
