/*
 * Animates a row of buttons in a RelativeLayout between a spread state and a stacked state over
 * 300 ms. Every frame sets button i's right margin to BUTTON_MARGIN_STEP × i scaled by the
 * progress: collapsing shrinks the factor from 1 to 0, stacking all buttons at margin 0, and
 * expanding grows it from 0 to 1. The selected button stays opaque while the others fade out or
 * in. Each button's layout params must be RelativeLayout.LayoutParams, or the cast in the update
 * listener throws.
 */
package com.draletro.beauty.decorate;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.io.MiscUtil;

import java.util.ArrayList;

public class ButtonSwitchAnimator {
    /**
     * 50 dp converted to pixels once, when the class loads.
     */
    public static int BUTTON_MARGIN_STEP = MiscUtil.dpToPxApp(50.0F);
    static final int ANIMATION_DURATION_MS = 300;
    public static int TAB_INDEX_0 = 0;
    public static int TAB_INDEX_1 = 1;
    public static int TAB_INDEX_2 = 2;
    public static int TAB_INDEX_3 = 3;
    public static int TAB_INDEX_4 = 4;

    public static void collapseButtons(final ArrayList<Button> buttons, final int selectedBtnIndex) {
        if (buttons == null || buttons.size() == 0 || selectedBtnIndex >= buttons.size()) {
            return;
        }

        // Only the selected button stays clickable while the rest fade away.
        for (int i = 0; i < buttons.size(); i++) {
            if (i != selectedBtnIndex) {
                buttons.get(i).setClickable(false);
            }
        }
        final Button selectedBtn = buttons.get(selectedBtnIndex);
        selectedBtn.setAlpha(1.0f);

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setTarget(selectedBtn);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < buttons.size(); i++) {
                    Button btn = buttons.get(i);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();


                    // E.g. i = 2 at progress 0.25 gives 2 × 0.75 = 1.5 steps, i.e. 75 dp in
                    // pixels; index 0 always stays at margin 0.
                    params.setMargins(0, 0, (int)(BUTTON_MARGIN_STEP * i * (1.0f - (Float)animation.getAnimatedValue())), 0);
                    btn.setLayoutParams(params);
                    if (i != selectedBtnIndex) {
                        float alpha = 1.0f - (Float) animation.getAnimatedValue();
                        btn.setAlpha(alpha);
                        // A button becomes INVISIBLE only on the frame where the progress reaches
                        // 1 and its alpha is exactly 0.
                        btn.setVisibility(alpha == 0.0f ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
        anim.setDuration(ANIMATION_DURATION_MS);
        anim.start();
    }

    public static void expandButtons(final ArrayList<Button> buttons, final int selectedBtnIndex) {
        if (buttons == null || buttons.size() == 0 || selectedBtnIndex >= buttons.size()) {
            return;
        }


        // Every button is made clickable and visible before animating, undoing the INVISIBLE state
        // a collapse leaves behind.
        for (Button btn : buttons) {
            btn.setClickable(true);
            btn.setVisibility(View.VISIBLE);
        }
        final Button selectedBtn = buttons.get(selectedBtnIndex);
        selectedBtn.setAlpha(1.0f);

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setTarget(selectedBtn);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < buttons.size(); i++) {
                    Button btn = buttons.get(i);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
                    params.setMargins(0, 0, (int)(BUTTON_MARGIN_STEP * i * ((Float)animation.getAnimatedValue())), 0);
                    btn.setLayoutParams(params);
                    if (i != selectedBtnIndex) {
                        // Non-selected buttons fade in from alpha 0 in step with the progress.
                        btn.setAlpha((Float)animation.getAnimatedValue());
                    }
                }
            }
        });
        anim.setDuration(ANIMATION_DURATION_MS);
        anim.start();
    }
}
