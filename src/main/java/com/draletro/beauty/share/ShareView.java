/*
 * Hosts a dismissible share panel over the screen and blocks touches while its slide animations
 * run. The intercepting flag starts true and is cleared only when the show animation ends; hide
 * sets it again. So during either animation every touch is taken by this view, and taps can
 * neither dismiss the panel nor pick an item. Once the panel is shown, a tap outside it or on the
 * cancel button calls hide, which slides the panel out and only then makes the whole view GONE.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gorgeous.liteinternational.lite.R;

import java.util.List;

/**
 * 分享面板。
 * 使用步骤：
 * 1. 调用{@link #setShareItemList(List)} 设置要显示的分享平台
 * 2. 调用{@link #setShareClickListener(ShareListView.ShareItemClickListener)}  设置分享平台点击回调
 * 3. 当需要显示的时候，调用{@link #show()}，需要关闭时，调用{@link #hide()}。
 *
 * 此外分享面板有独立的show/hide动画，使用 {@link R.anim#share_anim_in} 、{@link R.anim#share_anim_out}
 * 动画文件。
 */
public class ShareView extends FrameLayout {

    private ShareListView shareList;
    private FrameLayout shareContainer;
    private ImageView cancelButton;

    /**
     * True while the panel is animating in or out or is hidden; read by onInterceptTouchEvent and
     * by the dismiss click handler.
     */
    private boolean intercepting;

    private Animation showAnimation;
    private Animation hideAnimation;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made while intercepting are swallowed here, so repeated taps during the
            // slide-in or slide-out do not restart the hide animation.
            if (!intercepting) {
                hide();
            }
        }
    };

    public ShareView(Context context) {
        super(context);
        init();
    }

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        initViews();
        initAnimations();

        setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // The empty listener makes the panel itself clickable, so taps on its background are
        // consumed there and never reach the outer dismiss listener.
        shareContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Touches are blocked from construction until the first show animation finishes.
        setInterceptTouchEvent(true);
    }

    private void initAnimations() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.share_anim_out);
        hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.share_anim_in);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the slide-in unlocks touches for the share list and the cancel
                // button.
                setInterceptTouchEvent(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility drops only after the slide-out, so the panel stays drawn while it
                // animates. A show() that cut the slide-out short has started the show animation,
                // and the panel stays.
                if (shareContainer.getAnimation() != showAnimation) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.intercepting = intercept;
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_share, this);
        shareList = root.findViewById(R.id.share_list);
        shareContainer = root.findViewById(R.id.fl_share);
        cancelButton = root.findViewById(R.id.cancel);
    }

    /**
     * 设置分享面板的点击回调
     *
     * @param listener 点击回调
     */
    public void setShareClickListener(ShareListView.ShareItemClickListener listener) {
        shareList.setShareClickListener(listener);
    }

    /**
     * 设置分享平台数据，确定要显示哪些平台
     *
     * @param items
     */
    public void setShareItemList(@NonNull List<ShareItem> items) {
        shareList.setShareItemList(items);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view's own click handling instead of its
        // children, so list items cannot be tapped.
        if (intercepting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Clearing first restarts the slide-in from the beginning even when another animation is
        // still running.
        shareContainer.clearAnimation();
        shareContainer.startAnimation(showAnimation);
    }

    public void hide() {
        // Touches lock before the slide-out starts, so no item can be picked while the panel
        // leaves.
        setInterceptTouchEvent(true);
        // When the view is already GONE there is nothing to animate, and it stays hidden with
        // touches locked.
        if (getVisibility() != GONE) {
            shareContainer.clearAnimation();
            shareContainer.startAnimation(hideAnimation);
        }
    }
}
