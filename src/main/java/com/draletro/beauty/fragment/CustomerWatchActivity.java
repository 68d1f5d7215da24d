/*
 * Shows a single image full screen, taken from a local file path, a network key, or both, read
 * from the launching intent. loadImage tries the local file first, then the shared bitmap cache
 * keyed by the network path, and only then starts an asynchronous load. The result of that load is
 * shown on the main thread and stored in the cache. Tapping the image or swiping down closes the
 * screen.
 */
package com.draletro.beauty.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.BitmapUtils;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.GestureRelativeLayout;

public class CustomerWatchActivity extends FuActivity {
    /**
     * These are the intent extra keys. When both are empty, the screen asks to go back right away.
     */
    public static final String KEY_BITMAP_LOCAL_PATH ="bitmap_local_path";
    public static final String KEY_BITMAP_NET_PATH="bitmap_net_path";

    public static final String TAG = "CustomerWatchActivity";
    private GestureRelativeLayout gestureLayout;
    private ImageView watchImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_customer_watch_imag;
    }

    @Override
    protected void setupContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        // Hides the status bar while the image is viewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String localPath = getIntent().getStringExtra(KEY_BITMAP_LOCAL_PATH);
        String netPath = getIntent().getStringExtra(KEY_BITMAP_NET_PATH);
        gestureLayout=(GestureRelativeLayout) findViewById(R.id.rl_watch_container);
        gestureLayout.setOnGestureEventListener(gestureListener);

        // onBackPressed does not stop this method from running, so the setup lines below still
        // execute after it.
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(netPath)) {
            onBackPressed();
        }
        watchImage= (ImageView) findViewById(R.id.iv_customer_watch_img);

        if (TextUtils.isEmpty(localPath)&&TextUtils.isEmpty(netPath)) {
            onBackPressed();
        }
        loadImage(localPath,netPath);
        watchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Tries sources from cheapest to most expensive: the local file first, then the in-memory
     * cache keyed by netPath, and finally the image loader. The first non-null bitmap is shown
     * straight away.
     */
    private void loadImage(String localPath, final String netPath) {
        Bitmap watchBitmap= BitmapUtils.loadBitmap(localPath);
        if (watchBitmap == null) {
            watchBitmap = AppCore.getInstance().getBitmapCache().get(netPath);
        }
        if (watchBitmap == null) {
            // Without a network key there is nothing left to try, so the error drawable is shown
            // and no load starts.
            if (TextUtils.isEmpty(netPath)) {
                Drawable errorImg = AppCore.getInstance().getContext().getResources().getDrawable(R.drawable.im_customer_error_img_msg);
                watchImage.setImageDrawable(errorImg);
                return;
            }
            // The tag records which key this view is waiting for. The callback compares its key
            // against the tag, so a result for any other key is ignored.
            watchImage.setTag(netPath);

            ImageLoader.getInstance().loadImageFromSource(
                    netPath, AppContextProvider.getCommonCache(),
                    new ImageLoadCallback.LoadListener() {
                        @Override
                        public void onImageLoaded(final String key, final Bitmap bitmap) {
                            // View changes are posted to the main looper, so this code works
                            // whichever thread delivers the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.equals(key, (String) watchImage.getTag())) {
                                        if (bitmap != null) {
                                            watchImage.setImageBitmap(bitmap);
                                        } else {
                                            Drawable errorImg = AppCore.getInstance().getContext().getResources().getDrawable(R.drawable.im_customer_error_img_msg);
                                            watchImage.setImageDrawable(errorImg);
                                        }
                                    }
                                }
                            });
                            // The cache write happens on the callback's thread, without waiting
                            // for the posted update, and uses the bitmap exactly as received.
                            AppCore.getInstance().getBitmapCache().put(key, bitmap);
                        }
                    });
        } else {
            watchImage.setImageBitmap(watchBitmap);
        }
    }

    /**
     * Only a downward swipe does anything. Left and right swipes are ignored, and taps are handled
     * by the image's own click listener.
     */
    GestureRelativeLayout.OnGestureListener gestureListener = new GestureRelativeLayout.OnGestureListener() {
        @Override
        public void onSwipeLeft() {

        }

        @Override
        public void onSwipeRight() {

        }

        @Override
        public void onSwipeDown() {
            onBackPressed();
        }

        @Override
        public void onClick() {
        }
    };
}
