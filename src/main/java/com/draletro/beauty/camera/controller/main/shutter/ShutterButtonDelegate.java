/*
 * Carries out each shutter operation directly on the ShutterButton found by ShutterButtonHolder:
 * visibility, recording state, style, simulated presses, and the shrink, expand and bounce
 * animations. The constructor casts the ControllerView it receives to ShutterButtonHolder, so it
 * works only with the view built by ShutterButtonController.createView. Button state lives in the
 * button itself; this class keeps only the holder and the last bounce animator.
 */
package com.draletro.beauty.camera.controller.main.shutter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.camera.ShutterButton;
import com.draletro.beauty.camera.controller.PositionedController;
import com.draletro.beauty.camera.controller.main.ControllerView;

class ShutterButtonDelegate extends PositionedController {

    public ShutterButtonDelegate(ControllerView view, int controllerId) {
        super(view, controllerId);
        holder = (ShutterButtonHolder) view;
    }

    private ShutterButtonHolder holder;

    public void setShutterListeners(ShutterButton.NormalVideoListener listener, ShutterButton.LongVideoListener longTouchListener) {
        holder.shutterButton.setShutterNormalVideoEventListener(listener);
        holder.shutterButton.setShutterButtonLongVideoEventListener(longTouchListener);
        // Up-click is switched off right after the listeners are attached, so isPressed reports
        // false until setUpClickEnabled(true) is called.
        holder.shutterButton.setUpClickAble(false);
    }

    public void reset(int reason) {
        // Skips the reset when the layout had no btn_shutter view.
        if (holder.shutterButton != null) {
            holder.shutterButton.reset(reason);
        }
    }

    public void setRecordDuration(float duration) {
        holder.shutterButton.setRecordDuration(duration);
    }

    public void setButtonStatus(int status) {
        holder.shutterButton.setButtonStatus(status);
    }

    public void show() {
        holder.shutterButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        holder.shutterButton.setVisibility(View.GONE);
    }

    public void endRecording() {
        holder.shutterButton.stopRecording();
    }

    public void showAndReset() {
        holder.shutterButton.setVisibility(View.VISIBLE);
        // Uses reason code 1002, the same code animateBounce passes.
        holder.shutterButton.reset(1002);
    }

    public void setClickEnabled(int enabled) {
        // 0 selects solid style; any other value clears it.
        holder.shutterButton.setSolidStyle(enabled == 0);
    }

    public void pressDown() {
        holder.shutterButton.triggerPress();
    }

    public void pressUp() {
        holder.shutterButton.triggerRelease();
    }

    public void cancelPress() {
        // Only records the press time through markPressTime; no release is triggered.
        holder.shutterButton.markPressTime();
    }

    protected void animateShrink() {
        // Slides the button down by 55 dp, converted to pixels, while scaling it from 1 to 0.625,
        // both within the same 100 ms; ObjectAnimator resolves "scale" to the button's scale
        // setter.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(holder.shutterButton, "translationY", 0, MiscUtil.dpToPxApp(55));
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(holder.shutterButton, "scale", 1f, 0.625f);
        holder.shutterButton.refreshDisplay();
        AnimatorSet shrinkAnimSet = new AnimatorSet();
        shrinkAnimSet.playTogether(translationAnim, scaleAnim);
        shrinkAnimSet.setDuration(100);
        shrinkAnimSet.start();
    }

    protected void animateExpand() {
        // The exact reverse of animateShrink: it goes from the 55 dp offset and 0.625 scale back
        // to 0 and 1 in 100 ms, so calling it after a shrink restores the original position and
        // size.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(holder.shutterButton, "translationY", MiscUtil.dpToPxApp(55), 0);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(holder.shutterButton, "scale", 0.625f, 1f);
        holder.shutterButton.refreshOverlay();
        AnimatorSet expandAnimSet = new AnimatorSet();
        expandAnimSet.playTogether(translationAnim, scaleAnim);
        expandAnimSet.setDuration(100);
        expandAnimSet.start();
    }

    protected void animateBounce() {
        // Stops recording, hides and resets the button before the 1.15-to-1.0 scale runs, so the
        // 10 ms animation plays while the button is GONE.
        holder.shutterButton.stopRecording();
        holder.shutterButton.setVisibility(View.GONE);
        holder.shutterButton.reset(1002);
        mScaleAnimator = ObjectAnimator.ofFloat(holder.shutterButton, "scale", 1.15f, 1.0f);
        mScaleAnimator.setDuration(10);
        mScaleAnimator.start();
    }

    protected void startAnimation(Animation animation) {
        holder.shutterButton.startAnimation(animation);
    }

    public void setVisibility(int visibility) {
        holder.shutterButton.setVisibility(visibility);
    }

    public void setButtonState(int status, int focusFace) {
        holder.shutterButton.setShutterType(status);
        // A focusFace of 0 selects solid style, as in setClickEnabled; status sets the shutter
        // type.
        holder.shutterButton.setSolidStyle(focusFace == 0 ? true : false);
    }

    public void setUpClickEnabled(boolean enabled) {
        if (holder.shutterButton != null) {
            holder.shutterButton.setUpClickAble(enabled);
        }
    }
    public boolean isPressed() {
        // False when the holder or button is missing; otherwise the up-click flag set by
        // setShutterListeners or setUpClickEnabled.
        return holder == null || holder.shutterButton == null ? false : holder.shutterButton.getUpClickAble();
    }

    public int getViewHeight() {
        return holder.shutterButton.getViewHeight();
    }

    public void resetState() {
        holder.shutterButton.resetState();
    }

    public void resetProgress() {
        // Same call as endRecording.
        holder.shutterButton.stopRecording();
    }

    public void setAlpha(float alpha) {
        holder.shutterButton.setAlpha(alpha);
    }

    private ObjectAnimator mScaleAnimator;
}
