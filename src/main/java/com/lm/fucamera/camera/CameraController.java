package com.lm.fucamera.camera;

import android.graphics.Point;

import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.device.CameraConfig;
import com.lm.fucamera.device.CameraDevice;
import com.lm.fucamera.display.CameraImageProvider;
import com.lm.fucamera.display.GLSurfaceRender;
import com.lm.fucamera.display.ImageProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps the renderer and the camera device it pulls frames from; most calls are silently ignored
 * once close(false) has cleared the references.
 */
public class CameraController
{
    /**
     * Static, so it is shared by all controller instances and is never reset by close; once any
     * camera has opened, start() no longer waits for a later open.
     */
    private static boolean ready;
    private AtomicReference<CameraSettings> state;
    private GLSurfaceRender renderer;
    private CameraDevice camera;

    /**
     * Fails fast unless the renderer's image provider is a CameraImageProvider, since the camera
     * device is taken from it.
     */
    public CameraController(GLSurfaceRender renderer)
    {
        this.renderer = renderer;
        ImageProvider provider = renderer.getImageProvider();
        if (!(provider instanceof CameraImageProvider))
        {
            throw new RuntimeException("There is no CameraImageProvider in GLSurfaceRender");
        }
        camera = ((CameraImageProvider) provider).getCamera();
    }

    /**
     * Rendering is paused before the device opens; start() must be called afterwards to resume
     * frame delivery.
     */
    public void open(CameraConfig options, CameraController.OpenCallback callback)
    {
        if (renderer != null && camera != null)
        {
            renderer.pause();
            camera.open(options, new CameraDevice.Callback()
            {
                @Override
                public void onOpened(CameraDevice camera, CameraSettings cameraSettings)
                {
                    CameraController.ready = true;
                    // The holder is created lazily because close(false) nulls it, and a reopen
                    // must recreate it.
                    if (state == null)
                    {
                        state = new AtomicReference<>();
                    }
                    state.set(cameraSettings);
                    if (callback != null) {
                        // Reads the settings back through getSettings, so the callback sees the
                        // value just stored.
                        callback.onOpened(getSettings());
                    }
                }

                @Override
                public void onError()
                {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
    }

    /**
     * Returns false when no camera open has yet succeeded or the renderer has been released.
     */
    public boolean start()
    {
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
            renderer.requestCapture(captureAction);
        }
    }

    /**
     * keepRenderer true releases only the camera so the renderer can be reused; false releases
     * everything and leaves this controller inert.
     */
    public void close(boolean keepRenderer)
    {
        if (renderer != null)
        {
            if (keepRenderer)
            {
                renderer.releaseCamera();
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
            renderer.startRendering();
        }
    }

    public void stopRendering()
    {
        if (renderer != null)
        {
            renderer.stopRendering();
        }
    }

    public void registerFrameListener(CameraImageProvider.FrameListener listener)
    {
        if (renderer != null)
        {
            ImageProvider provider = renderer.getImageProvider();
            if (provider instanceof CameraImageProvider)
            {
                ((CameraImageProvider) provider).registerFrameListener(listener);
            }
        }
    }

    public void setFocusPoint(Point point, int width, int height)
    {
        if (camera != null)
        {
            camera.setFocusPoint(point, width, height);
        }
    }

    public void setTorch(boolean state)
    {
        if (camera != null)
        {
            camera.setTorch(state);
        }
    }

    public void setAutoFocus(boolean state)
    {
        if (camera != null)
        {
            camera.setAutoFocus(state);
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
            camera.setStringParameter(flag, parameter);
        }
    }

    public void setIntParameter(String name, int value)
    {
        if (camera != null)
        {
            camera.setParameter(name, value);
        }
    }

    /**
     * False after close(false), because the camera reference has been cleared.
     */
    public boolean isOpened()
    {
        return camera != null && camera.isOpened();
    }

    public CameraSettings getSettings()
    {
        return state != null ? state.get() : null;
    }

    public void setMirror(boolean mirror)
    {
        if (camera != null)
        {
            camera.setMirror(mirror);
        }
    }

    public Object getParameter(String name)
    {
        return camera == null ? null : camera.getParameter(name);
    }

    /**
     * A null point is ignored rather than passed to the device.
     */
    public void setExposurePoint(Point point, int maxRegion, int meterRegion)
    {
        if (camera != null && point != null)
        {
            camera.setExposurePoint(point, maxRegion, meterRegion);
        }
    }

    public interface OpenCallback
    {
        void onError();
        void onOpened(CameraSettings settings);
    }
}
