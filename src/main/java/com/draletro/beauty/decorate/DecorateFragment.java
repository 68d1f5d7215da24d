/*
 * Drives the bottom bar and the shared flow of the decorate pages. onCreate registers a bus
 * listener that closes the page and reads the launch arguments. onContentViewCreated binds the
 * bar's views and wires close, save, next and share to finish and to the subclass's abstract
 * steps. Both save paths here call composeDecoration first, which puts the tool fragment's drawing
 * into the DecorateManager singleton that buildThumbnail also reads. The DecorateCallback methods
 * lock the buttons or hide the bar, and onDestroy removes the listener and releases
 * DecorateManager.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.FinishDecorateFragmentEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.params.ParamsManager;
import com.draletro.beauty.share.ShareImageHelper;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.uimodule.fragment.BaseFragment;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Base of the decorate pages. It hosts the tool fragment (decorateController) that lays text,
 * stickers and paint over the content, and the bottom bar with close, save, send and share. The
 * subclass saves, shares and reports for its kind of media (mediaType).
 */
public abstract class DecorateFragment extends BaseFragment implements BaseDecorateFragment.DecorateCallback {

    /**
     * Pixel width of share thumbnails; their height follows the picture's aspect ratio.
     */
    static final int THUMB_WIDTH = 150;
    /**
     * Delay before enableButtonsDelayed unlocks the bar again.
     */
    static final long BUTTON_ENABLE_DELAY_MS = 500;

    Handler handler = new Handler(Looper.getMainLooper());
    BaseDecorateFragment decorateController;
    int mediaType;
    /**
     * Stays 1 unless a subclass sets it before onContentViewCreated, where previewWidth is derived
     * from it.
     */
    float previewScale = 1;
    int recordIntroFrom;
    /** the volume keys save, as the shutter does on the camera page; the page closes once that save succeeds */
    boolean pendingVolumeSave;
    boolean volumeSaveStarted;
    int cameraRatio;
    int phoneDirection;
    int phoneOrigDegrees;
    long genPictureDuration;
    long effectId;
    String effectName;
    boolean comeFromMultiCamera;
    boolean hasRecommend;
    /** height of the content layer: the screen width over previewScale */
    int previewWidth;

    View rootView;
    View toolLayout;
    ImageView watermarkView;
    SaveLoadingView loadingIndicator;
    SaveButton saveButton;
    Button nextButton;
    Button shareButton;
    Button closeButton;
    ShareImageHelper shareHelper;
    ShareView shareView;
    ShareChannelListener shareStateCallback;

    protected abstract ShareChannelListener createShareCallback();

    /** save without a tap; no caller of it is known, so the page never runs it */
    protected abstract void autoSaveIfNeeded();

    public abstract void bindViews(View view);

    protected abstract void savePicture();

    protected abstract void onShareClick();

    protected abstract void sendPicture();

    protected abstract void openSharePage();

    abstract void applyReportParams(HashMap<String, String> params);

    public abstract String getEyeLevelEventName();

    public abstract String getFaceLevelEventName();

    /** following a recommendation shown after the save leaves the edit page */
    EventListener finishListener = new EventListener() {
        @Override
        public boolean onEvent(EventData data) {
            finish();
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the listener lives exactly as long as the
        // fragment.
        EventBus.getInstance().addListener(FinishDecorateFragmentEvent.ID, finishListener);
        shareStateCallback = createShareCallback();
        Bundle args = getArguments();
        // Without arguments, every field keeps its default of 0, false or null. These keys must
        // match the ones the launching code writes.
        if (args != null) {
            phoneDirection = args.getInt("phoneDirection");
            phoneOrigDegrees = args.getInt("phoneOrigDegress");
            cameraRatio = args.getInt("camera_ratio");
            effectName = args.getString("face_mode_name");
            effectId = args.getLong("effect_id");
            comeFromMultiCamera = args.getBoolean("come_from_multi_camera");
            genPictureDuration = args.getLong("gen_picture_duration");
        }
    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        toolLayout = view.findViewById(R.id.rl_frag_decorate_bottom);
        watermarkView = (ImageView) view.findViewById(R.id.iv_frag_decorate_watermark);
        loadingIndicator = (SaveLoadingView) view.findViewById(R.id.av_frag_decorate_loading);
        saveButton = (SaveButton) view.findViewById(R.id.btn_frag_decorate_save);
        nextButton = (Button) view.findViewById(R.id.btn_frag_decorate_next);
        shareButton = (Button) view.findViewById(R.id.btn_frag_decorate_share);
        closeButton = (Button) view.findViewById(R.id.btn_frag_decorate_close);
        // Example: a 1080-pixel screen with previewScale 1 gives 1080; with 1.5 it gives 720,
        // truncated to int.
        previewWidth = (int) (MiscUtil.getScreenWidth() / previewScale);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: composeDecoration fills DecorateManager before the subclass's
                // savePicture runs.
                composeDecoration();
                savePicture();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicture();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        // Runs last, so the subclass's bindViews finds the bar's views bound and their click
        // listeners set.
        bindViews(view);
    }

    /**
     * Hands the decoration drawn on the tool fragment to DecorateManager, which the saver lays over
     * the picture; null when nothing was drawn.
     */
    void composeDecoration() {
        DecorateManager.getInstance().setBitmap(decorateController == null ? null : decorateController.captureContent());
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (decorateController != null) {
            decorateController.onFragmentVisible();
        }
    }

    /** hook for the page's empty states; the picture page has nothing to add */
    public void onBlankHook() {
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().removeListener(FinishDecorateFragmentEvent.ID, finishListener);
        // The listener is already removed here, so no finish event reaches the page once
        // DecorateManager is released.
        DecorateManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        onFragmentStop();
    }

    protected void onFragmentStop() {
    }

    @Override
    protected boolean handleBackPressed() {
        // Back first closes an open share sheet and is consumed. Otherwise the tool fragment
        // decides, and the result is false when there is no tool fragment or it does not handle
        // back.
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.hide();
            return true;
        }
        return decorateController != null && decorateController.handleKeyDown(KeyEvent.KEYCODE_BACK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Acts only while a volume save is armed and no child fragment is on top. Other keys, or
        // these keys at other times, go to the base class.
        if (pendingVolumeSave && !hasChildFragment()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Marks this save as volume-started so finishAfterVolumeSave closes the page
            // afterwards; returning true reports the key as handled.
            volumeSaveStarted = true;
            composeDecoration();
            savePicture();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    void finishAfterVolumeSave() {
        // Clears the flag before finishing, so a second call does nothing.
        if (volumeSaveStarted) {
            volumeSaveStarted = false;
            finish();
        }
    }

    void finishPage(boolean inPost) {
        finish(inPost);
    }

    void disableButtons() {
        setButtonsClickable(false);
    }

    void enableButtons() {
        setButtonsClickable(true);
    }

    void enableButtonsDelayed() {
        // Posted on the main looper and never removed, so it fires 500 ms later even if the
        // buttons were disabled again in between.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableButtons();
            }
        }, BUTTON_ENABLE_DELAY_MS);
    }

    private void setButtonsClickable(boolean clickable) {
        // The four bar buttons are bound together in onContentViewCreated, so a non-null
        // saveButton stands for all of them.
        if (saveButton != null) {
            saveButton.setClickable(clickable);
            nextButton.setClickable(clickable);
            shareButton.setClickable(clickable);
            closeButton.setClickable(clickable);
        }
        // The tool fragment's tools are locked and unlocked together with the bar.
        if (decorateController != null) {
            decorateController.setToolsClickable(clickable);
        }
    }

    void showSaveTip(String tip, int color, long durationMs, boolean show) {
        // Skipped when show is false or the fragment is detached; the duration is cast to int for
        // showTips.
        if (show && getActivity() != null) {
            showTips(tip, color, (int) durationMs, 0);
        }
    }

    JSONObject buildReportJson(int mode) {
        return ParamsManager.toReportJson(mode);
    }

    /**
     * Sends the decorate stats, then hands the effect params built from effectName, phoneDirection
     * and comeFromMultiCamera to the subclass's applyReportParams.
     */
    void reportSaveStats() {
        DecorateEventReporter.reportNoEffectsDecorate(mediaType, effectName);
        DecorateEventReporter.reportBeautyRatio(effectName, getEyeLevelEventName(), getFaceLevelEventName());
        DecorateEventReporter.reportGridUsage(mediaType);
        applyReportParams(DecorateEventReporter.buildEffectParams(effectName, phoneDirection, comeFromMultiCamera));
    }

    String getTextContent() {
        // Returns an empty string, not null, when there is no tool fragment.
        return decorateController == null ? "" : decorateController.getTextContent();
    }

    /** small copy of the picture being shared, for the share target's preview */
    Bitmap buildThumbnail() {
        // Uses the bitmap last set on DecorateManager, as composeDecoration does; without one it
        // waits for the taken picture.
        Bitmap source = DecorateManager.getInstance().getBitmap();
        if (source == null) {
            source = DecorateManager.getInstance().getTakePictureBitmapAndWait();
        }
        // Integer math: a 1080x1920 source gives 150 * 1920 / 1080 = 266. A very wide source that
        // rounds to 0 gets 1, because createScaledBitmap needs a positive height.
        int height = Math.max(1, THUMB_WIDTH * source.getHeight() / source.getWidth());
        return Bitmap.createScaledBitmap(source, THUMB_WIDTH, height, true);
    }

    @Override
    public void onEditLockChanged(boolean isEdit) {
        if (saveButton != null) {
            // Unlike setButtonsClickable, this leaves the close button and the tools untouched, so
            // the page can still be closed while editing is locked.
            saveButton.setClickable(isEdit);
            nextButton.setClickable(isEdit);
            shareButton.setClickable(isEdit);
        }
    }

    @Override
    public void onPaintLockChanged(boolean isLocked) {
        if (toolLayout != null) {
            // The paint lock and the editing state both hide the bar with INVISIBLE, which keeps
            // its space in the layout; whichever call comes last decides.
            toolLayout.setVisibility(isLocked ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onEditingChanged(boolean show) {
        if (toolLayout != null) {
            toolLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onInteractionDone() {
    }

    @Override
    public void onActionStart() {
        // Starting any tool action closes an open share sheet, as back does.
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.hide();
        }
    }

    @Override
    public void onFragmentStarted() {
    }
}
