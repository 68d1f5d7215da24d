/*
 * A FrameLayout button that shows an effect's icon and can play a looping pulse on the icon's
 * background. bindEffect looks the effect up by id in AppCore's effect storage, loads its icon
 * through Glide from a base URL plus the effect's icon path, and installs the caller's click
 * listener. playEntryAnimation starts a one-off color fade. The fade's end listener starts a
 * four-step scale cycle in which each step's end listener starts the next, and the last step
 * restarts the first. The pulse repeats until cancelAnimations breaks the chain and restores the
 * background's start color and full scale.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.FilterEffect;

public class ApplyEffectButton extends FrameLayout {

    /**
     * True from playEntryAnimation until cancelAnimations, which does nothing while this is false.
     */
    boolean animating;

    /**
     * Kept even after clear() so getEffectInfo can look the effect up again.
     */
    long effectId;
    /**
     * Cached lookup result, null when the id was not found in storage or after clear().
     */
    FilterEffect effectInfo;

    public ApplyEffectButton(Context context) {
        this(context, null);
    }

    public ApplyEffectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyEffectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_apply_effect_btn_view, this);
        iconBackground = (ImageView) findViewById(UiResources.IdRes.iv_effect_icon_bg);
        iconView = (ImageView) findViewById(UiResources.IdRes.iv_effect_icon);
        // Both colors must be resolved before initAnimators, since the color listener blends
        // between them.
        startColor = ContextCompat.getColor(context, UiResources.ColorRes.black_thirty_four_percent);
        endColor = ContextCompat.getColor(context, UiResources.ColorRes.app_green);

        initAnimators();
    }

    private ImageView iconBackground;
    private ImageView iconView;
    /**
     * Each animator below is built once in initAnimators and reused for every run.
     */
    private ValueAnimator colorAnimator;
    private ValueAnimator scaleDownAnimator;
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator growAnimator;
    private int startColor;
    private int endColor;

    /**
     * Passes the current fraction with startColor and endColor to MiscUtil.interpolateColor and
     * paints the result as the background. The background must be a GradientDrawable or the cast
     * fails.
     */
    ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            int currentColor = MiscUtil.interpolateColor(startColor, endColor, value);
            if (iconBackground != null) {
                GradientDrawable drawable = (GradientDrawable) iconBackground.getBackground();
                drawable.setColor(currentColor);
                iconBackground.setBackground(drawable);
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener scaleDownListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // At fraction 0 the scale is 1.0, and at fraction 1 it is 1 - 0.05 = 0.95.
            float scale = 1 - (float) animation.getAnimatedValue() * 0.05f;
            if (iconBackground != null) {
                iconBackground.setScaleX(scale);
                iconBackground.setScaleY(scale);
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener scaleUpListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs from 0.95 up to 0.95 + 0.15 = 1.10, starting where the scale-down step ended.
            float scale = 0.95f + (float) animation.getAnimatedValue() * 0.15f;
            if (iconBackground != null) {
                iconBackground.setScaleX(scale);
                iconBackground.setScaleY(scale);
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener shrinkListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs from 1.10 back down to 1.10 - 0.15 = 0.95, so the previous step hands over
            // without a jump.
            float scale = 1.1f - (float) animation.getAnimatedValue() * 0.15f;
            if (iconBackground != null) {
                iconBackground.setScaleX(scale);
                iconBackground.setScaleY(scale);
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener growListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs from 0.95 to 1.0, which is the size the scale-down step starts from, so the
            // loop closes smoothly.
            float scale = 0.95f + (float) animation.getAnimatedValue() * 0.05f;
            if (iconBackground != null) {
                iconBackground.setScaleX(scale);
                iconBackground.setScaleY(scale);
            }
        }
    };

    /**
     * The color fade has finished, so this hands over to the scale cycle; it runs once per
     * playEntryAnimation.
     */
    AnimatorListenerAdapter colorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (scaleDownAnimator != null) {
                scaleDownAnimator.start();
            }
        }
    };

    AnimatorListenerAdapter scaleDownEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (scaleUpAnimator != null) {
                scaleUpAnimator.start();
            }
        }
    };

    AnimatorListenerAdapter scaleUpEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (shrinkAnimator != null) {
                shrinkAnimator.start();
            }
        }
    };

    AnimatorListenerAdapter shrinkEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (growAnimator != null) {
                growAnimator.start();
            }
        }
    };

    /**
     * Restarts the first scale step, closing the endless loop of scale down, scale up, shrink and
     * grow.
     */
    AnimatorListenerAdapter growEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (scaleDownAnimator != null) {
                scaleDownAnimator.start();
            }
        }
    };

    /**
     * Each animator's value rises to 1.0, and each listener maps it to its own range. The color
     * step lasts 400 ms and each scale step 300 ms, so one full pulse takes 1.2 s.
     */
    private void initAnimators() {
        colorAnimator = ValueAnimator.ofFloat(1.0f);
        colorAnimator.setDuration(400);
        colorAnimator.addUpdateListener(colorUpdateListener);
        colorAnimator.addListener(colorEndListener);

        scaleDownAnimator = ValueAnimator.ofFloat(1.0f);
        scaleDownAnimator.setDuration(300);
        scaleDownAnimator.addUpdateListener(scaleDownListener);
        scaleDownAnimator.addListener(scaleDownEndListener);

        scaleUpAnimator = ValueAnimator.ofFloat(1.0f);
        scaleUpAnimator.setDuration(300);
        scaleUpAnimator.addUpdateListener(scaleUpListener);
        scaleUpAnimator.addListener(scaleUpEndListener);

        shrinkAnimator = ValueAnimator.ofFloat(1.0f);
        shrinkAnimator.setDuration(300);
        shrinkAnimator.addUpdateListener(shrinkListener);
        shrinkAnimator.addListener(shrinkEndListener);

        growAnimator = ValueAnimator.ofFloat(1.0f);
        growAnimator.setDuration(300);
        growAnimator.addUpdateListener(growListener);
        growAnimator.addListener(growEndListener);
    }

    public void bindEffect(long effectId, View.OnClickListener listener) {
        // Base URL prefix for icons, read from the intro store; the effect's icon path is appended
        // to it below.
        String effectUrl = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20207);
        effectInfo = AppCore.getInstance().getEffectStorageV2().getEffectById(effectId);
        this.effectId = effectId;

        // For an unknown effect the default sticker drawable is shown, but the button is still
        // made clickable.
        if (effectInfo == null) {
            setOnClickListener(listener);
            Glide.with(getContext())
                    .load(UiResources.DrawableRes.sns_ic_sticker_n)
                    .into(iconView);
            return;
        }

        // The default sticker drawable stays visible while the remote icon loads.
        RequestOptions options = new RequestOptions()
                .placeholder(UiResources.DrawableRes.sns_ic_sticker_n)
                .centerCrop();

        Glide.with(getContext())
                .load(effectUrl + effectInfo.getIcon())
                .apply(options)
                .into(iconView);
        setOnClickListener(listener);
    }

    /**
     * Drops only the cached effect; effectId stays, so a later getEffectInfo fetches it again.
     */
    public void clear() {
        this.effectInfo = null;
    }

    /**
     * Reloads from storage when the cache is empty, for example after clear(), and may still
     * return null if the id is unknown.
     */
    public FilterEffect getEffectInfo() {
        if (effectInfo == null) {
            effectInfo = AppCore.getInstance().getEffectStorageV2().getEffectById(effectId);
        }
        return effectInfo;
    }

    public void playEntryAnimation() {
        if (colorAnimator != null) {
            colorAnimator.start();
            animating = true;
        }
    }

    /**
     * Cancelling fires onAnimationEnd, which would start the next step. So each animator first
     * loses its listeners, is then cancelled, and then gets its end listener back for the next
     * playEntryAnimation. Update listeners stay attached.
     */
    public void cancelAnimations() {
        if (!animating) {
            return;
        }

        animating = false;
        if (colorAnimator != null) {
            colorAnimator.removeAllListeners();
            colorAnimator.cancel();
            colorAnimator.addListener(colorEndListener);
        }
        if (scaleDownAnimator != null) {
            scaleDownAnimator.removeAllListeners();
            scaleDownAnimator.cancel();
            scaleDownAnimator.addListener(scaleDownEndListener);
        }
        if (scaleUpAnimator != null) {
            scaleUpAnimator.removeAllListeners();
            scaleUpAnimator.cancel();
            scaleUpAnimator.addListener(scaleUpEndListener);
        }
        if (shrinkAnimator != null) {
            shrinkAnimator.removeAllListeners();
            shrinkAnimator.cancel();
            shrinkAnimator.addListener(shrinkEndListener);
        }
        if (growAnimator != null) {
            growAnimator.removeAllListeners();
            growAnimator.cancel();
            growAnimator.addListener(growEndListener);
        }

        // Returns the background to its resting look: start color and scale 1.0.
        GradientDrawable drawable = (GradientDrawable) iconBackground.getBackground();
        drawable.setColor(startColor);
        iconBackground.setBackground(drawable);
        iconBackground.setScaleX(1.0f);
        iconBackground.setScaleY(1.0f);
    }
}
