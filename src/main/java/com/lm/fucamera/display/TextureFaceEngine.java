package com.lm.fucamera.display;

import com.lm.fucamera.texture.CameraFrame;

/**
 * A pipeline that hands its camera frames to DisplayRender as textures through a frame queue.
 */
public interface TextureFaceEngine {

    /** The head of the queue, or the last polled frame when the queue is empty. */
    CameraFrame peekFrame();

    /** Takes the head of the queue; null when no new frame is queued. */
    CameraFrame pollFrame();

    /** Called after a frame has been drawn, so the engine can announce the next queued one. */
    void notifyFrameQueued();
}
