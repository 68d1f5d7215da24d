/*
 * Renders the selected posture as an outline image sized to the camera ratio, plus a small
 * thumbnail at the bottom, driven by events from the widget's data center. onCreate looks up both
 * image views and subscribes to four keys. onMessage ignores events while inactive; otherwise it
 * replaces the descriptor and redraws, shows, hides or switches ratio. All paths share the current
 * descriptor and ratio: layout and image choice are both derived from ratio, and show refuses to
 * act without a descriptor. onDestroy removes this observer.
 */
package com.draletro.beauty.basic.filter.posture.widgets;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.posture.Widget;
import com.draletro.beauty.basic.filter.posture.PostureEvent;
import com.draletro.beauty.posture.ResourceDescriptor;

public class ImageWidget extends Widget implements Observer {

    private static final String TAG = "ImageWidget";
    /**
     * Converted from 5 dp to pixels once, when the class loads.
     */
    private static final int thumbMarginLeft = MiscUtil.dpToPxApp(5);
    private static final int thumbMarginBottom = MiscUtil.dpToPxApp(5);

    private ResourceDescriptor postureInfo;
    private ImageView postView;
    private ImageView thumbView;
    /**
     * Camera ratio flag: 0 for 16:9, 1 for 4:3, anything else 1:1. It selects both the height
     * factor and which image path is loaded.
     */
    private int ratio;
    /**
     * Cached on the first layout; 0 means it has not yet been read from the screen.
     */
    private int screenWidth = 0;
    /**
     * Height-to-width factor applied to screenWidth in updatePostView.
     */
    private float scale;

    public ImageWidget(int ratio) {
        this.ratio = ratio;
    }

    @Override
    public void onChanged(@Nullable Object o) {
        onMessage((PostureEvent) o);
    }

    public void onMessage(@Nullable PostureEvent t) {
        if (!isActive()) {
            return;
        }
        if (t == null) {
            return;
        }

        String event = t.getKey();
        switch (event) {
            case "key_update_show_info":
                //关键点，防止重复渲染
                if (t.getValue().equals(postureInfo)) {
                    Logger.i(TAG, "do not apply same posture");
                    if (postView == null || thumbView == null) {
                        return;
                    }
                    if (postView.getVisibility() == View.GONE) {
                        postView.setVisibility(View.VISIBLE);
                    }
                    if (thumbView.getVisibility() == View.GONE) {
                        thumbView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                postureInfo = (ResourceDescriptor) t.getValue();
                updatePostView();
                updateThumbImage();
                break;
            case "key_show_posture_image":
                show();
                break;
            case "key_hide_posture_image":
                // A true value also drops the descriptor. A later show then does nothing, and the
                // next update with the same descriptor renders again instead of being skipped.
                if ((Boolean) t.getValue())
                    postureInfo = null;
                hide();
                break;
            case "key_change_camera_ratio":
                updateRatio((Integer) t.getValue());
                break;
            default:
        }
    }

    private void show() {
        if (postView == null || thumbView == null || postureInfo == null) {
            Logger.i(TAG, "want to show posture but view or info is null");
            return;
        }
        if (postView.getVisibility() == View.GONE) {
            Logger.i(TAG, "mPostView has visible");
            postView.setVisibility(View.VISIBLE);
        }
        if (thumbView.getVisibility() == View.GONE) {
            Logger.i(TAG, "mThumbView has visible");
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    private void hide() {
        if (postView == null || thumbView == null) {
            Logger.i(TAG, "want to hide posture but view or info is null");
            return;
        }
        if (postView.getVisibility() == View.VISIBLE) {
            Logger.i(TAG, "mPostView has gone");
            postView.setVisibility(View.GONE);
        }
        if (thumbView.getVisibility() == View.VISIBLE) {
            Logger.i(TAG, "mThumbView has gone");
            thumbView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getContentView() != null) {
            postView = (ImageView) getContentView().findViewById(R.id.iv_icon);
            thumbView = (ImageView) getContentView().findViewById(R.id.iv_thumb);
        }
        if (getDataCenter() != null) {
            getDataCenter().observe("key_update_show_info", this, true);
            getDataCenter().observe("key_change_camera_ratio", this, true);
            getDataCenter().observe("key_hide_posture_image", this, true);
            getDataCenter().observe("key_show_posture_image", this, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDataCenter() != null) {
            getDataCenter().removeObserver(this, null);
        }
    }


    /**
     * 相机比例变化时需要重新布置背景和位置
     *
     * @param ratio 相机比例标志 (0: 16:9 1: 4:3 其他: 1:1)
     */
    private void updateRatio(Integer ratio) {
        if (ratio == null) {
            return;
        }
        int newVal = ratio;
        Logger.i(TAG, String.format("updateRatio:new ratio %s ,old ratio %s", newVal, this.ratio));
        if (newVal == this.ratio) {
            return;
        }
        // The new flag is stored even without a descriptor or while hidden, so the next render
        // uses it; redrawing waits until the outline view is visible.
        this.ratio = newVal;
        if (postureInfo == null || postView == null) {
            return;
        }
        if (postView.getVisibility() == View.GONE) {
            return;
        }
        updatePostView();
        updateThumbImage();
    }

    private void updatePostView() {
        if (postView.getVisibility() == View.GONE) {
            postView.setVisibility(View.VISIBLE);
        }
        updateScale();
        // Screen width is read once and reused, since every layout call needs it.
        if (screenWidth <= 0) {
            screenWidth = MiscUtil.getScreenWidth();
        }
        Logger.i(TAG, "screenWidth:" + screenWidth + "screenHeight:");
        // For example, a 1080-pixel width gives heights of 1920 at ratio 0, 1440 at ratio 1 and
        // 1080 otherwise.
        int screenHeight = (int) (screenWidth * scale);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        postView.setLayoutParams(lp);
    }

    private void updateScale() {
        if (ratio == 0) {
            scale = 16f / 9f;
        } else if (ratio == 1) {
            scale = 4f / 3f;
        } else {
            scale = 1;
        }
        Logger.i(TAG, "mScale:" + scale);
    }

    private void updateThumbImage() {
        if (postView == null) {
            return;
        }
        String displayURl;
        // Ratio 0 loads the 9:16 path and ratio 1 the 3:4 path, matching the portrait heights set
        // in updatePostView; other ratios reuse the thumbnail URL as the full image.
        if (ratio == 0) {
            displayURl = postureInfo.getPosturePathWith916();
        } else if (ratio == 1) {
            displayURl = postureInfo.getPosturePathWith34();
        } else {
            displayURl = postureInfo.getThumbnailUrl();
        }
        Logger.i(TAG, "display url:" + displayURl);
        // Glide loads asynchronously with the application context, so the request is not tied to
        // any screen's lifecycle.
        Glide
                .with(AppCore.getInstance().getContext())
                .load(displayURl)
                .into(postView);
        updateThumbView();
    }

    private void updateThumbView() {
        if (thumbView == null || postureInfo == null) {
            return;
        }
        if (thumbView.getVisibility() == View.GONE){
            thumbView.setVisibility(View.VISIBLE);
        }
        int thumbMargin;
        // A valid descriptor puts the thumbnail at the left edge; otherwise it is pushed right.
        // For example, width 1080 with a 200-pixel thumb and a 15-pixel margin gives a left margin
        // of 865.
        if (postureInfo.isValid()) {
            thumbMargin = thumbMarginLeft;
        } else {
            thumbMargin = screenWidth - thumbView.getWidth() - thumbMarginLeft;
        }
        // The existing layout params are edited in place, so the size and other attributes set in
        // the layout file are kept.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        layoutParams.leftMargin = thumbMargin;
        layoutParams.bottomMargin = thumbMarginBottom;
        thumbView.setLayoutParams(layoutParams);
        Logger.i(TAG, "thumb url:" + postureInfo.getThumbPath());
        Glide
                .with(AppCore.getInstance().getContext())
                .load(postureInfo.getThumbPath())
                .into(thumbView);

    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_posture_image;
    }
}
