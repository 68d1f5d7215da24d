/*
 * Exposes the shutter button operations as a public controller and forwards each call, with its
 * arguments unchanged, to a ShutterButtonDelegate. createView supplies a ShutterButtonHolder as
 * the controller's view, and setUp wraps a view in the delegate. Because delegate is assigned only
 * in setUp, every forwarding method needs setUp to have run first; before that, each call fails on
 * a null delegate.
 */
package com.draletro.beauty.camera.controller.main.shutter;

import android.view.View;
import android.view.animation.Animation;

import com.draletro.beauty.camera.ShutterButton;
import com.draletro.beauty.camera.controller.AbstractController;
import com.draletro.beauty.camera.controller.main.ControllerView;

public class ShutterButtonController extends AbstractController {
    /**
     * Null until setUp runs; all button work goes through it.
     */
    private ShutterButtonDelegate delegate;

    public ShutterButtonController(View contentView, int controllerId) {
        super(contentView, controllerId);
    }

    @Override
    protected ControllerView createView(View contentView) {
        // The delegate casts the view it is given to ShutterButtonHolder, so the view passed to
        // setUp must be this one.
        return new ShutterButtonHolder(contentView);
    }

    @Override
    protected void setUp(ControllerView view, int controllerId) {
        delegate = new ShutterButtonDelegate(view, controllerId);
    }

    public void setShutterListeners(ShutterButton.NormalVideoListener listener, ShutterButton.LongVideoListener longTouchListener) {
        delegate.setShutterListeners(listener, longTouchListener);
    }

    public void reset(int reason) {
        delegate.reset(reason);
    }

    public void setRecordDuration(float duration) {
        delegate.setRecordDuration(duration);
    }

    public void setButtonStatus(int status) {
        delegate.setButtonStatus(status);
    }

    public void show() {
        delegate.show();
    }

    public void hide() {
        delegate.hide();
    }

    public void endRecording() {
        delegate.endRecording();
    }

    public void resetState() {
        delegate.resetState();
    }

    public void showAndReset() {
        delegate.showAndReset();
    }

    /**
     * 0 switches the button to solid style; any other value turns solid style off.
     */
    public void setClickEnabled(int enabled) {
        delegate.setClickEnabled(enabled);
    }

    public void pressDown() {
        delegate.pressDown();
    }

    public void pressUp() {
        delegate.pressUp();
    }

    public void cancelPress() {
        delegate.cancelPress();
    }

    public void animateShrink() {
        delegate.animateShrink();
    }

    public void animateExpand() {
        delegate.animateExpand();
    }

    public void animateBounce() {
        delegate.animateBounce();
    }

    public void startAnimation(Animation animation) {
        delegate.startAnimation(animation);
    }

    public void setVisibility(int visibility) {
        delegate.setVisibility(visibility);
    }

    /**
     * status becomes the shutter type; the second value follows the same rule as setClickEnabled,
     * with 0 meaning solid style.
     */
    public void setButtonState(int status, int visibility) {
        delegate.setButtonState(status, visibility);
    }

    public void setUpClickEnabled(boolean enabled) {
        delegate.setUpClickEnabled(enabled);
    }

    public void setAlpha(float alpha) {
        delegate.setAlpha(alpha);
    }

    /**
     * Reports the button's up-click flag, or false when no button was found; setShutterListeners
     * clears that flag.
     */
    public boolean isPressed() {
        return delegate.isPressed();
    }

    public int getViewHeight() {
        return delegate.getViewHeight();
    }

    public void resetProgress() {
        delegate.resetProgress();
    }
}
