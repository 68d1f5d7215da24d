/*
 * A compound button that inflates an EffectsButton, a filter label and a new-effect tip image into
 * this frame. Clicks on the inner button are relayed to the listener set through
 * setOnBtnClickListener, with this frame as the source view. show posts the visibility change to a
 * main-thread handler, and hide cancels any pending show before hiding. setBarEnabled switches the
 * background, label colour and shadow between two styles.
 */
package com.draletro.beauty.effect2;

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
import com.draletro.beauty.uimodule.view.EffectsButton;

public class FilterBtnView extends FrameLayout implements EffectBarView{
    EffectsButton effectsButton;
    TextView filterText;
    ImageView newEffectTip;
    /**
     * Set only for new users. show() requires both this and hasNewEffectTip before it displays the
     * tip.
     */
    private boolean tipEnabled;
    private boolean hasNewEffectTip = false;
    View rootView;
    Context mContext;
    Handler handler;
    View.OnClickListener clickListener;

    public FilterBtnView(@NonNull Context context) {
        this(context, null);
    }

    public FilterBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        // Inflating with this frame as the parent attaches the layout's children here, so the
        // lookups below search those children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);

        effectsButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);

        filterText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        filterText.setText(mContext.getString(R.string.str_filter));

        newEffectTip = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);
        effectsButton.setOnClickEffectButtonListener(effectButtonListener);
        // The tip counts as present only when the intro store holds 1 under this key. A missing
        // key reads as 0.
        hasNewEffectTip = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20053, 0) == 1;

        // At inflation the tip depends on hasNewEffectTip alone. tipEnabled is applied only later,
        // in show().
        if (hasNewEffectTip){
            newEffectTip.setVisibility(View.VISIBLE);
        } else {
            newEffectTip.setVisibility(View.GONE);
        }

        // Bound to the main looper, so showRunnable always runs on the UI thread whichever thread
        // calls show().
        handler = new Handler(Looper.getMainLooper());
        tipEnabled = AppCore.getInstance().isNewUser();
    }

    @Override
    public void setOnBtnClickListener(OnClickListener listener){
        clickListener = listener;
    }

    public void show(){
        if(getVisibility()!=View.VISIBLE){
            // The frame becomes visible only when the posted runnable runs. A hide() before then
            // cancels it, so show followed quickly by hide ends hidden.
            handler.post(showRunnable);
            if(newEffectTip!=null){
                newEffectTip.setVisibility((tipEnabled&&hasNewEffectTip)?View.VISIBLE:View.GONE);
            }
        }
    }

    EffectsButton.EffectClickListener effectButtonListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            if (clickListener != null) {
                // Passing this frame rather than the inner button lets a listener identify the
                // source by this frame's id, as FilterBtnManager does with btn_filter.
                clickListener.onClick(FilterBtnView.this);
            }
        }
    };

    public void hide(){
        handler.removeCallbacks(showRunnable);
        // INVISIBLE keeps the frame's layout space, and the call is skipped when the frame is
        // already invisible or gone.
        if(getVisibility()==View.VISIBLE)
            setVisibility(View.INVISIBLE);
    }
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void setBarEnabled(boolean isEnabled){

        if(effectsButton!=null) {
            // Enabled uses the light icon with white, shadowed text. Disabled uses the black icon
            // with the not-fullscreen colour and a transparent shadow.
            effectsButton.setBackgroundResource(isEnabled?R.drawable.ic_choose_filter:R.drawable.ic_choose_filter_black);
            int normalColor = isEnabled?ContextCompat.getColor(getContext(), R.color.white):
                    ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float shadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadowColor = isEnabled?
                                ContextCompat.getColor(AppCore.getInstance().getContext(),
                                                R.color.black_thirty_percent):
                                ContextCompat.getColor(AppCore.getInstance().getContext(),
                                                R.color.transparent);
            filterText.setTextColor(normalColor);
            filterText.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);

        }
    }

    public void setBtnClickable(boolean isClickable){
        // Only the inner EffectsButton changes; the frame's own clickable state is left as it is.
        effectsButton.setClickable(isClickable);
    }
}
