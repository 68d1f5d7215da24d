/*
 * Fades a view in, out or to half opacity over 200 ms with its ViewPropertyAnimator, running an
 * optional Runnable at the start of fade-in and at the end of the other two. Visibility only
 * changes at the edges: the view is set VISIBLE as fade-in starts and INVISIBLE once fade-out
 * ends.
 */
package com.draletro.beauty.uimodule.fragment;

import android.view.View;

/**
 * disc: 封装通用的父view 动画显示与隐藏效果
 *
 */

public class FadeAnimator {

    private static final long FADE_DURATION_MS = 200;

    private static final float HALF_ALPHA = 0.5f;

    private View view;

    /**
     * Never reassigned, so fade-out always leaves the view INVISIBLE, which keeps its layout
     * space.
     */
    private int targetVisibility = View.INVISIBLE;

    public FadeAnimator(View view) {
        this.view = view;
    }

    /**
     * 淡入
     */
    public void fadeIn(final Runnable runnable) {
        view.animate()
                .alpha(1.0f)
                .setDuration(FADE_DURATION_MS)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .start();
    }

    /**
     * 渐隐
     */
    public void fadeOut(final Runnable runnable) {
        view.animate()
                .withLayer()
                .alpha(0.0f)
                .setDuration(FADE_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getVisibility() != targetVisibility) {
                            view.setVisibility(targetVisibility);
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .start();
    }

    /**
     * 降为半透明
     */
    public void fadeToHalf(final Runnable runnable) {
        // Visibility is left alone, so a view that is already INVISIBLE stays hidden at half
        // alpha.
        view.animate()
                .withLayer()
                .alpha(HALF_ALPHA)
                .setDuration(FADE_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .start();
    }
}
