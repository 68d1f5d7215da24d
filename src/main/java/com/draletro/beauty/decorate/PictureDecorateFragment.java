/*
 * Shows a just-taken photo for decoration, then saves it or hands it to sharing with the tool
 * fragment's overlay drawn on top. onCreate reads the launch arguments and builds a PhotoSaver
 * whose callback records success before calling onSaveFinished. bindViews loads the captured
 * bitmap off the main thread and sets up the watermark. After one save succeeds, later save
 * requests skip PhotoSaver, and shareInProgress makes onSaveFinished drop results while a share
 * click's save is pending. With a bottom animation, onAnimationStart waits on a lock until
 * onViewCreated has run, progress fades the tool layout in, and loading starts at the end.
 */
package com.draletro.beauty.decorate;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.StoragePermissionChecker;
import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.ReFreshSurfaceEvent;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.share.ShareApi;
import com.lemon.share.ShareType;
import com.draletro.beauty.camera.controller.main.save.PhotoSaver;
import com.draletro.beauty.guidance.ScoreGuideManager;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.share.ShareImageHelper;
import com.draletro.beauty.share.ShareListView;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.lm.fucamera.display.AnimationTransition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AnimationTransition listener, and that listener's start callback can block until
 * this fragment's view exists.
 */
public class PictureDecorateFragment extends DecorateFragment implements AnimationTransition.AnimationListener {


    static final String TAG = "FragmentDecorate.Picture";

    ImageView previewImage;

    /**
     * Set from the clock in onCreate and stays -1 until then.
     */
    long genStartTime = -1;

    /**
     * When true, the tool layout starts fully transparent and DecorateManager.startLoad waits for
     * onAnimationEnd instead of running in bindViews.
     */
    boolean withBottomAnimation;

    ScoreGuideManager statsHelper;

    private PhotoSaver saveManager;
    /**
     * Written by saveCallback, which may run on a different thread from the readers.
     */
    private volatile String savedPicturePath;
    /**
     * Set only by a successful save and never cleared in this class, so one good save turns later
     * saves into a direct success tip.
     */
    private boolean saveSucceeded;
    /**
     * Set by a share click so the save it triggers doesn't show a tip or restore buttons.
     * savePicture clears it again.
     */
    private boolean shareInProgress;

    @Override
    public void onStart() {
        super.onStart();
        showToolFragment();
    }

    /**
     * Runs on every onStart, so the lookup reuses a tool fragment that is already attached instead
     * of adding a second one. The else branch casts whatever occupies the container to
     * PictureToolFragment.
     */
    void showToolFragment() {
        FragmentManager fragMan = getChildFragmentManager();
        if (fragMan.findFragmentById(R.id.fl_fragment_tool) == null) {
            decorateController = new PictureToolFragment();
            Bundle args = new Bundle();
            args.putInt("decorate_type", mediaType);
            args.putFloat("content_ratio", previewScale);
            decorateController.setArguments(args);
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            fragTransaction.add(R.id.fl_fragment_tool, decorateController);
            fragTransaction.commit();
        } else {
            decorateController = (PictureToolFragment) fragMan.findFragmentById(R.id.fl_fragment_tool);
        }
        if (decorateController != null) {
            // setMediaSource(0) is applied on both the add path and the reuse path.
            decorateController.setMediaSource(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fixed to 1, which is one of the two types autoSaveIfNeeded acts on, and later passed to
        // the tool fragment as decorate_type.
        mediaType = 1;
        super.onCreate(savedInstanceState);
        // A recreated instance closes itself and returns early, so saveManager, statsHelper and
        // the launch arguments are never set on that path.
        if (savedInstanceState != null) {
            Logger.i(TAG, "finish when auto create");
            finishPage(false);
            return;
        }
        if (getArguments() != null) {
            recordIntroFrom = getArguments().getInt("record_intro_from", 0);
            // Defaults to 1 when the argument is absent, and is passed on to the tool fragment as
            // content_ratio.
            previewScale = getArguments().getFloat("content_ratio", 1);
            withBottomAnimation = getArguments().getBoolean("with_bottom_animation", false);
        }
        applyRatio();
        genStartTime = System.currentTimeMillis();
        statsHelper = new ScoreGuideManager(getActivity());
        saveManager = new PhotoSaver(saveCallback);
        pendingVolumeSave = true;
    }

    private boolean animationDone = false;
    private Object lock = new Object();

    @Override
    protected ShareChannelListener createShareCallback() {
        return new PictureShareConfig();
    }

    @Override
    protected void autoSaveIfNeeded() {
        // The early return fires when the checker reports write permission. The automatic save
        // below runs only when it reports none, and only for media type 1 or 3.
        if (StoragePermissionChecker.INSTANCE.hasWriteStoragePermission("save_picture")) {
            return;
        }

        if (mediaType == 1 || mediaType == 3) {
            Logger.i(TAG, "automatic save picture");
            // The buttons stay disabled until onSaveFinished re-enables them.
            disableButtons();
            savePictureIfNeeded();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolLayout != null && withBottomAnimation) {
            toolLayout.setAlpha(0);
        }
        // The flag is set under the same lock that onAnimationStart waits on, and notifyAll wakes
        // that waiter.
        synchronized (lock) {
            animationDone = true;
            lock.notifyAll();
        }
    }


    @SuppressLint("CheckResult")
    private void loadPreviewBitmap(final ImageView previewView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        // A cameraRatio of 2 gives a square preview. A ratio of 1 gives a 3:4 preview, so a 1080
        // px wide screen gets 1440 px of height. Any other value keeps the layout's own height.
        if (cameraRatio == 2) {
            params.height = MiscUtil.getScreenWidth();
        } else if (cameraRatio == 1) {
            params.height = MiscUtil.getScreenWidth() * 4 / 3;
        }
        params.topMargin = MiscUtil.getPreviewTopMargin();
        previewView.setLayoutParams(params);

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // This call waits for the capture, hence the io scheduler. The bitmap is delivered
                // on the main thread because setImageBitmap must run there.
                Bitmap srcBmp = DecorateManager.getInstance().getTakePictureBitmapAndWait();
                if (srcBmp != null) {
                    emitter.onNext(srcBmp);
                } else {
                    // With no capture, the error consumer only logs, so the preview stays empty.
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer() {
              @Override
              public void accept(Object bitmap) throws Exception {
                  applyBitmap((Bitmap)bitmap);
              }

              public void applyBitmap(Bitmap bitmap) {
                  previewView.setImageBitmap(bitmap);
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger.w(TAG, "take picture bitmap unavailable");
              }
          });

    }



    @Override
    public void bindViews(View view) {
        previewImage = (ImageView) view.findViewById(R.id.iv_frag_decorate_preview);
        loadPreviewBitmap(previewImage);
        // Key 20080 is read with a "default" fallback. "default" shows the bundled watermark, an
        // empty value or "empty" hides it, and anything else is loaded as a URL on the calling
        // thread. A null load result keeps the current image.
        String url = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20080, "default");
        "true".equals(AppCore.getInstance().getConfigStoreImpl().getString("sys_setting_watermark_click", "true"));

        if (!StringUtils.isEmpty(url) && !url.trim().equals("empty")) {

            if ("default".equals(url)) {
                watermarkView.setVisibility(View.VISIBLE);
            } else {

                Bitmap bitmap1 = BitmapLoader.loadFromUrl(AppContextProvider.getResCache(), url);
                if (bitmap1 != null) {
                    watermarkView.setImageBitmap(bitmap1);
                }

            }

        } else {
            watermarkView.setVisibility(View.GONE);
        }

        // With a bottom animation, loading is started by onAnimationEnd instead.
        if (!withBottomAnimation) {
            DecorateManager.getInstance().startLoad();
        }
    }

    @Override
    protected void onFragmentStop() {
        super.onFragmentStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The first save goes through PhotoSaver, and its result arrives later via saveCallback. Once
     * a save has succeeded, the success tip is shown at once without writing again.
     * shareInProgress is cleared so this result isn't dropped.
     */
    @Override
    protected void savePicture() {
        Logger.i(TAG, "start save picture");
        loadingIndicator.show();
        shareInProgress = false;
        disableButtons();
        reportSaveStats();
        StatsReporter.reportJson("picture_save_picture", addSaveTimeInfo(buildReportJson(1)), ReportChannel.TOUTIAO);
        if (!saveSucceeded) {
            saveManager.saveBitmap(DecorateManager.getInstance().getTakePictureBitmapAndWait(), phoneOrigDegrees, phoneDirection);
        } else {
            onSaveFinished(true, getString(R.string.str_save_success_click_back));
        }
        shareInProgress = false;
    }

    /**
     * Adds genPictureDuration as a string under "save_time". A null object passes through
     * unchanged, and a JSON error is logged and the object is returned without the key.
     */
    private JSONObject addSaveTimeInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                Logger.d(TAG, "addExtraInfos, mGenPictureDuration: " + genPictureDuration);
                jsonObject.put("save_time", String.valueOf(genPictureDuration));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.w(TAG, e.toString());
            }
        }
        return jsonObject;
    }

    @Override
    protected void onShareClick() {
        openSharePage();
    }

    @Override
    protected void sendPicture() {
        JSONObject jsonObject = buildReportJson(1);
        StatsReporter.discardEvent("decorate_send");
        nextButton.setClickable(false);
        sendPictureWithReport(jsonObject);
    }

    @Override
    protected void openSharePage() {
        StatsReporter.reportJson("picture_enter_share_page", buildReportJson(1), ReportChannel.TOUTIAO);
        // The helper is created lazily from the phone direction and degrees. getSharePath repeats
        // the same lazy creation.
        if (shareHelper == null) {
            Bundle args = new Bundle();
            args.putInt("phoneDirection", phoneDirection);
            args.putInt("phoneOrigDegress", phoneOrigDegrees);
            shareHelper = ShareImageHelper.create(args);
        }
        sharePictureFile();
    }

    private String getSharePath() {
        if (shareHelper == null) {
            Bundle args = new Bundle();
            args.putInt("phoneDirection", phoneDirection);
            args.putInt("phoneOrigDegress", phoneOrigDegrees);
            shareHelper = ShareImageHelper.create(args);
        }
        return shareHelper.saveAndGetPath();
    }

    /**
     * Depends on openSharePage having created shareHelper. It composes the overlaid picture on the
     * calling thread, stores it in DecorateManager, and then passes the saved path to the system
     * share as JPEG.
     */
    private void sharePictureFile() {
        DecorateManager.getInstance().setBitmap(composePicture());
        String path = shareHelper.saveAndGetPath();
        ShareImageHelper.startShare(getContext(), path, "image/jpeg");
    }

    @SuppressLint("CheckResult")
    public void savePictureIfNeeded() {
        if (saveSucceeded) {
            return;
        }
        saveManager.saveBitmap(DecorateManager.getInstance().getTakePictureBitmapAndWait(), phoneOrigDegrees, phoneDirection);

    }

    /**
     * On success, buttons come back after a delay, a black tip shows for 2000 ms, and multi-camera
     * sessions count the save. The score guide is then offered unless hasRecommend is set. On
     * failure, buttons come back at once and a red tip shows for 1500 ms.
     */
    protected void onSaveFinished(boolean success, String tipMessage) {
        // Results are dropped when getActivity() is null or a share click started the save.
        if (getActivity() == null || shareInProgress) {
            return;
        }
        if (success) {
            enableButtonsDelayed();
            finishAfterVolumeSave();
            showSaveTip(tipMessage, getResources().getColor(R.color.black), 2000L, true);

            if (comeFromMultiCamera) {
                statsHelper.recordPictureSave();
                if (!hasRecommend) {
                    statsHelper.showScoreGuideIfEligible();
                }
            }
        } else {
            enableButtons();
            showSaveTip(tipMessage, getResources().getColor(R.color.red), 1500L, true);
        }
        // The loading indicator is hidden and the buttons are restored only when saveButton
        // exists.
        if (saveButton != null) {
            loadingIndicator.hide();
            saveButton.setClickable(true);
            saveButton.setSaveState(success);
            nextButton.setClickable(true);
        }
    }

    /**
     * composePicture waits on the captured bitmap and draws the overlay, so it runs on the io
     * scheduler. The result is handed to sendToShare on the main thread.
     */
    void sendPictureWithReport(final JSONObject reportJson) {
        if (getActivity() == null) {
            return;
        }
        ObservableOnSubscribe<Bitmap> emitter = new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                emitter.onNext(composePicture());
            }
        };

        Observable.create(emitter)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer() {
              @Override
              public void accept(Object bitmap) throws Exception {
                  onBitmapReady((Bitmap)bitmap);
              }

              // The next and save buttons are re-enabled once a composed bitmap arrives; if none
              // arrives, only the next button is.
              public void onBitmapReady(Bitmap bitmap) throws Exception {
                  sendToShare(bitmap, reportJson.toString());
                  nextButton.setClickable(true);
                  saveButton.setClickable(true);
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger.w(TAG, "compose picture failed");
                  nextButton.setClickable(true);
              }
          });
    }

    void sendToShare(Bitmap bitmap, String reportJson) {
        DecorateManager.getInstance().setBitmap(bitmap);

        Bundle args = new Bundle();
        args.putInt("send_exit", 1);

        args.putInt("phoneDirection", phoneDirection);
        args.putInt("phoneOrigDegress", phoneOrigDegrees);
        args.putString("report_collection_json", reportJson);
        args.putString("choosed_media_describe_text", getTextContent());
        args.putLong("effect_id", effectId);

        Button paintButton = decorateController.getPaintButton();
        // The report page value depends on whether the tool fragment's paint button is currently
        // selected.
        args.putString("report_share_in_paiting_page", (paintButton != null && paintButton.isSelected()) ? "panting_page" : "picture_page");

        // The share view is inflated from its ViewStub on the first call, and its listener is
        // attached once. Later calls just show the existing view.
        if (shareView == null) {
            shareView = (ShareView) ((ViewStub) rootView.findViewById(R.id.rl_choose_share)).inflate();
            shareView.setShareClickListener(new ShareListView.ShareItemClickListener() {
                @Override
                public void onShareClick(ShareApi shareApi) {
                    shareStateCallback.onShareStart(shareApi.getShareType());
                    // getSharePath may create shareHelper here, and the image is shared only when
                    // a path comes back.
                    String path = getSharePath();
                    if (path != null) {
                        shareApi.shareImage(path, buildThumbnail(), null, "#轻颜相机#");
                    }
                    // Marks the save below as share-driven so onSaveFinished ignores its result.
                    // The original capture is saved only if nothing has been saved yet.
                    shareInProgress = true;
                    if (!saveSucceeded) {
                        saveManager.saveBitmap(DecorateManager.getInstance().getTakePictureBitmapAndWait(), phoneOrigDegrees, phoneDirection);
                    }
                    setShareIconType(shareApi.getShareType());
                }

                // Persists a code for the last share target under "decorate_share_icon_type". Five
                // specific share types map to 1 through 5, and any other type stores 0.
                private void setShareIconType(ShareType shareType) {
                    switch (shareType) {
                        case SHARE_TYPE_TECENTQQ:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 3);
                            break;
                        case SHARE_TYPE_WECHATTIMELINE:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 2);
                            break;
                        case SHARE_TYPE_WECHAT:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 1);
                            break;
                        case SHARE_TYPE_MICROBLOG:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 5);
                            break;
                        case SHARE_TYPE_QZONE:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 4);
                            break;
                        default:
                            AppCore.getInstance().getConfigStoreImpl().setInt("decorate_share_icon_type", 0);
                    }
                }
            });
        }
        shareView.show();
        shareStateCallback.onEnterSharePage();
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    void applyReportParams(HashMap<String, String> params) {
        StatsReporter.discardMap("decorate_save_picture_infoV2", params);
    }

    @Override
    public String getEyeLevelEventName() {
        return "1301_save_pic_decorate_eye_level";
    }

    @Override
    public String getFaceLevelEventName() {
        return "1303_save_pic_decorate_face_level";
    }

    @Override
    protected void onFragmentVisible() {
        Logger.i(TAG, "onFragmentVisible");
        super.onFragmentVisible();
        // The surface refresh event is posted 500 ms after the fragment becomes visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new ReFreshSurfaceEvent());

            }
        }, 500);
    }

    @Override
    protected void onFragmentInvisible(FragmentHost hostKeyDown) {
        Logger.i(TAG, "onFragmentInVisible");
        super.onFragmentInvisible(hostKeyDown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_decorate_picture;
    }

    /**
     * Only reports the take-photo event with the effect name, phone direction and multi-camera
     * flag.
     */
    void applyRatio() {
        DecorateEventReporter.reportTakePhoto(effectName, phoneDirection, comeFromMultiCamera);
    }

    /**
     * Draws the tool fragment's overlay onto a copy of the captured photo. If the controller gives
     * no overlay, a blank overlay of screen width by previewWidth is used. Returns null when there
     * is no captured photo, and waits for the capture, so it blocks its calling thread.
     */
    Bitmap composePicture() {
        Bitmap textBitmap = null;
        if (decorateController != null) {
            textBitmap = decorateController.captureContent();
        }

        if (textBitmap == null) {
            textBitmap = Bitmap.createBitmap(MiscUtil.getScreenWidth(), previewWidth, Bitmap.Config.ARGB_8888);
        }

        Bitmap photoBitmap = null;
        Bitmap takePictureBitmap = DecorateManager.getInstance().getTakePictureBitmapAndWait();
        if (takePictureBitmap != null) {
            // The copy is mutable so the Canvas can draw on it without altering the bitmap held by
            // DecorateManager.
            photoBitmap = takePictureBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (photoBitmap == null) {
            return null;
        }
        // The ratios are compared exactly. A 1080x1440 photo and a 720x960 overlay both give 0.75,
        // so the overlay is fitted to the full photo.
        float picWH = photoBitmap.getWidth() / (float)photoBitmap.getHeight();
        float textWH = textBitmap.getWidth() / (float)textBitmap.getHeight();
        Canvas canvas = new Canvas(photoBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (picWH == textWH) {
            canvas.drawBitmap(BitmapUtil.cropBitmap(textBitmap, true, false, photoBitmap.getWidth(), photoBitmap.getHeight()), 0, 0, null);
        } else {
            //original photo is in another ratio
            Logger.i(TAG, "original bitmap is not fit screen");
            // The photo width is kept and the height follows the overlay ratio. For a 1080x1920
            // photo and a 0.75 overlay, canvasHeight is 1440, drawn from the top-left corner.
            int canvasWidth = photoBitmap.getWidth();
            int canvasHeight = (int) (canvasWidth / textWH);
            canvas.drawBitmap(BitmapUtil.cropBitmap(textBitmap, true, false, canvasWidth, canvasHeight), 0, 0, null);
        }
        return photoBitmap;
    }

    /**
     * Field initializers run before onCreate, so this callback exists when PhotoSaver receives it.
     * A failure leaves saveSucceeded false, so the next request tries again.
     */
    private PhotoSaver.SaveCallback saveCallback = new PhotoSaver.SaveCallback() {
        @Override
        public void onResult(boolean success, String toastMessage, String photoPath) {
            if (success) {
                saveSucceeded = true;
                savedPicturePath = photoPath;
            }
            onSaveFinished(success, toastMessage);
        }
    };

    /**
     * Blocks the calling thread until onViewCreated has set animationDone. An interrupt is printed
     * and the loop keeps waiting.
     */
    @Override
    public void onAnimationStart() {
        System.currentTimeMillis();
        // wait until the view has been created before the transition starts
        synchronized (lock) {
            while (!animationDone) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAnimationProgress(final float progress) {
        // progress is used directly as the alpha, posted through handler so the view is touched on
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toolLayout != null) {
                    toolLayout.setAlpha(progress);
                }
            }
        });
    }

    @Override
    public void onAnimationEnd() {
        // Alpha is forced to 1 so the tools end fully visible whatever progress last arrived.
        // startLoad here pairs with the call bindViews skips under withBottomAnimation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toolLayout != null) {
                    toolLayout.setAlpha(1.0f);
                }
            }
        });
        DecorateManager.getInstance().startLoad();
    }

    @Override
    public void onBlankHook() {

    }
}
