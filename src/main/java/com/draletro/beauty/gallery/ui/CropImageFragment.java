/*
 * Lets the user crop one image to the cut-out rectangle of hollowOutView and saves the crop as a
 * JPEG. initView reads the arguments, then decodes, rotates and size-caps the source on an IO
 * thread. On the main thread it hands the cut-out rectangle and the bitmap to the crop view.
 * saveCroppedImage maps the view's bitmap matrix into cut-out coordinates, renders the crop,
 * writes it under the save folder on an IO thread, and for request type 1 returns the file path to
 * the calling activity. requestUploadToken, uploadAvatar and onUploadResult wrap callback-based
 * network scenes as RxJava streams and post results to the main thread.
 */
package com.draletro.beauty.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.EditSexInfoScene;
import com.lemon.faceu.common.http.GetQiniuTokenScene;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.util.ExifUtils;
import com.draletro.beauty.gallery.bitmap.GalleryBitmapUtil;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.widget.CustomToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.concurrent.Callable;

public class CropImageFragment extends BaseFragment {
    static final String TAG = "CropImageFragment";

    /**
     * Holds the decoded, rotated and size-capped source. It stays null until the background load
     * delivers a non-null bitmap, and saveCroppedImage does nothing while it is null.
     */
    Bitmap sourceBitmap;

    /**
     * Longest-side cap passed to scaleDownToMax after loading. It is static, so changing it
     * affects every instance of this fragment.
     */
    public static int maxBitmapSize = 2048;

    HollowOutView hollowOutView;
    CropOperateImageView cropImageView;
    LinearLayout processingCover;

    /**
     * Set in onFragmentDestroyed and read by the save subscriber, so a write that finishes after
     * destruction does not touch the host activity.
     */
    boolean destroyed = false;

    /**
     * Bound to the main looper so onUploadResult can update views and finish the activity
     * whichever thread delivers the result.
     */
    android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * With 0, the default, the processing cover is shown when saving. With 1, a finished save
     * returns the file path to the calling activity with RESULT_OK.
     */
    int queryBizType = 0;
    //用于裁剪图片类型，头像或者照片
    int clipType;
    //裁剪保存的文件夹路径
    String cropSaveFolder = StoragePaths.DEFAULT_IMAGE_DIR;

    /**
     * Compared in onUploadResult; while it is null, every upload result is ignored.
     */
    String pendingRequestKey = null;

    @Override
    protected int getLayoutId() {
        return GalleryResources.Layout.media_crop_image;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        cropImageView = (CropOperateImageView) view.findViewById(GalleryResources.Id.civ_crop_image_view);
        hollowOutView = (HollowOutView) view.findViewById(GalleryResources.Id.hov_hollow_out);

        // Each key falls back to the field's current value when absent, except the image path,
        // which is null when missing.
        Bundle bundle = getArguments();
        final String cropImagePath = bundle.getString("crop_image_path");
        queryBizType = bundle.getInt("query_biz_type", queryBizType);
        cropSaveFolder = bundle.getString("crop_save_folder", cropSaveFolder);
        clipType = bundle.getInt("clipType", 0);
        // The same clipType also picks the scaling call used when saving a crop wider than 1024
        // pixels.
        hollowOutView.setBitmapClipType(clipType);
        cropImageView.setBitmapClipType(clipType);

        processingCover = (LinearLayout) view.findViewById(GalleryResources.Id.rl_processing_cover);

        TextView textView = (TextView) view.findViewById(GalleryResources.Id.tv_save_crop_result);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDoubleClick is static, so a tap within 500 ms of an earlier accepted tap in
                // any instance is dropped.
                if (CropImageFragment.isDoubleClick()) {
                    return;
                }
                saveCroppedImage();
            }
        });

        ImageView imageView = (ImageView) view.findViewById(GalleryResources.Id.iv_go_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Decoding, rotation and capping run on an IO thread; only the view updates in the
        // subscriber run on the main thread.
        Observable.just(cropImagePath)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String imagePath) {
                        // Rotation is read from the file because the decoded bitmap carries no
                        // EXIF. 90, 180 and 270 turn the bitmap; any other value leaves it as
                        // decoded.
                        int rotation = ExifUtils.getRotation(imagePath);
                        // The decode size is derived from the screen width and height together
                        // with the file at imagePath.
                        PointF sizePx = GalleryBitmapUtil.computeScaledSize(
                                MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), imagePath);
                        ImageOptions.SizeOptions sizeOptions = new ImageOptions.SizeOptions();
                        sizeOptions.height = (int) sizePx.y;
                        sizeOptions.width = (int) sizePx.x;
                        Bitmap bitmap = BitmapLoader.loadFromFile(imagePath, sizeOptions);
                        if (90 == rotation || 180 == rotation || 270 == rotation) {
                            bitmap = GalleryBitmapUtil.rotateBitmap(bitmap, rotation);
                        }

                        // Rotation happens before the cap, so the 2048 limit applies to the bitmap
                        // in its final orientation.
                        bitmap = BitmapUtil.scaleDownToMax(bitmap, maxBitmapSize);
                        return bitmap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            sourceBitmap = bitmap;
                            // The cut-out rectangle is passed before the bitmap, so it is already
                            // set when setBitmap runs.
                            cropImageView.setHollowRect(hollowOutView.getHollowRect());
                            cropImageView.setBitmap(sourceBitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        // Any error from loading, rotating or scaling ends here; sourceBitmap
                        // stays null and saving stays a no-op.
                        CustomToast.makeText(getContext(), "设置头像失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onFragmentDestroyed() {
        destroyed = true;
        super.onFragmentDestroyed();
    }

    void saveCroppedImage() {
        if (null == sourceBitmap) {
            return;
        }

        // The matrix is copied so the view's own matrix is left unchanged. Post-translating by the
        // cut-out's top-left moves that corner to the origin: with the cut-out at left 40, top
        // 200, a bitmap pixel shown at view point (40, 200) lands at (0, 0) in cropped.
        Matrix matrix = new Matrix(cropImageView.getBitmapScaleMatrix());
        RectF rect = hollowOutView.getHollowRect();
        matrix.postTranslate(-rect.left, -rect.top);
        // Width and height are truncated to ints, so a 600.7-pixel-wide cut-out yields a 600-pixel
        // bitmap; anything drawn outside it is clipped by the canvas.
        Bitmap cropped = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(cropped);
        cvs.drawBitmap(sourceBitmap, matrix, null);

        // Only type 0 shows the cover before the background write starts.
        if (queryBizType == 0) {
            processingCover.setVisibility(View.VISIBLE);
        }

        Observable.just(cropped)
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) {
                        // The millisecond timestamp gives each save its own name, unless two saves
                        // land in the same millisecond.
                        String p = IOUtil.joinPath(cropSaveFolder, "crop_image_" + System.currentTimeMillis() + ".jpg");
                        // Nothing else makes the folder, the default crop folder included.
                        new File(cropSaveFolder).mkdirs();
                        // Only the width is tested. A crop wider than 1024 pixels is first scaled
                        // within 1024 bounds, with scaleToSize for clipType 1 and scaleToFit
                        // otherwise. Both branches then compress to the same byte target, since
                        // 307200 equals 1024 * 300. An 800 by 3000 crop skips scaling and is only
                        // compressed.
                        if (bitmap.getWidth() > 1024) {
                           //需要压缩
                            IOUtil.writeBytesToFile(
                                    BitmapUtil.compressToTargetSize(
                                            clipType == 1
                                                    ? BitmapUtil.scaleToSize(bitmap, 1024.0, 1024.0)
                                                    : BitmapUtil.scaleToFit(bitmap, 1024.0, 1024.0),
                                            Bitmap.CompressFormat.JPEG, 307200),
                                    new File(p));
                        } else {
                            IOUtil.writeBytesToFile(
                                    BitmapUtil.compressToTargetSize(bitmap, Bitmap.CompressFormat.JPEG, 1024 * 300), new File(p));
                        }
                        return p;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        // A save that completes after the fragment is destroyed is dropped here,
                        // before any activity call.
                        if (destroyed) {
                            return;
                        }

                        // Only type 1 reports back; for other types the file is written and
                        // nothing further happens here.
                        if (queryBizType == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("file_path", path);
                            Activity activity = getHostActivity();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Result of the token request, filled in by requestUploadToken's success callback.
     */
    public static class UploadInfo {
        public String accessToken;
        public String uploadKey;
        public String userId;
        public String sessionKey;
    }

    Observable<UploadInfo> requestUploadToken(final String path) {
        // defer starts a new token request for each subscriber rather than when this method is
        // called. The callback may arrive on another thread, so the subject is serialized; success
        // emits one UploadInfo and failure emits an error.
        return Observable.defer(new Callable<Observable<UploadInfo>>() {
            @Override
            public Observable<UploadInfo> call() {
                final Subject<UploadInfo> subject = PublishSubject.<UploadInfo>create().toSerialized();
                new GetQiniuTokenScene(new GetQiniuTokenScene.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, String token, String msg, String key) {
                        if (isSuccess) {
                            UploadInfo info = new UploadInfo();
                            info.userId = path;
                            info.accessToken = token;
                            info.uploadKey = key;
                            info.sessionKey = msg;
                            subject.onNext(info);
                        } else {
                            subject.onError(new RuntimeException("failed to get token"));
                        }
                    }
                }).start();
                return subject;
            }
        });
    }

    Observable<Boolean> uploadAvatar(final UploadInfo info) {
        // As in requestUploadToken, the scene starts only on subscription. Results go through the
        // serialized wrapper, while subscribers attach to the underlying publisher and so receive
        // the same values.
        return Observable.defer(new Callable<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                final PublishSubject<Boolean> publisher = PublishSubject.create();
                final Subject<Boolean> subject = publisher.toSerialized();
                new EditSexInfoScene(info.accessToken, new EditSexInfoScene.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        subject.onNext(isSuccess);
                    }
                }).start();

                return publisher
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                // Runs for every result the scene delivers and stores the upload
                                // key as the login's avatar key.
                                AppCore.getInstance().getLoginInfo().setAvatarKey(info.uploadKey);
                            }
                        });
            }
        });
    }

    void onUploadResult(final boolean isSuccess, String userId) {
        // Results for any key other than pendingRequestKey are discarded, so an earlier request
        // cannot close the screen.
        if (!userId.equals(pendingRequestKey)) {
            return;
        }

        // The UI work is posted to the main looper because nothing here fixes the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                processingCover.setVisibility(View.GONE);
                if (!isSuccess) {
                    showToast(GalleryResources.Strings.str_uploaded_avatar_failed);
                } else {
                    // The host may be gone by the time the post runs, so finishing is skipped when
                    // it is null.
                    if (null != getHostActivity()) {
                        Activity activity = getHostActivity();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Static timestamp of the last accepted click, shared by all instances.
     */
    private static long lastClickTime;

    /**
     * 防重复点击
     */
    public static   boolean isDoubleClick() {
        boolean isfilter = false;
        long time = System.currentTimeMillis();
        long timeDur = time - lastClickTime;
        // A click counts as a repeat only when 0 < gap < 500 ms. A repeat does not move
        // lastClickTime, so taps every 300 ms after one accepted tap are dropped until 500 ms have
        // passed since it. A gap of 0, or a clock that went backward, counts as a new click.
        if (0 < timeDur && timeDur < 500) {
            isfilter = true;
        } else {
            lastClickTime = time;
        }
        return isfilter;
    }
}
