/*
 * Keeps reusable pairs of framebuffer and texture names for one size, with each texture sized
 * width by height and attached to its framebuffer. The constructor fills a free list with two
 * pairs. acquire hands out a pair or creates a new one, returnPair puts a pair back, and release
 * deletes every pair the free list holds at that moment. All GLES20 calls need a current GL
 * context on the calling thread.
 */
package com.lemon.faceu.openglfilter.fbopool;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FboPool {
    private static final String TAG = "FboPool";

    /**
     * Id of the thread that constructed the pool, which is the thread where the first two pairs
     * were generated.
     */
    private final long threadId = Thread.currentThread().getId();
    private final int height;
    private final int width;
    /**
     * Most recent pair handed out by acquire, kept so getLastAcquired can return it; returnPair
     * does not clear it.
     */
    private Pair<Integer, Integer> lastAcquired;
    // pairs of (framebuffer id, texture id)
    private List<Pair<Integer, Integer>> freePool = new ArrayList<>();

    public FboPool(int width, int height) {
        this.width = width;
        this.height = height;
        initPool();
    }

    /**
     * Generates two pairs one at a time, writing each name into slot i of the arrays, then binds
     * each texture to its framebuffer at the pool's size.
     */
    private void initPool() {
        int[] fboIds = new int[2];
        int[] textureIds = new int[2];
        for (int i = 0; i < fboIds.length; i++) {
            GLES20.glGenFramebuffers(1, fboIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            OpenGlUtils.bindTextureToFrameBuffer(fboIds[i], textureIds[i], width, height);
            Logger.logFormat(TAG, "initPool new textureId: %d, fbId: %d", textureIds[i], fboIds[i]);
            freePool.add(new Pair<>(fboIds[i], textureIds[i]));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * Example: a new pool holds two pairs, so the first acquire removes one and leaves one. The
     * second acquire then creates a third pair, because the size is no longer above one.
     */
    public Pair<Integer, Integer> acquire() {
        // at least one pair always stays in the free list; beyond that a new one is generated
        if (freePool.size() > 1) {
            lastAcquired = freePool.remove(0);
        } else {
            lastAcquired = createPair();
        }
        return lastAcquired;
    }

    public Pair<Integer, Integer> getLastAcquired() {
        return lastAcquired;
    }

    /**
     * Null is ignored. Pair compares by value, so the contains check keeps one pair from being
     * listed twice, which would let acquire hand it to two users.
     */
    public void returnPair(Pair<Integer, Integer> pair) {
        if (pair != null) {
            if (!freePool.contains(pair)) {
                freePool.add(pair);
            }
        }
    }

    /**
     * Names are copied out before the list is cleared, so both delete calls get full arrays; only
     * pairs in the free list are deleted.
     */
    public void release() {
        int[] fboIds = new int[freePool.size()];
        int[] textureIds = new int[freePool.size()];
        for (int i = 0; i < freePool.size(); i++) {
            Pair<Integer, Integer> pair = freePool.get(i);
            fboIds[i] = pair.first;
            textureIds[i] = pair.second;
        }
        freePool.clear();
        GLES20.glDeleteFramebuffers(fboIds.length, fboIds, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    private Pair<Integer, Integer> createPair() {
        Pair<Integer, Integer> result;
        int[] fboIds = new int[1];
        int[] textureIds = new int[1];
        GLES20.glGenFramebuffers(1, fboIds, 0);
        GLES20.glGenTextures(1, textureIds, 0);
        OpenGlUtils.bindTextureToFrameBuffer(fboIds[0], textureIds[0], width, height);
        Logger.logFormat(TAG, "genFBO new textureId: %d, fbId: %d", textureIds[0], fboIds[0]);
        result = new Pair<>(fboIds[0], textureIds[0]);

        return result;
    }

    @Override
    public String toString() {
        return "FboPool{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                '}';
    }
}
