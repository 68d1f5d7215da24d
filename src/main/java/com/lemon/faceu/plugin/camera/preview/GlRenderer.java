/*
 * Ties the effect engine's lifecycle to GL surface callbacks. The engine is loaded when a surface
 * is created, prepared and enabled when buffers exist, and disabled when they go away. On destroy
 * it is unloaded and shared GL caches are cleared, but only on a thread that previously created a
 * surface.
 */
package com.lemon.faceu.plugin.camera.preview;

import com.lemon.faceu.common.compatibility.GlCompat;
import com.lemon.faceu.openglfilter.fbopool.SharedFboPoolMgr;
import com.lemon.faceu.plugin.camera.cache.FrameCache;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.RenderListener;

import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements RenderListener
{
    private EffectEngineController effectEngine;

    /**
     * Used as a concurrent set of thread ids that have run onSurfaceCreated.
     */
    private ConcurrentHashMap<Long, Boolean> glThreadIds = new ConcurrentHashMap<>();

    public GlRenderer(EffectEngineController effectEngine)
    {
        this.effectEngine = effectEngine;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GlCompat.applyCompat(gl);
        effectEngine.load();
        glThreadIds.put(Thread.currentThread().getId(), true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {}

    @Override
    public void onDrawFrame(GL10 gl) {}

    @Override
    public void onBuffersCreated()
    {
        effectEngine.prepare();
        effectEngine.setRenderEnabled(true);
    }

    @Override
    public void onBuffersDestroyed()
    {
        effectEngine.setRenderEnabled(false);
    }

    @Override
    public void onDestroy()
    {
        long glThreadId = Thread.currentThread().getId();
        // remove returns non-null only for a registered thread, so a repeated onDestroy, or one on
        // another thread, releases nothing.
        if (glThreadIds.remove(glThreadId) != null) {
            Logger.info("FuGL", "onDestroy release gl: " + glThreadId);
            effectEngine.unload();
            SharedFboPoolMgr.getInstance().releaseAll();
            FrameCache.getInstance().clear();
        }
    }
}
