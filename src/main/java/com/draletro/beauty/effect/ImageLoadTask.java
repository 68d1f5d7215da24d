/*
 * Loads a filter preview into a TwoFaceImageView with Glide, pairing the image for filterKey with
 * the image for pendingKey. start requests filterKey into loadTarget, and the result is kept as
 * the source bitmap. If the two keys are equal that image is shown at once; otherwise a request
 * for pendingKey is posted to the main looper and its result becomes the filtered bitmap. The view
 * is tagged with the filter id at construction, and showBitmap draws only while that tag still
 * matches, so late results for a reused view are dropped. Failed and cleared loads are both
 * reported to the optional ImageLoadListener.
 */
package com.draletro.beauty.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;

public class ImageLoadTask {

    DrawListener drawListener;
    ImageLoadListener stateListener;
    Bitmap filteredBitmap;
    Bitmap sourceBitmap;
    Context mContext;
    String pendingKey;
    TwoFaceImageView imageView;
    String filterKey;
    long filterId;
    int viewWidth;
    int viewHeight;

    Handler mainHandler;
    SimpleTarget<Bitmap> loadTarget;
    SimpleTarget<Bitmap> fallbackTarget;

    /**
     * This is the optional richer listener; the constructor detects it with an instanceof check on
     * the DrawListener it receives.
     */
    public interface ImageLoadListener extends DrawListener {
        void onLoadStart();

        void onLoadFailed();
    }

    public interface DrawListener {
        void onApplied();
    }


    public ImageLoadTask(Context context, TwoFaceImageView imageView, long filterId,
                         String key, String pendingKey, DrawListener drawListener) {
        mContext = context;
        this.imageView = imageView;
        this.filterId = filterId;
        filterKey = key;
        // Width and height are read only once, here; a view that has not been laid out yet reports
        // 0.
        viewWidth = this.imageView.getWidth();
        viewHeight = this.imageView.getHeight();
        this.pendingKey = pendingKey;
        this.drawListener = drawListener;
        if (drawListener instanceof ImageLoadListener) {
            stateListener = (ImageLoadListener) drawListener;
        }
        // The tag written here is compared in showBitmap, and a later task built on the same view
        // overwrites it.
        this.imageView.setTag(R.id.filter_id_key, this.filterId);

        mainHandler = new Handler(Looper.getMainLooper());
        loadTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    sourceBitmap = resource;
                    // When the keys are equal, one bitmap serves as both halves. For example, keys
                    // "12" and "12" lead to setBitmaps(resource, resource).
                    if (filterKey.equals(pendingKey)) {
                        showBitmap(resource);
                    } else {
                        // sourceBitmap is already stored at this point, so the fallback result can
                        // be paired with it in showBitmap.
                        loadFallback();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (ImageLoadTask.this.stateListener != null) {
                    ImageLoadTask.this.stateListener.onLoadFailed();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // A cleared request reaches the listener as onLoadFailed, the same call used for a
                // real failure.
                super.onLoadCleared(placeholder);
                if (ImageLoadTask.this.stateListener != null) {
                    ImageLoadTask.this.stateListener.onLoadFailed();
                }
            }
        };

        fallbackTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                showBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (ImageLoadTask.this.stateListener != null) {
                    ImageLoadTask.this.stateListener.onLoadFailed();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                if (ImageLoadTask.this.stateListener != null) {
                    ImageLoadTask.this.stateListener.onLoadFailed();
                }
            }
        };


    }


    private void showBitmap(Bitmap resource) {
        if (resource != null) {
            filteredBitmap = resource;
            // The view may have been rebound to another filter in the meantime
            long taskId =  (long)imageView.getTag(R.id.filter_id_key);
            if (taskId == filterId) {
                imageView.setBitmaps(sourceBitmap, filteredBitmap);
                // onApplied fires only when the bitmaps were actually drawn, not when the result
                // was dropped because of a tag mismatch.
                drawListener.onApplied();
            }
        }

    }

    public void start() {
        // Glide.with rejects a destroyed Activity, so no request is issued in that case.
        if (isActivityDestroyed()) {
            return;
        }

        // A digit-only key is parsed and passed as an Integer, which Glide treats as a resource
        // id; any other string is passed as a string model. onLoadStart is reported after the
        // request has been issued.
        Glide.with(mContext).asBitmap().load(TextUtils.isDigitsOnly(filterKey) ? Integer.parseInt(filterKey) : filterKey)
            .into(loadTarget);
        if (stateListener != null) {
            stateListener.onLoadStart();
        }
    }

    private void loadFallback() {
        // The second request starts in a later main-looper message, after the current callback has
        // returned. The activity check is repeated because the activity may have been destroyed in
        // between.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed()) {
                    return;
                }

                Object key = TextUtils.isDigitsOnly(pendingKey) ? Integer.parseInt(pendingKey) : pendingKey;
                Glide.with(mContext).asBitmap().load(key)
                    .into(fallbackTarget);
            }
        });
    }

    private boolean isActivityDestroyed() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // isDestroyed exists only from API 17 onward, so older devices, and any context that
            // is not an Activity, are never treated as destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
