/*
 * Shows a zoomable image whose bitmap comes from an Rx Observable. The source is observed on the
 * main thread, each emission replaces the bitmap, and the source is kept so onDraw can subscribe
 * again when the current bitmap has been recycled.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GalleryZoomSafeImageView extends ZoomImageView {

    static final String TAG = "ZoomSafeImageView";

    public GalleryZoomSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryZoomSafeImageView(Context context) {
        super(context);
    }

    Observable sourceObservable;
    Disposable subscription;

    public void setImageSource(Observable source) {
        cancelSubscription();
        // The old bitmap is cleared first so it is not shown while the new source loads.
        setBitmap(null);
        sourceObservable = source.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        subscribeSource();
    }

    @Override
    public void clearBitmap() {
        super.clearBitmap();
        // Disposing here stops a late emission from restoring the bitmap that was just cleared.
        cancelSubscription();
    }

    private void cancelSubscription() {
        if (null != subscription) {
            subscription.dispose();
            subscription = null;
        }
    }

    private void subscribeSource() {
        cancelSubscription();
        subscription = sourceObservable.subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                applyBitmap((Bitmap) o);
            }

            public void applyBitmap(Bitmap bitmap) {
                GalleryZoomSafeImageView.this.setBitmap(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only logged. The view keeps whatever bitmap it has, which is null
                // after setImageSource.
                Logger.e(TAG, "load image source failed", throwable);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is reloaded from the source before drawing.
        if (null != bitmap && bitmap.isRecycled()) {
            // The reload is asynchronous, so this frame still draws with the old bitmap. The catch
            // below logs any exception that drawing throws.
            subscribeSource();
        }
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.e(TAG, "draw failed", e);
        }
    }
}
