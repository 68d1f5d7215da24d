package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps its surface texture when it is taken off the window, so a video can go
 * on in it when it is shown again.
 */
public class NoDestoryTextureView extends TextureView {
    SurfaceTextureListener outerListener;
    SurfaceTexture keptTexture;

    public NoDestoryTextureView(Context context) {
        this(context, null);
    }

    public NoDestoryTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This goes to super because the override below only stores the outer listener.
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // When re-shown, the view offers a new texture. The kept one is put back, so the
                // video goes on in it, and the outer listener is not told a second time.
                if (keptTexture != null && keptTexture != surface) {
                    setSurfaceTexture(keptTexture);
                    return;
                }
                // The first texture is kept and is the only one forwarded to the outer listener.
                keptTexture = surface;
                if (outerListener != null) {
                    outerListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (outerListener != null) {
                    outerListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // kept: the texture is released only by the listener's own choice on reuse
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (outerListener != null) {
                    outerListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Only stores the listener; the internal one keeps receiving the events and forwards them.
        outerListener = listener;
    }
}
