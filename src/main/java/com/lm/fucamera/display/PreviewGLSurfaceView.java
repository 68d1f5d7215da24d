package com.lm.fucamera.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The GLSurfaceView of the camera preview; tells its owner when it leaves the window, so the
 * render core can be torn down.
 */
public class PreviewGLSurfaceView extends GLSurfaceView {

    public interface OnDetachListener {
        void onViewDetached(View view);
    }

    private OnDetachListener detachListener;

    public PreviewGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDetachingFromWindowListener(OnDetachListener listener) {
        this.detachListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener runs before super, while GLSurfaceView's GL thread is still alive, so it
        // can still queue teardown work there.
        if (detachListener != null) {
            detachListener.onViewDetached(this);
        }
        super.onDetachedFromWindow();
    }
}
