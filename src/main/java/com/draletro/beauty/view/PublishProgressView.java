/*
 * Shows the progress of a feed post as an overlay with an avatar, a progress ring, a cover and a
 * shadow. While the view is attached, it listens on the EventBus for FeedPublishEvent and moves
 * each event to the main thread. There it switches on the type code to show the overlay, show a
 * thumbnail, or move the FeedProgressView through its stages or to finish. When the progress view
 * reports that it has finished, the overlay is hidden, the result and cover bitmap go to the
 * PublishCallback, and the avatar returns to its default icon.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.FeedPublishEvent;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.uimodule.view.CircleImageView;
import com.draletro.beauty.uimodule.view.sns.FeedProgressView;

/**
 * 文件名 PublishProgressView
 */
public class PublishProgressView extends RelativeLayout {
    Context mContext;
    CircleImageView avatarView;
    FeedProgressView progressView;
    ImageView coverView;
    ImageView shadowView;
    Handler handler;
    Bitmap coverBitmap;
    PublishCallback callback;
    FeedProgressView.ProgressFinishListener progressLsn;

    public PublishProgressView(Context context) {
        this(context, null);
    }

    public PublishProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_sns_publish_view, this);
        mContext = context;
        avatarView = (CircleImageView) findViewById(R.id.iv_feed_publish);
        progressView = (FeedProgressView) findViewById(R.id.view_feed_progress);
        shadowView = (ImageView) findViewById(R.id.iv_bg_shadow);
        coverView = (ImageView) findViewById(R.id.iv_publish_cover);
        // Tints the cover's background drawable to the 30%-black color when the background is
        // present.
        GradientDrawable shape = (GradientDrawable) coverView.getBackground();
        if (shape != null) {
            shape.setColor(ContextCompat.getColor(mContext, R.color.black_thirty_percent));
            coverView.setBackground(shape);
        }
        // Posts through the main looper, so visibility changes run on the UI thread even when they
        // are requested elsewhere.
        handler = new Handler(Looper.getMainLooper());
        progressLsn = new FeedProgressView.ProgressFinishListener() {
            @Override
            public void onFinish(boolean reTake, int statusCode) {
                setUpPublishing(false);
                if (null != callback) {
                    callback.onPublished(reTake, statusCode, coverBitmap);
                }
                avatarView.setImageResource(R.drawable.ic_feed_publish);
            }
        };
        // Set here and again in onAttachedToWindow, because onDetachedFromWindow clears it; a view
        // that is reattached gets its finish listener back.
        progressView.setProgressLsn(progressLsn);
    }

    // Registered in onAttachedToWindow and removed in onDetachedFromWindow.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        progressView.setProgressLsn(progressLsn);
        EventBus.getInstance().addListener("FeedPublishEvent", eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().removeListener("FeedPublishEvent", eventListener);
        progressView.clearProgressListener();
        super.onDetachedFromWindow();
    }

    public interface PublishCallback {
        void onPublished(boolean reTake, int statusCode, Bitmap coverBitmap);
    }

    EventListener eventListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            // Events may arrive on any thread, so handling is always posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FeedPublishEvent publishEvent = (FeedPublishEvent) eventData;
                    switch (publishEvent.type) {
                        // Types 1 and 2 start stage one, with false or true as its flag. Type 16
                        // shows the thumbnail. Types 32 and 64 start the later stages. Type 128
                        // finishes with true and status 0. Type 256 finishes with false and passes
                        // the event's progress field as the status code.
                        case 1:
                            setUpPublishing(true);
                            progressView.startStageOne(false);
                            break;
                        case 2:
                            setUpPublishing(true);
                            progressView.startStageOne(true);
                            break;
                        case 16:
                            setUpPublishing(true);
                            Bitmap curSource = publishEvent.thumbnail;
                            // The thumbnail is scaled down to at most 40dp. If the result is null,
                            // the avatar keeps its current image.
                            curSource = BitmapUtil.scaleDownToMax(curSource, MiscUtil.dpToPxApp(40));
                            coverBitmap = curSource;
                            if (null != coverBitmap) {
                                avatarView.setImageBitmap(coverBitmap);
                            }
                            break;
                        case 32:
                            progressView.startStageTwo();
                            break;
                        case 64:
                            progressView.startStageThree();
                            break;
                        case 128:
                            progressView.startFinish(true, 0);
                            break;
                        case 256:
                            progressView.startFinish(false, publishEvent.progress);
                            break;
                    }
                }
            });
            return false;
        }
    };

    void setUpPublishing(boolean publishing) {
        final boolean tmp = publishing;
        // Because of the post, the change is applied after the current main-thread message, even
        // when this is called on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                avatarView.setVisibility(tmp ? View.VISIBLE : View.GONE);
                progressView.setVisibility(tmp ? View.VISIBLE : View.GONE);
                coverView.setVisibility(tmp ? View.VISIBLE : View.GONE);
                shadowView.setVisibility(tmp ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * May be left unset; the finish listener checks for null before calling it.
     */
    public void setPublishCallback(PublishCallback lsn) {
        callback = lsn;
    }

}
