/*
 * Tool fragment that adds one programmatic sound button to toolLayout when views are bound. A
 * click flips the button's selection, forwards it to the parent listener and logs report events.
 * The alpha and clickability overrides extend the base tools to this button, and clickability also
 * covers the ornament layout.
 */
package com.draletro.beauty.decorate;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.SoundControlView;
import com.draletro.beauty.uimodule.view.common.CommonButton;

/**
 * Tool fragment with a single sound toggle button. It forwards toggle state to getParentFragment() when that
 * implements SoundToggleListener.
 */
public class SoundDecorateFragment extends BaseDecorateFragment {

    //主tool
    CommonButton soundButton;
    /**
     * Found and made visible in bindViews, so the layout must contain this view.
     */
    SoundControlView soundControlView;
    public interface SoundToggleListener {
        void notifySoundToggle(boolean useVoice);

        void notifySoundSelected(boolean isSelect);
    }

    SoundToggleListener soundListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent that does not implement the interface throws here. The error is logged and
            // soundListener stays null, which turns every notify call into a no-op.
            soundListener = (SoundToggleListener) getParentFragment();
        } catch (Exception e) {
            Logger.e("onAttach error", e.toString());
        }
    }

    void notifySoundToggle(boolean isUseSound) {
        if (soundListener != null) {
            soundListener.notifySoundToggle(isUseSound);
        }
    }

    public void notifySoundSelected(boolean selected) {
        if(soundListener != null){
            soundListener.notifySoundSelected(selected);
        }
    }

    EffectsButton.EffectClickListener bgmListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            // Clicks after instance state has been saved are ignored.
            if (isInstanceStateSaved())
                return;
            reportSourceEvent("bgm");
        }
    };

    View.OnClickListener originalSoundClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyActionStart();
            // The selection is flipped, and the listener receives the new selected state.
            if(soundButton.isSelected()){
                soundButton.setSelected(false);
                notifySoundSelected(false);
            }else{
                soundButton.setSelected(true);
                notifySoundSelected(true);
            }
            reportSourceEvent("original_sound");
            reportEditEvent("click_publish_edit_page_original_sound");
            notifySoundSelected(soundButton.isSelected());
        }
    };


    @Override
    public void bindViews(View view) {
        // The button must exist before it is added to toolButtons, and createSoundButton needs
        // toolLayout to be non-null.
        createSoundButton();
        toolButtons.add(soundButton);
        soundControlView = view.findViewById(R.id.view_frag_decorate_sound_controler);
        soundControlView.setVisibility(View.VISIBLE);
    }

    @Override
    void setToolbarVisible(boolean visible) {
        // Assumes bindViews has already created soundButton.
        soundButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    void applyThemeStyle(boolean isThemeStyle) {
        soundButton.setBackgroundResource(isThemeStyle ? R.drawable.bg_sound : R.drawable.bg_sound_black);
    }

    /**
     * Aligned to the right edge with zero margins. It starts with the same background that
     * applyThemeStyle(true) sets.
     */
    void createSoundButton() {
        soundButton = new CommonButton(getContext());
        RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundParams.rightMargin = MiscUtil.dpToPxApp(0);
        soundParams.topMargin = MiscUtil.dpToPxApp(0);
        toolLayout.addView(soundButton, soundParams);
        soundButton.setOnClickListener(originalSoundClick);
        soundButton.setBackgroundResource(R.drawable.bg_sound);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean handleKeyDown(int keyCode) {
        return super.handleKeyDown(keyCode);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onDecorateReset() {
        super.onDecorateReset();
    }

    @Override
    public void setToolAlpha(final float alpha) {
        super.setToolAlpha(alpha);
        // A button at alpha 0 stays hidden. For example, passing 0.5 leaves a zero-alpha button at
        // 0.
        if (soundButton != null && soundButton.getAlpha() != 0) {
            soundButton.setAlpha(alpha);
        }
    }

    @Override
    public void setToolsClickable(boolean clickable) {
        super.setToolsClickable(clickable);
        if (soundButton != null) {
            soundButton.setClickable(clickable);
        }

        if (ornamentLayout != null){
            ornamentLayout.setTouchAble(clickable);
        }
    }

    /**
     * Changes only the button state and does not notify the listener, unlike a click.
     */
    public void setSoundSelected(boolean selected){
        if(soundButton != null){
            soundButton.setSelected(selected);
        }
    }
}
