/*
 * Subclasses provide the filter list; this class resizes every listed filter along with the group
 * and chains the filters when drawing. For each pooled pair, the first value is bound as the
 * render target and the second becomes the next filter's input texture. A pair goes back to the
 * pool once the next drawn filter has read it.
 */
package com.lemon.faceu.openglfilter.gpuimage.base;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.filtergroup.IGroupStateChanged;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * A filter made of other filters. Drawing runs the flattened filters in order: each one renders
 * into a framebuffer of the group's pool whose texture feeds the next, and the last one renders
 * into the framebuffer that was bound when the group was drawn.
 */
public abstract class GPUImageFilterGroupBase extends GPUImageFilter {
    /** Whether some filter of the group needs the detection state of the frame. */
    public boolean requireState;
    protected IGroupStateChanged groupStateChangedListener;

    public abstract List<GPUImageFilter> getFlatFilters();

    public abstract void addFilter(GPUImageFilter filter);

    public abstract void appendFilter(GPUImageFilter filter);

    @Override
    public void initProgram() {
        // Init goes through onInit, so a subclass that overrides onInit must call super.onInit for
        // the group's own program to be built.
        onInit();
    }

    /** Builds the group's own program; groups override it to also init their filters. */
    public void onInit() {
        super.initProgram();
    }

    public void setGroupStateChangedListener(IGroupStateChanged listener) {
        this.groupStateChangedListener = listener;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : getFlatFilters()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pending tasks run even when the draw is then skipped.
        runPendingTasks();
        List<GPUImageFilter> filters = getFlatFilters();
        if (!initialized || drawBlocked || filters.isEmpty()) {
            return;
        }
        int[] bound = new int[1];
        // The caller's framebuffer is kept so the last filter draws into it and it is bound again
        // at the end.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int input = textureId;
        Pair<Integer, Integer> previous = null;
        for (int i = 0; i < filters.size(); i++) {
            GPUImageFilter filter = filters.get(i);
            boolean last = i == filters.size() - 1;
            Pair<Integer, Integer> target = null;
            // Without a pool, every filter draws into the caller's framebuffer from the same input
            // texture.
            if (!last && framebuffer != null) {
                target = framebuffer.acquire();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.first);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
            }
            // A skipped filter hands its pair straight back and leaves input unchanged. With A, a
            // disabled B and C, C reads A's texture.
            if (filter.isEnabled() && filter.shouldDraw()) {
                filter.onDraw(input, cubeBuffer, textureBuffer);
                if (target != null) {
                    input = target.second;
                }
                // The previous pair is only returned after this filter has sampled it, so the pool
                // cannot reuse it while it is still being read.
                if (previous != null && framebuffer != null) {
                    framebuffer.returnPair(previous);
                }
                previous = target;
            } else if (target != null) {
                framebuffer.returnPair(target);
            }
        }
        // previous is still set only when the last filter was skipped, and then it holds the pair
        // of the last filter that drew.
        if (previous != null && framebuffer != null) {
            framebuffer.returnPair(previous);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
    }
}
