/*
 * Provides the pose entry button of the effect bar: it inflates a shared button layout, labels it,
 * forwards clicks to an outside listener and can repeat a jump animation to draw attention. show
 * starts the animation, its end listener posts repeatRunnable after one second, and that runnable
 * restarts it while animationEnabled holds. The first click ends the loop for good by writing 0 to
 * intro-store key 20032, which init reads to seed animationEnabled. hide and stopJumpAnimation
 * break the loop by detaching the listener and removing pending runnables.
 */
package com.draletro.beauty.basic.filter.posture.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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

public class PostureButtonView extends FrameLayout implements EffectBarView {

    Context mContext;
    View rootView;

    EffectsButton switchButton;
    TextView switchText;
    ImageView newEffectTip;
    View.OnClickListener clickListener;

    private Animation jumpAnimation;
    /**
     * Read once in init from intro-store key 20051; show displays the tip only when the user is
     * also new.
     */
    private boolean hasNewTip = false;
    private boolean animationEnabled = false;
    private boolean showTip;

    public PostureButtonView(@NonNull Context context) {
        this(context, null);
    }

    public PostureButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostureButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Main-thread handler that carries both the delayed show and the one-second animation repeat,
     * so removeCallbacks on it cancels either.
     */
    Handler handler;

    /**
     * 初始化ui
     */
    private void init(Context context) {
        this.mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_effect_btn, this);
        switchButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        switchText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        switchText.setText(mContext.getString(R.string.str_posture));
        newEffectTip = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);
        switchButton.setOnClickEffectButtonListener(buttonClickListener);
        // Before the first show the tip follows this flag alone; show later also requires showTip.
        hasNewTip = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20051, 0) == 1;
        newEffectTip.setVisibility(hasNewTip ? VISIBLE : GONE);
        handler = new Handler(Looper.getMainLooper());
        jumpAnimation = AnimationUtils.loadAnimation(AppCore.getInstance().getContext().getApplicationContext(), R.anim.anim_face_jump);
        jumpAnimation.setAnimationListener(animationListener);
        showTip = AppCore.getInstance().isNewUser();
        animationEnabled = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20032, 1) == 1;
    }

    EffectsButton.EffectClickListener buttonClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onClickEffect() {
            if (clickListener != null) {
                clickListener.onClick(PostureButtonView.this);
            }
            // Only the first click while animating does this: the flag and the stored value are
            // cleared, so the animation also stays off in later sessions.
            if (animationEnabled) {
                stopJumpAnimation();
                switchButton.clearAnimation();
                animationEnabled = false;
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20032, 0);
            }
        }
    };

    @Override
    public void setOnBtnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 暂停动画
     */
    private void stopJumpAnimation() {
        // Detaching the listener stops an animation that is already running from posting another
        // repeat when it ends.
        jumpAnimation.setAnimationListener(null);
        handler.removeCallbacks(repeatRunnable);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    public void show() {
        if (getVisibility() != VISIBLE) {
            // Visibility is set through the handler rather than directly, so hide can still cancel
            // it by removing showRunnable before it runs.
            handler.post(showRunnable);
            if (animationEnabled) {
                // The listener is reattached because hide or stopJumpAnimation may have cleared
                // it, and without it the animation would play only once.
                jumpAnimation.setAnimationListener(animationListener);
                switchButton.startAnimation(jumpAnimation);
            }
            if (newEffectTip != null) {
                newEffectTip.setVisibility(showTip && hasNewTip ? VISIBLE : GONE);
            }
        }
    }

    public void hide() {
        // This is removed before the visibility check, since a posted show may not have run yet
        // and the view would still read as not visible.
        handler.removeCallbacks(showRunnable);
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            if (animationEnabled) {
                jumpAnimation.setAnimationListener(null);
                handler.removeCallbacks(repeatRunnable);
                switchButton.clearAnimation();
            }
        }
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Sets a one-second pause between jumps; the repeat is skipped if animationEnabled was
            // turned off in the meantime.
            handler.postDelayed(repeatRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (animationEnabled) {
                switchButton.startAnimation(jumpAnimation);
            }
        }
    };

    @Override
    public void setBarEnabled(boolean enabled) {
        // Enabled uses the normal icon, white text and the black_thirty_percent shadow. Disabled
        // uses the alternate icon, the non-fullscreen color and a transparent shadow.
        if (switchButton != null){
            switchButton.setBackgroundResource(enabled ? R.drawable.ic_pose_n : R.drawable.ic_pose_n_w);
            int textColorResId = enabled ?
                    ContextCompat.getColor(getContext(), R.color.white) :
                    ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);

            float shadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadowColor = enabled ?
                    ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.black_thirty_percent) :
                    ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.transparent);
            switchText.setTextColor(textColorResId);
            switchText.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);
        }
    }

    public void setBtnClickable(boolean clickable) {
        switchButton.setClickable(clickable);
    }
}
