/*
 * Keeps a fixed ring of framebuffer/texture pairs, so a producer can write into one texture while
 * consumers still hold others. A caller on the GL thread runs init, then for each frame takes the
 * current pair from getFrameBufferId, renders, and passes its texture id plus a Semaphore to
 * markCurrentTextureBeenUsed, which advances the ring. When the ring wraps back to that texture,
 * getFrameBufferId blocks until the consumer releases the semaphore. releaseBuffers waits on every
 * outstanding semaphore before deleting the GL objects.
 */
package com.lm.camerabase.common;

import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.GlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class FixedFrameBufferQueue  {
    static final String TAG = "FixedFrameBufferQueue";
    int[] frameBufferIds;
    int[] textureIds;
    int capacity = 5;
    int currentIndex = 0;
    /**
     * Stays -1 until init records the current GL context, which releaseBuffers compares against.
     */
    long contextHandle = -1;
    private int width;
    private int height;
    private boolean destroyed = false;

    /**
     * Maps a texture id to the semaphore a consumer releases when it is done with that texture.
     */
    Map<Integer, Semaphore> semaphores;


    public FixedFrameBufferQueue(int capacity) {
        this.capacity = capacity;
        semaphores = new HashMap<Integer, Semaphore>();
    }

    public FixedFrameBufferQueue() {
        this(5);
    }

    /**
     * init frame buffer ids
     * @param width
     * @param height
     */

    public void init(final int width, final int height) {
        // allocateBuffers does nothing while the arrays exist, so re-initializing at a new size
        // must release the old buffers first.
        if (frameBufferIds != null) {
            //已经分配过内容，继续分配之前进行一次回收
            releaseBuffers();
        }
        allocateBuffers(width, height);

        contextHandle = GlUtils.getContextHandle();

        this.width = width;
        this.height = height;
    }


    /**
     * Requires init to have run. An interrupt while waiting is printed, and the texture is
     * returned anyway.
     */
    public Pair<Integer, Integer> getFrameBufferId() {
        // 等待该纹理的使用方释放
        Semaphore semaphore = semaphores.get(textureIds[currentIndex]);
        if (semaphore != null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            semaphores.remove(textureIds[currentIndex]);

        }

        return new Pair<Integer, Integer>(frameBufferIds[currentIndex], textureIds[currentIndex]);
    }


    /**
     * The key must be the texture id that getFrameBufferId returned, since that is what it looks
     * up. The index advances only with a non-null semaphore; with capacity 5 it goes 0,1,2,3,4,0,
     * and without a semaphore the same pair is returned again.
     */
    public void markCurrentTextureBeenUsed(int textureId, Semaphore semaphore) {
        if (semaphore != null) {
            currentIndex = (currentIndex + 1) % textureIds.length;

            semaphores.put(textureId, semaphore);
        }
    }

    /**
     * 释放内存
     */
    public void destroy() {
        // The flag makes repeated calls harmless, so the GL deletes happen at most once.
        if (!destroyed) {
            destroyed = true;

            releaseBuffers();
        }
    }


    private void releaseBuffers() {
        if (frameBufferIds == null) {
            return;
        }

        for (int i = 0; i < frameBufferIds.length; ++i) {
            Semaphore semaphore = semaphores.get(textureIds[i]);
            if (semaphore != null) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < frameBufferIds.length; ++i) {
            CameraLog.debugFormatted(TAG, "delete textureId: %d, fbid: %d", textureIds[i], frameBufferIds[i]);
        }

        // Only logs when the current context differs from the one seen at init; the deletes still
        // run.
        if (GlUtils.getContextHandle() != contextHandle) {
            CameraLog.error(TAG, "destroy texture on diff context");
        }


        GLES20.glDeleteFramebuffers(frameBufferIds.length, frameBufferIds, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        frameBufferIds = null;
        textureIds = null;
        semaphores.clear();
    }

    /**
     * 只能在 opengl 的线程调用
     *
     * @param width
     * @param height
     */
    void allocateBuffers(int width, int height) {
        if (frameBufferIds != null) {
            return;
        }

        frameBufferIds = new int[capacity];
        textureIds = new int[capacity];
        for (int i = 0; i < capacity; ++i) {
            GLES20.glGenFramebuffers(1, frameBufferIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            GlUtils.bindTextureToFrameBuffer(frameBufferIds[i], textureIds[i], width, height);

            CameraLog.debugFormatted(TAG, "new textureId: %d, fbId: %d", textureIds[i], frameBufferIds[i]);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
