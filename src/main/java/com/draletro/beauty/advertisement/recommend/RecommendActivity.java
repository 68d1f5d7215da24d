/*
 * Shows a full-screen recommend page whose background is a looping video or a still image read
 * from a local file, with a play button, a close button and, for video, a sound toggle laid over
 * it. onCreate reads a RecommendData from the intent extra "recommend_data" and builds the
 * background view. For video, it hands the file to a VideoPlayer that prepares it on its own
 * thread; once the player reports prepared, PreparedListener attaches the renderer's surface,
 * starts playback, applies the mute state and fades the controls in. Images and the button icon
 * are decoded off the UI thread by ImageLoadTask. Play, close, back and media errors all end in
 * finish(); play, close and back first report a stats event carrying the action's deeplink.
 */
package com.draletro.beauty.advertisement.recommend;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.FeatureSwitch;
import com.lemon.faceu.common.event.FinishDecorateFragmentEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.lm.camerabase.b.GLTextureView;
import com.draletro.beauty.uimodule.fragment.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the player's ErrorListener, so a missing file or a failed source or prepare step
 * closes the page.
 */
public class RecommendActivity extends BaseActivity implements VideoPlayer.ErrorListener{

    private static final String TAG = "RecommendActivity";

    /**
     * Only created for video backgrounds; it stays null for images and is nulled again in
     * onDestroy, so every player call here checks it first.
     */
    private VideoPlayer player = null;
    private RecommendData recommendData;

    //controller
    private RelativeLayout container;
    private ImageView playButton;
    private ImageView closeButton;
    private ImageView soundButton;

    //video background
    private GLTextureView textureView;
    private VideoRenderer renderer;

    //image background
    private ImageView imageView;

    /**
     * Decodes the full-screen background image; only used for image backgrounds.
     */
    private ImageLoadTask imageLoadTask = null;
    private ImageLoadTask playButtonLoadTask = null;
    private ObjectAnimator fadeAnimator = null;

    /**
     * Tracks whether video sound is on; updateVolume maps it to volume 1 or 0.
     */
    private boolean soundEnabled;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (FeatureSwitch.isEnabled()) {
            StatusBarHelper.updateOnFocus(this, hasFocus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend);

        // Without this extra there is nothing to show, so the page closes and returns before any
        // view is touched.
        recommendData = getIntent().getParcelableExtra("recommend_data");
        if (recommendData == null) {
            Logger.w(TAG, "onCreate: mRecommendData == null, finish");
            finish();
            return;
        }

        if (!RecommendHelper.isBackgroundFileExist(recommendData)) {
            Logger.w(TAG, "onCreate: !RecommendHelper.isBackgroundFileExist(mRecommendData)");
            finish();
        }

        container = findViewById(R.id.container);
        playButton = findViewById(R.id.iv_btn_play);
        closeButton = findViewById(R.id.iv_btn_close);
        soundButton = findViewById(R.id.iv_btn_sound);

        playButton.setOnClickListener(playClickListener);
        closeButton.setOnClickListener(closeClickListener);
        soundButton.setOnClickListener(soundClickListener);

        String backgroundPath = RecommendHelper.getBackgroundFilePath(recommendData);

        // Video path: the controls stay hidden at alpha 0 until the video is prepared, and the
        // texture view goes in at index 0 so it sits beneath the buttons.
        if (recommendData.getType() == RecommendData.TYPE_VIDEO) {

            // For SOUND_MODE_NONE or any other value neither branch runs: soundEnabled keeps its
            // default false, so the video plays muted, and the sound button keeps whatever
            // visibility the layout gives it.
            if (recommendData.getSoundMode() == RecommendData.SOUND_MODE_DISABLE) {
                soundEnabled = false;
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            } else if (recommendData.getSoundMode() == RecommendData.SOUND_MODE_ENABLE) {
                soundEnabled = true;
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            }

            player = new VideoPlayer();
            player.setErrorListener(this);

            textureView = new GLTextureView(this);
            container.addView(textureView, 0, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            renderer = new VideoRenderer(textureView);
            textureView.setRenderMode(0);
            textureView.setRender(renderer);

            // These three calls are queued to the player thread in this order, so the source is
            // set before the listener message triggers prepare.
            player.setDataSource(backgroundPath);
            player.setLooping(true);
            player.setOnPreparedListener(new PreparedListener(this));
            setContainerVisible(false);

        } else {
            // Image path: the image view also goes in at index 0, and CENTER_CROP fills the screen
            // while keeping the aspect ratio.
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageLoadTask = new ImageLoadTask(imageView);
            imageLoadTask.execute(new String[]{backgroundPath});
        }

        // Without a play button the layout code below is skipped, including the status bar setup
        // at the end of this method.
        if (!RecommendHelper.hasPlayButton(recommendData)) {
            return;
        }

        RecommendData.RecommendAction action = recommendData.getAction();

        //set play button icon
        String buttonIconFilePath = RecommendHelper.getPlayButtonFilePath(action);
        playButtonLoadTask = new ImageLoadTask(playButton);
        playButtonLoadTask.execute(new String[]{buttonIconFilePath});

        //set button layout params
        int screenWidth = MiscUtil.getScreenWidth();
        int screenHeight = MiscUtil.getScreenHeight();

        // Action sizes are halved with integer division and read as dp, so a width of 301 gives
        // 150 dp.
        int btnWidth = MiscUtil.dpToPxApp(action.getWidth() / 2);
        int btnHeight = MiscUtil.dpToPxApp(action.getHeight() / 2);
        // Margins are fractions of the space left beside the button: on a 1080 px wide screen with
        // a 300 px button, relativeX 0.5 gives (int)(0.5 * 780) = 390; relativeY scales the bottom
        // margin the same way over the screen height.
        int marginLeft = (int)(action.getRelativeX() * (screenWidth - btnWidth));
        int marginBottom = (int)(action.getRelativeY() * (screenHeight - btnHeight));

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        buttonParams.width = btnWidth;
        buttonParams.height = btnHeight;
        buttonParams.leftMargin = marginLeft;
        buttonParams.bottomMargin = marginBottom;
        playButton.setLayoutParams(buttonParams);
        if (FeatureSwitch.isEnabled()) {
            StatusBarHelper.setup(this);
        }
    }

    /**
     * Reports the click with the deeplink, posts FinishDecorateFragmentEvent and closes the page.
     * The deeplink is only put into the report here. A missing action just logs before closing.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecommendData.RecommendAction playBtn = recommendData.getAction();
            if (playBtn != null) {
                String deeplink = playBtn.getDeeplink();
                Map<String, String> map = new HashMap<>();
                map.put("deeplink_path", deeplink);
                StatsReporter.reportEvent("click_option_edit_rec_page", map,
                        new ReportChannel[]{ReportChannel.TOUTIAO});
                EventBus.getInstance().post(new FinishDecorateFragmentEvent());
            } else {
                Logger.w(TAG, "onClick: playBtn == null, please check your global config data");
            }

            finish();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelAndFinish();
        }
    };

    /**
     * Flips the stored state first, so updateVolume and the icon both follow the new value.
     */
    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            soundEnabled = !soundEnabled;
            updateVolume();
            if (soundEnabled) {
                soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            } else {
                soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            }
        }
    };

    /**
     * Shared by the close button and the back key: it reports a cancel event when an action
     * exists, then closes either way.
     */
    private void cancelAndFinish() {
        RecommendData.RecommendAction playBtn = recommendData.getAction();
        if (playBtn != null) {
            String deeplink = playBtn.getDeeplink();
            Map<String, String> map = new HashMap<>();
            map.put("deeplink_path", deeplink);
            StatsReporter.reportEvent("click_cancel_edit_rec_page", map,
                    new ReportChannel[]{ReportChannel.TOUTIAO});
        }
        finish();
    }

    /**
     * Back is consumed here, so it goes through the cancel report rather than the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void updateVolume() {
        if (soundEnabled) {
            unmute();
        } else {
            mute();
        }
    }

    /**
     * Hiding sets alpha to 0 at once. Showing fades from 0 to 1 over 500 ms, using one animator
     * built on first use and restarted on later calls.
     */
    private void setContainerVisible(final boolean visible) {
        if (visible) {
            if (fadeAnimator == null) {
                fadeAnimator = ObjectAnimator.ofFloat(container, "alpha", 0.0f, 1.0f)
                        .setDuration(500);
            }
            fadeAnimator.start();
        } else {
            container.setAlpha(0.0f);
        }
    }

    /**
     * Resume and pause are forwarded to the player as queued messages; VideoPlayer ignores them
     * until prepare has succeeded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Release runs later on the player thread. Nulling the field turns later mute, unmute,
     * onResume and onPause calls into no-ops. A still-running background task is cancelled without
     * interruption, so its onPostExecute is not delivered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }

        if (imageLoadTask != null && imageLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            imageLoadTask.cancel(false);
        }
    }

    /**
     * Every close path, including errors, goes through here, so each one uses the fade-out
     * animation with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_activity_fadeout);
    }

    /**
     * Invoked by VideoPlayer from its handler thread when the file is missing or setting the
     * source or preparing fails.
     */
    @Override
    public void onError() {
        Logger.w(TAG, "onMediaError: ");
        finish();
    }

    /**
     * VideoPlayer applies volumes 0 and 1 to both channels, and only once it is prepared.
     */
    public void mute() {
        if (player != null) {
            player.setVolume(0.0f);
        }
    }

    public void unmute() {
        if (player != null) {
            player.setVolume(1.0f);
        }
    }

    /**
     * Holds the activity weakly, so the listener kept by the player does not keep a destroyed page
     * alive; if the activity has been collected, the callback does nothing.
     */
    private static class PreparedListener implements MediaPlayer.OnPreparedListener {
        private WeakReference<RecommendActivity> activityRef = null;

        PreparedListener(RecommendActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            final RecommendActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The video is drawn into the renderer's SurfaceTexture, so the surface is attached
            // before start, and the video size is passed to the renderer.
            mediaPlayer.setSurface(new Surface(activity.renderer.getSurfaceTexture()));

            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            Logger.d(TAG, "video width:" + videoWidth + "height:" + videoHeight);
            activity.renderer.setVideoSize(videoWidth, videoHeight);
            mediaPlayer.start();
            // Reapplies the current mute state now that the player is prepared, since volume
            // messages are ignored before that.
            activity.updateVolume();

            // The fade-in is posted to the container so it runs on the UI thread.
            activity.container.post(new Runnable() {
                @Override
                public void run() {
                    activity.setContainerVisible(true);
                }
            });
        }
    }

    /**
     * Decodes a file path into a bitmap in the background and sets it on a weakly held ImageView;
     * used for both the background and the play button icon.
     */
    private static class ImageLoadTask extends AsyncTask {

        private WeakReference<ImageView>imageViewRef = null;

        ImageLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives the String[] itself as its varargs array, so the cast back to
            // String[] holds.
            return decodeBitmap((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }

        /**
         * Returns null when the view is gone, the path is empty or the file is missing; showBitmap
         * then sets null and leaves the view empty.
         */
        protected Bitmap decodeBitmap(String... strings) {

            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return null;
            }

            String filePath = strings[0];
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }

            int requireWidth = MiscUtil.getScreenWidth();
            int requireHeight = MiscUtil.getScreenHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only reads the image size into options and returns no bitmap.
            options.inJustDecodeBounds = true;
            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int inSampleSize = 1;

            // Picks the largest power-of-two sample size that still leaves both decoded dimensions
            // at least the screen's. A 4320x7680 image on a 1080x1920 screen halves to 2160x3840;
            // the loop goes from 1 to 2 to 4 and stops at 540 < 1080, so the image decodes at
            // 1080x1920.
            if (imageWidth > requireWidth || imageHeight > requireHeight) {
                int halfWidth = imageWidth / 2;
                int halfHeight = imageHeight / 2;

                while ((halfWidth / inSampleSize) >= requireWidth &&
                        (halfHeight / inSampleSize) >= requireHeight) {
                    inSampleSize *= 2;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            imageBitmap = BitmapFactory.decodeFile(filePath, options);

            return imageBitmap;
        }

        /**
         * Runs on the UI thread after decoding and does nothing if the view has been collected.
         */
        protected void showBitmap(Bitmap bitmap) {
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return;
            }

            imageView.setImageBitmap(bitmap);
        }
    }
}
