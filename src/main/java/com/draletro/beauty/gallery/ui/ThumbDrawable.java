/*
 * Draws a square, centre-cropped gallery thumbnail into an ImageView, showing the view's previous
 * drawable as a placeholder until a bitmap arrives. The static show method reuses or creates the
 * drawable and calls load, which checks the bitmap cache through ThreadHub's handler. On a cache
 * miss, load enqueues a decode request and registers a callback keyed by path. The callback moves
 * to the main thread and drops results for a path the drawable no longer shows. Otherwise it hands
 * the bitmap to SetBitmapTask, which stores it, notifies the listener and invalidates. cancel and
 * resume stop and restart the pending request for a view.
 */
package com.draletro.beauty.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.cache.GalleryBitmapCache;
import com.draletro.beauty.gallery.cache.GalleryCache;
import com.draletro.beauty.gallery.cache.ThreadHub;

import java.lang.ref.WeakReference;

public final class ThumbDrawable extends Drawable {
    static final String TAG = "ThumbDrawable";
    static final float fadeDurationMs = 200.0f;
    /**
     * Shared by all instances, so drawBitmap sets its alpha on every draw rather than relying on
     * an earlier value.
     */
    static final Paint paint = new Paint();

    static {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public interface OnBitmapReadyListener {
        void onBitmapReady();
    }

    Drawable placeholder;
    ImageView imageView;
    long loadedTime;
    Bitmap bitmap;
    int width;
    int mediaType = 0;
    /**
     * Starts empty, so the first load with any non-empty path differs from it and starts a lookup.
     */
    String filePath = "";
    /**
     * Kept together with dateTaken and mediaType so drawBitmap and resumeRequest can re-enqueue a
     * decode with the same arguments load used.
     */
    String fallbackPath = "";
    /**
     * Outstanding decode request; set to null once a result is delivered or the request is
     * cancelled, which is what resumeRequest checks before enqueueing again.
     */
    GalleryBitmapCache.DecodeRequest ticket;
    long dateTaken = 0L;
    boolean loading = false;
    /**
     * Reused source rectangle, refilled by centerCropRect on every draw.
     */
    Rect srcRect = new Rect();
    OnBitmapReadyListener listener;

    public ThumbDrawable(ImageView props) {
        this.imageView = props;
        this.filePath = "";
    }

    public ThumbDrawable(ImageView props, Drawable defaultValue) {
        this.imageView = props;
        this.filePath = "";
        this.placeholder = defaultValue;
    }

    public void setTicket(GalleryBitmapCache.DecodeRequest ticket) {
        this.ticket = ticket;
    }

    public void showBitmap(Bitmap bitmap) {
        new SetBitmapTask(bitmap).run();
    }

    /**
     * Restarts loading only when the resolved path changes or there is no live bitmap, so
     * rebinding the same path with a usable bitmap does nothing. An empty filePath falls back to
     * path; if both are empty it logs and returns without touching any state.
     */
    public void load(int mediaType, String filePath, String path, long dateToken) {
        // filePath is empty, use path instead
        if (StringUtils.isNullOrEmpty(filePath)) {
            filePath = path;
        }

        if (StringUtils.isNullOrEmpty(filePath)) {
            Logger.e(TAG,"filepath is null or nil");
            return;
        }

        // filePath is different, then restart decode
        // bitmap is recycle set, then restart
        if (!this.filePath.equals(filePath)
                || (null == bitmap || bitmap.isRecycled())) {

            // update property
            this.filePath = filePath;
            this.fallbackPath = path;
            this.dateTaken = dateToken;
            this.mediaType = mediaType;

            // try get from cache at first, and if cache.get failed.
            // try to init load ticket
            bitmap = ThreadHub.getHandler().getCachedBitmap(this.filePath);
            // Cache miss: clear loadedTime and enqueue a decode, whose result comes back through
            // the callback registered below.
            if (null == bitmap || bitmap.isRecycled()) {
                loading = true;

                loadedTime = 0L;

                ticket = ThreadHub.getHandler().enqueue(filePath, mediaType, path, dateToken);
            } else {
                // do nothing else
                loading = false;
            }

            if (null == bitmap || bitmap.isRecycled()) {
                Logger.d(TAG, "setMediaFeature bitmap is null");
            }

            // On a cache hit the bitmap is ready now, so the listener is told here rather than
            // through SetBitmapTask.
            if (null != listener && bitmap != null &&!bitmap.isRecycled()) {
                listener.onBitmapReady();
            }

            // Redraw at once so the cached bitmap or the placeholder shows. The callback
            // registered next holds the new path and current ticket, so results for older paths
            // are ignored.
            imageView.invalidate();

            // register call back
            ThreadHub.getHandler().setListener(filePath, new BitmapLoadCallback(this.filePath, ticket, this));
        }
    }

    public void setWidth(int size) {
        this.width = size;
    }

    @Override
    public int getIntrinsicWidth()
    {
        // A fixed 400 by 400 intrinsic size whatever the bitmap's size, so the ImageView lays this
        // out as a square.
        return 400;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return 400;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        drawBitmap(canvas, 255);
        setAlpha(255);
    }

    /**
     * Draws the placeholder when there is no live bitmap, re-enqueues a decode when the bitmap has
     * been recycled, and otherwise draws the centre crop at the given alpha. Returns true only
     * when the bitmap itself was drawn.
     */
    boolean drawBitmap(Canvas canvas, int defaultValue) {
        if ((null == bitmap || bitmap.isRecycled()) && null != placeholder) {
            placeholder.setBounds(getBounds());
            placeholder.draw(canvas);
        }

        // need to load again
        if (null != bitmap && bitmap.isRecycled()) {
            // A recycled bitmap stays referenced, so this branch runs on every draw until a new
            // bitmap replaces it, each time replacing the ticket.
            loadedTime = 0L;
            loading = true;

            ticket = ThreadHub.getHandler().enqueue(filePath, mediaType, fallbackPath, dateTaken);
        }

        // use bitmap
        if (null != bitmap && !bitmap.isRecycled()) {
            centerCropRect(bitmap, srcRect);

            paint.setAlpha(defaultValue);

            // draw bitmap
            canvas.drawBitmap(bitmap, srcRect, getBounds(), paint);
            return true;
        }

        return false;
    }

    @Override
    public void setAlpha(int Alpha) {
        // not implement
    }

    @Override
    public void setColorFilter(ColorFilter DEFAULT) {
        // not implement
    }

    /**
     * Picks the largest centred square of the bitmap. The shift applies after the subtraction, so
     * a 400 by 300 bitmap gives left (400 - 300) >> 1 = 50, right 350, top 0, bottom 300; a square
     * bitmap takes the else branch with top 0.
     */
    static void centerCropRect(Bitmap rect, Rect displayItem) {
        if (rect.getWidth() > rect.getHeight()) {
            displayItem.top = 0;
            displayItem.bottom = rect.getHeight();
            displayItem.left = rect.getWidth() - rect.getHeight() >> 1;
            displayItem.right = displayItem.left + rect.getHeight();
        } else {
            displayItem.left = 0;
            displayItem.right = rect.getWidth();
            displayItem.top = rect.getHeight() - rect.getWidth() >> 1;
            displayItem.bottom = displayItem.top + rect.getWidth();
        }
    }

    public static void show(ImageView view, int mediaType, String filePath, String fallbackPath, long dateTaken, int width) {
        show(view, mediaType, filePath, fallbackPath, dateTaken, width, null);
    }

    /**
     * Reuses the ThumbDrawable already on the view, so a recycled cell rebound to the same path
     * keeps its bitmap; otherwise the view's current drawable becomes the placeholder. The
     * listener is assigned before load so a cache hit inside load reaches it.
     */
    public static void show(ImageView view, int mediaType, String filePath, String fallbackPath, long dateTaken, int width, OnBitmapReadyListener listener) {
        //try to reuse drawable
        Drawable defaultValue = view.getDrawable();
        ThumbDrawable drawable = null;

        if (null != defaultValue && defaultValue instanceof ThumbDrawable) {
            drawable = (ThumbDrawable)defaultValue;
        } else {
            drawable = new ThumbDrawable(view, defaultValue);
        }

        // A width of zero or less keeps the previous value.
        if (width > 0) {
            drawable.setWidth(width);
        }
        drawable.listener = listener;
        drawable.load(mediaType, filePath, fallbackPath, dateTaken);

        view.setImageDrawable(drawable);
    }

    public static void cancel(ImageView view) {
        Drawable drawable = view.getDrawable();

        if (null != drawable && drawable instanceof ThumbDrawable) {
            ThumbDrawable thumbDrawable = (ThumbDrawable)drawable;

            thumbDrawable.cancelRequest();
        }
    }

    public static void resume(ImageView image) {
        Drawable drawable = image.getDrawable();

        if (null != drawable && drawable instanceof ThumbDrawable) {
            ThumbDrawable thumbDrawable = (ThumbDrawable)drawable;

            thumbDrawable.resumeRequest();
        }
    }

    /**
     * Does nothing while a request is outstanding or any bitmap is held, recycled or not.
     * Otherwise it shows a cached bitmap at once or enqueues a new decode. cancelRequest clears
     * the ticket so this can act again.
     */
    public void resumeRequest() {
        if (null != ticket) {
            return;
        }

        if (null != bitmap) {
            return;
        }

        Bitmap cached = ThreadHub.getHandler().getCachedBitmap(filePath);
        if (null == cached) {
            ticket = ThreadHub.getHandler().enqueue(filePath, mediaType, fallbackPath, dateTaken);
        } else {
            new SetBitmapTask(cached).run();
        }
    }

    public void cancelRequest() {
        ThreadHub.getHandler().cancel(ticket);

        ticket = null;
    }

    /**
     * showBitmap calls run() directly, so the bitmap is set on the caller's thread;
     * BitmapLoadCallback posts to the main thread before calling it.
     */
    class SetBitmapTask implements Runnable {
        public Bitmap bitmap;

        public SetBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            ThumbDrawable.this.bitmap = bitmap;

            if (null != listener && ThumbDrawable.this.bitmap != null && !ThumbDrawable.this.bitmap.isRecycled()) {
                listener.onBitmapReady();
            }

            // Records when the bitmap arrived; load and drawBitmap reset it to 0 whenever a new
            // decode starts.
            loadedTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }
    /**
     * Holds the path, ticket and drawable weakly so a pending decode does not keep a discarded
     * drawable alive; once any of them is collected the result is dropped.
     */
    private static class BitmapLoadCallback implements GalleryCache.BitmapLoadListener {
        private WeakReference<String> pathRef;
        private WeakReference<GalleryBitmapCache.DecodeRequest> ticketRef;
        private WeakReference<ThumbDrawable> drawableRef;

        public BitmapLoadCallback(String displayItem, GalleryBitmapCache.DecodeRequest path, ThumbDrawable bitmap) {
            this.pathRef = new WeakReference(displayItem);
            this.ticketRef = new WeakReference(path);
            this.drawableRef = new WeakReference(bitmap);
        }

        @Override
        public void onBitmapLoaded(final String path, final Bitmap bmp) {
            ThreadHub.getThread().postToMain(new Runnable() {
                @Override
                public void run() {

                    // A callback created with a null ticket never applies a result, since
                    // ticketRef.get() then always returns null.
                    if (null == pathRef.get() || null == ticketRef.get() || null == drawableRef.get()) {
                        return;
                    }

                    if (StringUtils.isNullOrEmpty(path)) {
                        Logger.d(TAG,"filepath is null or nill");
                        return;
                    }

                    // Both checks are needed: the result must match the path this callback was
                    // registered for and the path the drawable shows now, because the drawable may
                    // have been rebound since.
                    if (!pathRef.get().equals(path) || !path.equals(drawableRef.get().filePath)) {
                        Logger.log(TAG,"not current filepath:[%s]",path);
                        return;
                    }

                    // The ticket is cleared before showing so resumeRequest treats the load as
                    // finished.
                    drawableRef.get().setTicket(null);
                    drawableRef.get().showBitmap(bmp);
                }
            });
        }
    }
}
