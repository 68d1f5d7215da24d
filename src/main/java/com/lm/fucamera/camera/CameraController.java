/*
 * Joins a GLSurfaceRender and the lower-level camera controller behind its preview pipeline into
 * one control surface. The constructor takes the camera out of the renderer's pipeline and rejects
 * any renderer whose pipeline is not a PreviewRenderer. Calls follow an order: open pauses
 * rendering and opens the camera, the camera's configure callback stores the reported
 * CameraSettings and sets the shared ready flag, and only then does start run the renderer. After
 * close(false) the renderer and camera references are null, and every other method does nothing or
 * returns false or null.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;

import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.camera2.CameraParameters;
import com.lm.fucamera.display.CameraPipeline;
import com.lm.fucamera.display.GLSurfaceRender;
import com.lm.fucamera.display.PreviewRenderer;

import java.util.concurrent.atomic.AtomicReference;

public class CameraController
{
    /**
     * Static, so one configure on any instance lets start succeed on all of them, and nothing in
     * this class sets it back to false.
     */
    private static boolean ready;
    /**
     * Created on the first configure and set to null by a full close, so readers must allow for
     * null.
     */
    private AtomicReference<CameraSettings> state;
    private GLSurfaceRender renderer;
    private com.lm.fucamera.camera2.CameraController camera;

    public CameraController(GLSurfaceRender renderer)
    {
        this.renderer = renderer;
        CameraPipeline provider = renderer.getPipeline();
        // The pipeline type is checked once, here; registerFrameListener reads the pipeline again
        // later.
        if (!(provider instanceof PreviewRenderer))
        {
            throw new RuntimeException("There is no CameraImageProvider in GLSurfaceRender");
        }
        camera = ((PreviewRenderer) provider).getCamera();
    }

    public void open(CameraParameters options, CameraController.OpenCallback callback)
    {
        if (renderer != null && camera != null)
        {
            // Rendering is paused before the camera opens, and nothing in open resumes it.
            renderer.pause();
            camera.open(options, new com.lm.fucamera.camera2.CameraController.OpenCallback()
            {
                @Override
                public void onConfigure(com.lm.fucamera.camera2.CameraController camera, CameraSettings cameraSettings)
                {
                    CameraController.ready = true;
                    if (state == null)
                    {
                        state = new AtomicReference<>();
                    }
                    state.set(cameraSettings);
                    if (callback != null) {
                        // The callback gets the settings just stored, read back through
                        // getSettings; a null callback is allowed.
                        callback.onOpened(getSettings());
                    }
                }

                @Override
                public void onOpened()
                {
                }
            });
        }
    }

    public boolean start()
    {
        // Does nothing and returns false until some configure has set ready, and after a full
        // close.
        if (ready && renderer != null)
        {
            renderer.start();
            return true;
        } else
        {
            return false;
        }
    }

    public void stop()
    {
        if (renderer != null)
        {
            renderer.stop();
        }
    }

    public void pause()
    {
        if (renderer != null)
        {
            renderer.pause();
        }
    }

    public void resume()
    {
        if (renderer != null)
        {
            renderer.resume();
        }
    }

    public void requestCapture(CaptureAction captureAction)
    {
        if (renderer != null)
        {
            renderer.setConfig(captureAction);
        }
    }

    /**
     * With keepRenderer true only the render side is released and every reference is kept, so open
     * can run again. With false the renderer is released fully and renderer, camera and settings
     * are dropped.
     */
    public void close(boolean keepRenderer)
    {
        if (renderer != null)
        {
            if (keepRenderer)
            {
                renderer.releaseRender();
            } else
            {
                renderer.release();
                renderer = null;
                camera = null;
                state = null;
            }
        }
    }

    public void startRendering()
    {
        if (renderer != null)
        {
            renderer.resumeRender();
        }
    }

    public void stopRendering()
    {
        if (renderer != null)
        {
            renderer.pauseRender();
        }
    }

    public void registerFrameListener(PreviewRenderer.PreviewCallback listener)
    {
        if (renderer != null)
        {
            CameraPipeline provider = renderer.getPipeline();
            // If the pipeline is of another type, the listener is silently ignored.
            if (provider instanceof PreviewRenderer)
            {
                ((PreviewRenderer) provider).setPreviewCallback(listener);
            }
        }
    }

    public void setFocusPoint(Point point, int width, int height)
    {
        if (camera != null)
        {
            camera.focusAt(point, width, height);
        }
    }

    public void setTorch(boolean state)
    {
        if (camera != null)
        {
            camera.setTorchEnabled(state);
        }
    }

    public void setFlash(boolean state)
    {
        if (camera != null)
        {
            camera.setFlashEnabled(state);
        }
    }

    public void setZoom(float zoom)
    {
        if (camera != null)
        {
            camera.setZoom(zoom);
        }
    }

    public void setStringParameter(boolean flag, String parameter)
    {
        if (camera != null)
        {
            camera.setOption(flag, parameter);
        }
    }

    public void setIntParameter(String name, int value)
    {
        if (camera != null)
        {
            camera.setParameter(name, value);
        }
    }

    public boolean isOpened()
    {
        return camera != null && camera.isOpened();
    }

    public CameraSettings getSettings()
    {
        return state != null ? state.get() : null;
    }

    /**
     * The flag goes to a process-wide settings singleton, not to this camera, and is only written
     * while a camera is held.
     */
    public void setMirror(boolean mirror)
    {
        if (camera != null)
        {
            com.lm.camerabase.common.CameraSettings.getInstance().setMirror(mirror);
        }
    }

    public Object getParameter(String name)
    {
        return camera == null ? null : camera.getParameter(name);
    }

    /**
     * A null point is ignored, and so is any call after a full close.
     */
    public void setExposurePoint(Point point, int maxRegion, int meterRegion)
    {
        if (camera != null && point != null)
        {
            camera.meterAt(point, maxRegion, meterRegion);
        }
    }

    public interface OpenCallback
    {
        void onError();
        void onOpened(CameraSettings settings);
    }
}
