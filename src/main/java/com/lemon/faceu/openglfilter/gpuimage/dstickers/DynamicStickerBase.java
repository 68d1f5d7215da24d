/*
 * Plays a sticker as a sequence of bitmap frames that are uploaded, one at a time, into a single
 * GL texture. The constructor picks shaders from the config, falling back to the subclass
 * defaults, and looks for a merged frame-resource pair in the sticker directory; bindLocations
 * opens that reader. Before each draw, onPrepareDraw checks the detector against triggerType and
 * switches between inactive and active. It then derives a frame index and loads that frame from
 * the merged reader or from a numbered PNG. startTimeMillis, mLoadedIndex and textureId carry
 * state between frames, and -1 marks each as unset.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lemon.faceu.openglfilter.common.BitmapUtils;
import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterE;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileIndexReader;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;
import java.nio.FloatBuffer;

public class DynamicStickerBase extends GPUImageFilterE {
    /**
     * state holds one of these two values; only STATE_ACTIVE lets onPrepareDraw load frames.
     */
    static final int STATE_ACTIVE = 1;
    static final String TAG = "DynamicStickerBase";
    static final int STATE_INACTIVE = 0;
    protected SizeUtils.Size outputSize;
    Bitmap mCurrentBitmap;
    /**
     * Index of the frame now held in textureId, or -1 for none; a match lets onPrepareDraw skip
     * reloading.
     */
    int mLoadedIndex;
    MResFileIndexReader mergeIndexReader;
    StickerConfig stickerConfig;
    String stickerPath;
    int index;
    protected int textureId;
    /**
     * Wall-clock start of the current playback, or -1 so the next active frame restarts the clock.
     */
    long startTimeMillis;
    int state;
    boolean paused;
    private boolean hidden;
    /**
     * Starts at -1; isVisible and canDraw are true when not hidden or when hideMode is 0.
     */
    private int hideMode;

    public DynamicStickerBase(StickerConfig stickerConfig, String stickerPath, String defaultVertexShader, String defaultFragmentShader) {
        // An empty shader in the config falls back to the default passed in by the subclass.
        super(StringUtils.isEmpty(stickerConfig.vertexShader) ? defaultVertexShader : stickerConfig.vertexShader, StringUtils.isEmpty
                (stickerConfig.fragmentShader) ? defaultFragmentShader : stickerConfig.fragmentShader);

        this.outputSize = new SizeUtils.Size(0, 0);
        this.mergeIndexReader = null;
        mLoadedIndex = -1;
        this.startTimeMillis = -1;
        this.state = STATE_INACTIVE;
        this.paused = false;
        this.hidden = false;
        this.hideMode = -1;

        this.stickerPath = stickerPath;
        this.stickerConfig = stickerConfig;
        this.filterTag = this.stickerConfig.name;
        final String basePath = this.stickerPath.substring("file://".length());
        // With no merge pair found, mergeIndexReader stays null and frames load from individual
        // PNG files.
        Pair<String, String> mergeFile = MResFileReaderBase.tryGetMergeFile(basePath);
        if (mergeFile != null) {
            this.mergeIndexReader = new MResFileIndexReader(basePath + "/" + mergeFile.first, basePath + "/" + mergeFile.second);
        }
    }

    @Override
    public void initProgram() {
        // A hidden sticker whose hideMode is not 0 never compiles its program.
        if (isVisible()) {
            super.initProgram();
        }
    }

    @Override
    public void bindLocations() {
        super.bindLocations();
        if (this.mergeIndexReader != null) {
            try {
                // If init fails, the reader is dropped so that frame loading falls back to
                // per-frame PNG files.
                this.mergeIndexReader.init();
            } catch (IOException e) {
                Logger.e(TAG, "init merge res reader failed", e);
                this.mergeIndexReader = null;
            }
        }
        // The texture is created lazily by onPrepareDraw once a frame loads.
        this.textureId = -1;
        if (!StringUtils.isEmpty(this.stickerConfig.imagePath) && this.stickerPath.startsWith("file://")) {
            this.stickerPath.substring("file://".length());
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // The next active frame then restarts the clock at frame 0 and forces a reload.
        this.startTimeMillis = -1;
        this.mLoadedIndex = -1;
    }

    @Override
    public void onPrepareDraw() {
        super.onPrepareDraw();
        int triggered;
        // With no face, the clock resets, but state and the texture are left as they are.
        if (this.detector.faceCount <= 0 && needsFaceData()) {
            this.startTimeMillis = -1;
            return;
        }
        //check trigger.
        if (17 == this.stickerConfig.triggerType && this.detector.hasPeriodicMotion()
                || this.stickerConfig.triggerType == 0 && this.detector.hasFlag20()
                || 2 == this.stickerConfig.triggerType
                || 3 == this.stickerConfig.triggerType && detector
                .hasFlag4()
                || this.stickerConfig.triggerType == 10 && detector
                .hasHandGood()
                || this.stickerConfig.triggerType == 14 && detector
                .hasHandCongratulate()
                || this.stickerConfig.triggerType == 13 && detector
                .hasHandHoldUp()
                || this.stickerConfig.triggerType == 15 && detector
                .hasHandFingerHeart()
                || this.stickerConfig.triggerType == 11 && detector
                .hasHandPalm()
                || this.stickerConfig.triggerType == 12 && detector
                .hasHandLove()
                || 5 == this.stickerConfig.triggerType
                && detector.hasPeriodicMotion()) {
            triggered = 1;
        } else {
            triggered = 0;
        }

        // With alwaysShow set, a missing trigger keeps the previous state, so an active sticker
        // stays active until a non-looping run ends.
        if (triggered == 0 && !this.stickerConfig.alwaysShow) {
            this.state = STATE_INACTIVE;
            this.startTimeMillis = -1;
        } else if (triggered != 0) {
            this.state = STATE_ACTIVE;
        }

        // Any non-active state frees the texture, so reactivation reloads from scratch.
        if (this.state != STATE_ACTIVE) {
            OpenGlUtils.deleteTexture(this.textureId);
            this.textureId = -1;
            mLoadedIndex = -1;
            return;
        }

        if (this.startTimeMillis == -1) {
            this.startTimeMillis = System.currentTimeMillis();
        }

        // While paused the index stays frozen, but the clock keeps running, so on resume the time
        // mode jumps ahead by the paused time.
        if (!this.paused) {
            if (this.textureFormat == 1001) {
                // frameDuration must be non-zero, because integer division by zero throws; for
                // example, 250 ms elapsed with frameDuration 40 gives index 6.
                this.index = (int) ((System.currentTimeMillis() - this.startTimeMillis) / this.stickerConfig.frameDuration);
            } else {
                this.index = this.orientation / this.stickerConfig.frameDuration;
            }
        }
        // Past the last frame, a non-looping sticker frees its texture and goes inactive; the
        // reset clock lets a later trigger replay it from frame 0.
        if (this.index >= this.stickerConfig.frameCount) {
            if (!this.stickerConfig.loop) {
                this.startTimeMillis = -1;
                OpenGlUtils.deleteTexture(this.textureId);
                this.textureId = -1;
                mLoadedIndex = -1;
                this.state = STATE_INACTIVE;
                return;
            }
            // Time mode restarts the clock at frame 0; the other mode wraps, so frameCount 10 and
            // index 23 give index 3.
            if (this.textureFormat == 1001) {
                this.index = 0;
                this.startTimeMillis = System.currentTimeMillis();
            } else {
                this.index %= this.stickerConfig.frameCount;
            }
        }

        // A wall clock set backwards makes the elapsed time, and so the index, negative.
        if (this.index < 0) {
            //System.currentTimeMillis() - mStartTimes < 0
            this.index = 0;
            Logger.e(TAG, "currentTimeMills: %d, mStartTimes: %d", System.currentTimeMillis(), this.startTimeMillis);
        }

        // The wanted frame is already in the texture.
        if (mLoadedIndex == this.index) {
            return;
        }

        if (this.index == 0 && this.stickerConfig.restartOnStart) {
        }

        Bitmap frame = null;

        // Load new frame bitmap.
        if (mergeIndexReader != null) {
            // mCurrentBitmap is passed so the reader can reuse the previous frame's bitmap.
            frame = mergeIndexReader.loadBitmapAtIndex(this.index, mCurrentBitmap);
        }

        if (frame == null) {
            // Fallback file name; for example, name "star" and index 7 give "star_007.png".
            String filename = String.format(this.stickerConfig.name + "_%03d.png", this.index);
            if (this.stickerPath.startsWith("file://")) {
                frame = BitmapUtils.loadBitmap(this.stickerPath.substring("file://".length()) + "/" + filename);
            }
        }

        if (frame != null) {
            // A size change deletes the texture so that loadTexture allocates one at the new size;
            // outputSize records the frame size.
            if (frame.getWidth() != this.outputSize.width || frame.getHeight() != this.outputSize.height) {
                if (this.textureId != -1 && !FilterCompat.noFaceuAssist) {
                    this.showBitmapReuseWarning();
                }

                // delete old texture
                OpenGlUtils.deleteTexture(this.textureId);
                this.textureId = -1;

                this.outputSize.width = frame.getWidth();
                this.outputSize.height = frame.getHeight();
            }
        }

        if (frame != null) {
            // The old id is passed so loadTexture can reuse the existing texture.
            this.textureId = OpenGlUtils.loadTexture(frame, this.textureId, false);
            mLoadedIndex = this.index;
        } else {
            // With no frame, the texture is dropped and mLoadedIndex is reset, so the next call
            // tries to load again.
            OpenGlUtils.deleteTexture(this.textureId);
            this.textureId = -1;
            mLoadedIndex = -1;
        }

        // The bitmap is kept so that the next load can hand it to the merge reader.
        mCurrentBitmap = frame;
    }

    @Override
    public int getDrawMode() {
        return this.stickerConfig.type;
    }


    @Override
    public void onDestroy() {
        // Frees the texture and clears the hide state before the superclass tears down.
        OpenGlUtils.deleteTexture(this.textureId);
        this.textureId = -1;
        mLoadedIndex = -1;
        this.hideMode = -1;
        this.hidden = false;
        super.onDestroy();
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHideMode(int mode) {
        this.hideMode = mode;
    }

    public int getHideMode() {
        return this.hideMode;
    }

    protected boolean isVisible() {
        return !this.hidden || this.hideMode == 0;
    }

    protected boolean canDraw() {
        return !this.hidden || this.hideMode == 0;
    }

    /**
     * Calls the superclass onDraw directly, which skips any onDraw override in a subclass.
     */
    public void drawTexture(int texture, FloatBuffer vertices, FloatBuffer textureBuffer) {
        super.onDraw(texture, vertices, textureBuffer);
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    @Override
    public void resume() {
        this.paused = false;
    }

    /**
     * Subclasses return false to animate without a detected face.
     */
    protected boolean needsFaceData() {
        return true;
    }

    public void onPrepareDraw2() {
    }

    public void onFinishDraw() {
    }

}
