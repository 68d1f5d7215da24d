/*
 * A style-switch control for an effect bar: a FrameLayout that inflates a button, a label and a
 * new-effect dot into itself and forwards button clicks to one listener set from outside, passing
 * this view as the clicked view. show() posts the visibility change to the main thread and
 * refreshes the dot, hide() cancels any pending show before hiding, and setBarEnabled() swaps
 * icon, text colour and shadow between two looks. The dot appears after show() only when the
 * stored flag equals 1 and the user is new.
 */
package com.draletro.beauty.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.effect2.EffectBarView;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class FaceSwitchView extends FrameLayout implements EffectBarView {

    Handler mainHandler;

    /**
     * Read once in init(); nothing later in this class changes it.
     */
    private boolean hasNewEffect = false;

    Context mContext;
    View rootView;
    EffectsButton switchButton;
    ImageView newEffectTip;
    TextView switchText;

    /**
     * The listener field is read at click time, so a listener set after construction still takes
     * effect; with no listener the click is dropped.
     */
    EffectsButton.EffectClickListener effectClickCallback = new EffectsButton.EffectClickListener() {
        @Override
        public void onClickEffect() {
            if(clickListener != null) {
                clickListener.onClick(FaceSwitchView.this);
            }
        }
    };

    /**
     * Read once in init() from the new-user state; combined with hasNewEffect in show() to gate
     * the dot.
     */
    private boolean tipAllowed;
    View.OnClickListener clickListener;

    public FaceSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public FaceSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Because this view is passed as root, the layout's children are attached to it and
        // inflate returns this view, so the lookups below search its own children.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_effect_btn, this);

        switchButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        switchText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        switchText.setText(mContext.getString(R.string.style_title));
        newEffectTip = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);

        switchButton.setOnClickEffectButtonListener(effectClickCallback);
        // Only a stored value of exactly 1 counts; a missing entry falls back to 0 and leaves the
        // flag false.
        hasNewEffect = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20053,  0) == 1;
        // At construction the dot follows hasNewEffect alone; tipAllowed is applied only when
        // show() runs.
        newEffectTip.setVisibility(hasNewEffect ? VISIBLE : GONE);
        // Bound to the main looper so showRunnable changes visibility on the UI thread whichever
        // thread calls show().
        mainHandler = new Handler(Looper.getMainLooper());
        tipAllowed = AppCore.getInstance().isNewUser();
    }

    @Override
    public void setOnBtnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Visibility changes only when the posted runnable runs, so calls made before then still see a
     * non-VISIBLE state and post again; the dot is updated at once, not deferred.
     */
    public void show() {
        if(getVisibility() != VISIBLE) {
            mainHandler.post(showRunnable);
            if(newEffectTip != null) {
                newEffectTip.setVisibility((tipAllowed && hasNewEffect) ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Removing the pending show first stops a show() queued just before this call from making the
     * view reappear; INVISIBLE keeps the view's layout space.
     */
    public void hide() {
        mainHandler.removeCallbacks(showRunnable);
        if(getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Enabled gives the fullscreen icon, white text and a thirty-percent black shadow; disabled
     * gives the other icon, the non-fullscreen text colour and a transparent shadow, with the same
     * shadow radius in both cases.
     */
    @Override
    public void setBarEnabled(boolean enabled) {
        if(switchButton != null) {
            switchButton.setBackgroundResource(enabled ? R.drawable.ic_choose_style_fullscreen : R.drawable.ic_choose_style);

            int textColor = ContextCompat.getColor(getContext(), enabled ? R.color.white : R.color.main_not_fullscreen_color);
            float sizeShadow = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int colorShadow = enabled ? ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.black_thirty_percent) :
                    ContextCompat.getColor(AppCore.getInstance().getContext(), R.color.transparent);

            switchText.setTextColor(textColor);
            switchText.setShadowLayer(sizeShadow, 0, 0, colorShadow);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this is already set when
     * init() and show() use it despite being declared below them.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    /**
     * Changes only the button's clickable flag; the label and dot are untouched.
     */
    public void setBtnClickable(boolean clickable) {
        switchButton.setClickable(clickable);
    }
}
