/*
 * Shows one still image from a file path on a GL surface, with effects applied through a
 * SurfaceRenderer, and saves the rendered result as a JPEG. setupRenderer creates the image
 * loader, whose decoded frame the renderer pulls through statusProvider. updateLayout sizes and
 * centres the GL view from the image size, rotation and container height, and reruns when the root
 * height changes. Saving captures on the main thread, scales to the preview size, then writes in a
 * background AsyncTask.
 */
package com.draletro.beauty.albumimport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.ImageUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.preview.SurfaceRenderer;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.decorate.DecorateUtil;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.lm.camerabase.utils.DetectFlagsHelper;

import java.io.File;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class GalleryPictureFragment extends GalleryFragment {

    private static final String TAG = "GalleryPictureFragment";
    /**
     * These start at screen size; updateLayout overwrites both with the fitted view size, which
     * onBitmapReady later uses to scale the capture.
     */
    public int previewWidth = MiscUtil.getScreenWidth();
    public int previewHeight = MiscUtil.getScreenHeight();
    public static final int INVALID_VALUE = -1;

    private String savedPath;
    /**
     * Set on the main thread by the capture callback and read by SaveImageTask on its background
     * thread.
     */
    private Bitmap sourceBitmap;

    private GalleryPictureImageLoader imageLoader;
    private Disposable saveDisposable;
    private boolean needsRefresh;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View rootView;
    /**
     * INVALID_VALUE until initView, then the screen height, then the root view height once layout
     * reports a non-zero value.
     */
    private int containerHeight = INVALID_VALUE;

    public GalleryPictureFragment() {
        cameraMiddleware.setEffectHandler(surfaceRenderer);
        cameraMiddleware.setStatusListener(effectStatusListener);
    }

    private SurfaceRenderer.FrameSource statusProvider = new SurfaceRenderer.FrameSource() {
        @Override
        public SurfaceRenderer.FrameSource.Frame getFrame() {
            // No frame until setupRenderer creates the loader, and none when decoding fails.
            if(null != imageLoader) {
                return imageLoader.decode();
            }

            return null;
        }
    };

    /**
     * Builds one flag string from each enabled status that has detect flags, each followed by a
     * bar, then always appends face_240_detect; flags a and b give a|b|face_240_detect, and no
     * flags give face_240_detect alone.
     */
    private EffectStatusListener effectStatusListener = new EffectStatusListener() {
        @Override
        public void onEffectStatusChanged(List<EffectStatus> list) {
            StringBuilder builder = new StringBuilder();
            for(EffectStatus status: list) {
                if(!status.isDisable() && !StringUtils.isNullOrEmpty(status.getDetectFlags())) {
                    builder.append(status.getDetectFlags());
                    builder.append("|");
                }

                // An enabled status with a non-zero effect id is also applied by type; id 0 is
                // skipped.
                if(!status.isDisable() && status.getEffectID() != 0) {
                    applyEffectByType(status.getType(), status.getEffectID());
                }
            }
            surfaceRenderer.setDetectResult(DetectFlagsHelper.parseFlags(builder.toString() + "face_240_detect"));
        }
    };

    /**
     * Relies on cameraMiddleware and statusProvider being set first, which holds because
     * statusProvider is declared above and superclass fields are initialised before these.
     */
    private SurfaceRenderer surfaceRenderer = new SurfaceRenderer(FuApplication.getContext(), cameraMiddleware, statusProvider);

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        this.rootView = rootView;
        // Gives updateLayout a usable height before the first layout pass reports the real root
        // height.
        this.containerHeight = MiscUtil.getScreenHeightCompat(AppCore.getInstance().getContext());

        setupRenderer();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            /*
             * 界面布局发生变化时，调用的回调函数
             */
            @Override
            public void onGlobalLayout() {
                int rvHeight = rootView.getHeight();
                // Zero heights from an unmeasured view are ignored and unchanged heights skip the
                // relayout, so resizing the GL view does not retrigger it.
                if (rvHeight != 0 && containerHeight != rvHeight) {
                    containerHeight = rvHeight;
                    updateLayout();
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the layout listener added in initView so it stops reacting after detach.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onFinish() {
        surfaceRenderer.onDestroy();
        super.onFinish();
    }

    @Override
    public void onDestroyView() {
        surfaceRenderer.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupRenderer() {
        // The loader must exist before updateLayout, which reads its rotation and size.
        imageLoader = new GalleryPictureImageLoader(filePath);
        surfaceRenderer.bindSurfaceView(glDecorateView);
        glDecorateView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        updateLayout();
    }

    @Override
    protected void startSaving() {
        Action emptyAction = new Action() {
            @Override
            public void run() throws Exception {
            }
        };

        Consumer<Throwable> onError =  new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onErrorOccurred(throwable);
            }

            public void onErrorOccurred(Throwable e) {
                onSaveFailed();
            }
        };

        // Capture success scales the bitmap to the current preview size and starts the background
        // save; capture failure reports a failed save.
        Consumer<Bitmap> onSuccess = new Consumer<Bitmap>() {
            @Override
            public void accept(@NonNull Bitmap bitmap) throws Exception {
                onBitmapReady(bitmap);
            }

            public void onBitmapReady(@NonNull Bitmap bitmap) throws Exception {
                sourceBitmap = BitmapUtil.scaleToSize(bitmap, previewWidth, previewHeight);
                new SaveImageTask().execute();
            }
        };

        // Both subscription and observation run on the main thread; the disposable is kept so
        // releaseResources can cancel a pending capture.
        saveDisposable = surfaceRenderer.captureBitmap()
                .doFinally(emptyAction)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    private void updateLayout() {
        long rotation = imageLoader.getRotation();
        // A 90 or 270 degree rotation swaps width and height so the fit uses the displayed
        // orientation.
        if(rotation == 90 || rotation == 270) {
            previewWidth = imageLoader.getImageHeight();
            previewHeight = imageLoader.getImageWidth();
        } else {
            previewWidth = imageLoader.getImageWidth();
            previewHeight = imageLoader.getImageHeight();
        }

        // Example with a 1080 px wide screen and 1800 px view height, ratio 0.6: a 4000x3000 image
        // is wider, so it becomes 1080x810 with top margin 495; a 1000x3000 image fits height
        // instead, becoming 600x1800 with left margin 240.
        if (isWidthLimited(previewWidth, previewHeight)) {
            float scaleRat = ((float) MiscUtil.getScreenWidth()) / previewWidth;
            previewWidth = MiscUtil.getScreenWidth();
            previewHeight = (int) (previewHeight * scaleRat);
        } else {
            float scaleRat = ((float) getViewHeight()) / previewHeight;
            previewHeight = getViewHeight();
            previewWidth = (int) (previewWidth * scaleRat);
        }

        int topMargin = (getViewHeight() - previewHeight) / 2;
        int leftMargin = (MiscUtil.getScreenWidth() - previewWidth) / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;


        glDecorateView.setLayoutParams(params);
    }

    /**
     * True when the image is proportionally wider than the area of screen width by view height, so
     * width is the limiting side.
     */
    private boolean isWidthLimited(int imageWidth, int imageHeight) {
        float screenRat = ((float) MiscUtil.getScreenWidth()) / getViewHeight();
        float cameraRat = ((float) imageWidth) / imageHeight;
        return screenRat < cameraRat;
    }

    /**
     * Usable height is the container height minus the gallery bar dimension.
     */
    private int getViewHeight() {
        return containerHeight - (int) AppCore.getInstance().getContext().getResources().getDimension(R.dimen.gallery_bar_height);
    }

    @Override
    public void releaseResources() {
        // Only a pending capture is cancelled; a SaveImageTask already started keeps running.
        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    protected void onExit(FragmentHost host) {
        super.onExit(host);
        needsRefresh = true;
    }

    /**
     * 保存照片
     **/
    public class SaveImageTask extends AsyncTask<Void, Integer, String> {

        private Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Without an attached activity the task returns null and the save is reported as
                // failed.
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                final Bitmap filterBitmap = DecorateUtil.getDecorateBitmap();
                if (filterBitmap == null) {
                    resultBitmap = sourceBitmap;
                } else {
                    // When a decoration bitmap is cached it is laid over the captured image.
                    resultBitmap = ImageUtil.overlay(sourceBitmap, filterBitmap, 0);
                }

                String name = IOUtil.createBeautyFileName();
                String path = IOUtil.getSavePath(false);

                // The file is a JPEG named by IOUtil.createBeautyFileName under the directory from
                // IOUtil.getSavePath(false), which is created before writing.
                savedPath = path + "/" + name + ".jpg";
                StringUtils.mkdirs(path);
                boolean isSucceed = BitmapUtil.saveBitmapAs(resultBitmap, new File(savedPath), Bitmap.CompressFormat.JPEG);
                IOUtil.scanFileToMediaStore(activity.getApplicationContext(), savedPath);

                // Any exception in the steps above also yields null, so each failure path reaches
                // onSaveFailed.
                return isSucceed ? savedPath : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String savedPath) {
            onSaveFinished(savedPath);
        }

        protected void onSaveFinished(String savedPath) {
            // doInBackground returns the path only when the file was written.
            if (savedPath != null) {
                onSaveSucceeded();
            } else {
                onSaveFailed();
            }
        }
    }
}
