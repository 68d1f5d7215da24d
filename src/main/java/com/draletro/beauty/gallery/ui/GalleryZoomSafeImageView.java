package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lemon.faceu.sdk.utils.Logger;

import d.a.y;

public class GalleryZoomSafeImageView extends ZoomImageView {

    static final String TAG = "ZoomSafeImageView";

    public GalleryZoomSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryZoomSafeImageView(Context context) {
        super(context);
    }

    y sourceObservable;
    d.a.c.c_2 subscription;

    public void setImageSource(y source) {
        cancelSubscription();
        setBitmap(null);
        sourceObservable = source.n(d.a.a.b.a_2.aED());
        subscribeSource();
    }

    @Override
    public void clearBitmap() {
        super.clearBitmap();
        cancelSubscription();
    }

    private void cancelSubscription() {
        if (null != subscription) {
            subscription.aEu();
            subscription = null;
        }
    }

    private void subscribeSource() {
        cancelSubscription();
        subscription = sourceObservable.n(new d.a.f.g() {
            @Override
            public void accept(Object o) throws Exception {
                applyBitmap((Bitmap) o);
            }

            public void applyBitmap(Bitmap bitmap) {
                GalleryZoomSafeImageView.this.setBitmap(bitmap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is reloaded from the source before drawing.
        if (null != bitmap && bitmap.isRecycled()) {
            subscribeSource();
        }
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.e(TAG, "draw failed", e);
        }
    }
}
