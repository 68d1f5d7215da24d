/*
 * Loads a filter's two icon images, base first and then overlay, through the shared image loader
 * and the resource cache, and reports the pair or a failure to a listener. The base callback
 * stores its bitmap and then starts the overlay request. As a result, onLoaded fires only after
 * both bitmaps have arrived, and a null bitmap at either step ends the chain with onFailed.
 */
package com.draletro.beauty.effect;

import android.graphics.Bitmap;

import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.image.ImageLoadCallback;

public class FilterImageLoader {
    LoadListener listener;
    String resourceDir;
    Bitmap baseBitmap;
    Bitmap overlayBitmap;
    String baseName;
    String overlayName;
    long filterId;

    public interface LoadListener {
        void onLoaded(long filterId, Bitmap baseBitmap, Bitmap overlayBitmap);
        void onFailed(long filterId);

    }

    /**
     * The icon and iconSelected names are appended to resourceDir exactly as they are, with no
     * separator added between them.
     */
    public FilterImageLoader(String resourceDir, FilterGroupInfo filterGroupInfo, LoadListener listener) {
        this.listener = listener;
        this.resourceDir = resourceDir;
        baseName = filterGroupInfo.icon;
        overlayName = filterGroupInfo.iconSelected;
        filterId = filterGroupInfo.id;
    }


    /**
     * Each call starts a new base-then-overlay chain, and its results are written into the shared
     * baseBitmap and overlayBitmap fields.
     */
    public void startLoad() {
        ImageLoader.getInstance().loadImageFromSource(resourceDir + baseName, AppContextProvider.getResCache(), new BaseLoadCallback());
    }

    class BaseLoadCallback implements ImageLoadCallback.LoadListener {

        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            if (bitmap != null) {
                baseBitmap = bitmap;
                // The overlay image is only requested once the base image is available
                ImageLoader.getInstance().loadImageFromSource(resourceDir + overlayName, AppContextProvider.getResCache(), new OverlayLoadCallback());
            } else {
                listener.onFailed(filterId);
            }
        }
    }


    class OverlayLoadCallback implements ImageLoadCallback.LoadListener {

        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            if (bitmap != null) {
                overlayBitmap = bitmap;
                listener.onLoaded(filterId, baseBitmap, overlayBitmap);
            } else {
                listener.onFailed(filterId);
            }
        }
    }

}
