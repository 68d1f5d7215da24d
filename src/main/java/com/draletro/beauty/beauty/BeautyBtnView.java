/*
 * Shows the beauty toggle button with its label, a new-effect badge and a repeating jump animation
 * that runs until the first click. Two persisted intro-store ints drive it: key 20032 enables the
 * animation (default 1) and the click writes it to 0, and key 20051 marks a new effect. show and
 * hide switch visibility through a main-looper Handler, and they start or stop the loop that
 * replays the animation one second after each run ends.
 */
package com.draletro.beauty.beauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.effect2.EffectBarView;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class BeautyBtnView extends FrameLayout implements EffectBarView {
    View rootView;
    EffectsButton effectButton;
    TextView effectLabel;
    ImageView newEffectTip;
    Context mContext;
    private boolean hasNewEffect = false;
    /**
     * True only for new users; show needs both this and hasNewEffect before it displays the badge.
     */
    private boolean newEffectTipEnabled;

    private boolean animationEnabled = false;

    /**
     * Forwards the click to the listener from setOnBtnClickListener. On the first click while
     * animating, it stops the loop, clears the running animation and stores 0 under 20032, so
     * later instances start with the animation off.
     */
    EffectsButton.EffectClickListener effectClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onClickEffect() {
            if (clickListener != null) {
                clickListener.onClick(BeautyBtnView.this);
            }
            if (animationEnabled) {
                stopJumpAnimation();
                effectButton.clearAnimation();
                animationEnabled = false;
                // the jump animation is only shown until the button is clicked once
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20032, 0);
            }
        }
    };
    View.OnClickListener clickListener;
    Handler handler;
    /**
     * Posted rather than run directly, so hide can still cancel a pending show by removing it from
     * the handler.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };

    private Animation jumpAnimation;
    /**
     * Each end of the jump animation schedules repeatRunnable 1000 ms later, so the animation
     * repeats with a one-second pause while this listener is attached; detaching the listener
     * breaks the chain.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handler.postDelayed(repeatRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because a click during the one-second wait may have cleared the flag.
            if (animationEnabled) {
                effectButton.startAnimation(jumpAnimation);
            }
        }
    };

    /**
     * The one- and two-argument constructors chain here with null attrs and style 0, so init runs
     * exactly once per instance.
     */
    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BeautyBtnView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        effectButton = rootView.findViewById(R.id.btn_switch_face);
        effectLabel = rootView.findViewById(R.id.tv_switch_face);
        effectLabel.setText(mContext.getString(R.string.str_beauty));
        newEffectTip = rootView.findViewById(R.id.iv_new_effect_tip);
        effectButton.setOnClickEffectButtonListener(effectClickListener);

        // 是否有新的效果, 缺省则为否
        hasNewEffect = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20051, 0) == 1;
        // This first badge state ignores newEffectTipEnabled; show recomputes it with both flags.
        newEffectTip.setVisibility(hasNewEffect ? View.VISIBLE : View.GONE);

        handler = new Handler(Looper.getMainLooper());

        jumpAnimation = AnimationUtils.loadAnimation(AppCore.getInstance().getContext()
                .getApplicationContext(), R.anim.anim_face_jump);
        jumpAnimation.setAnimationListener(animationListener);

        newEffectTipEnabled = AppCore.getInstance().isNewUser();

        // A missing key reads as 1, so the animation stays on until a click stores 0.
        animationEnabled = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20032, 1) == 1;
    }

    @Override
    public void setOnBtnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Both steps are needed: removing the listener stops new repeats from being scheduled, and
     * removing the callback drops one already waiting.
     */
    private void stopJumpAnimation() {
        jumpAnimation.setAnimationListener(null);
        handler.removeCallbacks(repeatRunnable);
    }

    /**
     * Returns early when already visible, so the animation is not restarted. Example: a new user
     * with 20051 = 1 and 20032 unset gets the view visible on the next handler turn, the jump
     * started and the badge shown.
     */
    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        handler.post(showRunnable);
        if (animationEnabled) {
            // Re-attached here because hide and stopJumpAnimation clear it.
            jumpAnimation.setAnimationListener(animationListener);
            effectButton.startAnimation(jumpAnimation);
        }
        if (null != newEffectTip) {
            newEffectTip.setVisibility(newEffectTipEnabled && hasNewEffect ? View.VISIBLE : View.GONE);
        }
    }

    public void hide() {
        // Removed first, so a show that was posted but has not yet run cannot make the view
        // visible after this hide.
        handler.removeCallbacks(showRunnable);
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
            if (animationEnabled) {
                jumpAnimation.setAnimationListener(null);
                handler.removeCallbacks(repeatRunnable);
                effectButton.clearAnimation();
            }
        }
    }

    @Override
    public void setBarEnabled(boolean enabled) {
        // Enabled uses the normal icon, white text and a shadow colour. Disabled uses the black
        // icon, main_not_fullscreen_color text and a transparent shadow.
        if (effectButton != null) {
            effectButton.setBackgroundResource(enabled ? R.drawable.ic_choose_beauty : R.drawable.ic_choose_beauty_black);
            int txtColor = enabled ? android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white) :
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float txtRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadow = enabled ? android.support.v4.content.ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.black_thirty_percent) :
                    android.support.v4.content.ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.transparent);
            effectLabel.setTextColor(txtColor);
            effectLabel.setShadowLayer(txtRadius, 0f, 0f, shadow);
        }
    }

    public void setBtnClickable(boolean clickable) {
        // Affects only the inner button; the container and its visibility are unchanged.
        effectButton.setClickable(clickable);
    }
}
