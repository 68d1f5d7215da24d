/*
 * A base class for popup fragments hosted by FragmentHost, built on a shared frame with a title
 * bar, a content area, negative and positive buttons and a progress bar. onCreateView inflates the
 * subclass layout from getContentLayoutId into the content frame and wires the buttons to
 * onPositiveClick and onNegativeClick. It then calls initContent and attaches the enter animation
 * to the content box. finish plays the exit animation and calls finishImmediately only when that
 * animation ends. The text setters hide a control when its text is empty and do nothing before the
 * views exist.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import android.support.v4.content.ContextCompat;

public abstract class PopupFragment extends FragmentHost {
    static final String TAG = "PopupFragment";
    TextView titleView;
    LinearLayout contentLayout;
    Button negativeButton;
    RelativeLayout titleLayout;
    ProgressBar progressBar;
    Button positiveButton;
    /**
     * This listener and the negative one below send button clicks to the abstract hooks, so
     * subclasses only implement onPositiveClick and onNegativeClick.
     */
    View.OnClickListener onPositiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPositiveClick();
        }
    };

    View.OnClickListener onNegativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onNegativeClick();
        }
    };

    /**
     * Set on the popup container; returning true consumes every touch there, so it is not passed
     * on to the parent views.
     */
    View.OnTouchListener interceptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    abstract protected void onPositiveClick();

    abstract protected void onNegativeClick();

    /**
     * Needs the views from onCreateView; unlike the text setters, this method has no null check.
     */
    protected void showProgress() {
        positiveButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
    }

    protected void setNegativeText(String text) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            // Empty or null text hides the button; for example, setNegativeText("") leaves only
            // the positive button.
            negativeButton.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    protected void setPositiveText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    protected void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
            // An empty title hides the whole title bar, not just the text.
            titleLayout.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    protected void setTitleSpanned(Spanned spanned) {
        if (titleView != null) {
            titleView.setText(spanned);
            // Only null hides the bar here; an empty Spanned keeps it visible.
            titleLayout.setVisibility(spanned == null ? View.GONE : View.VISIBLE);
        }
    }

    protected void setPositiveEnabled(boolean enabled) {
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
    }

    @Override
    protected boolean isPopupStyle() {
        return true;
    }

    /**
     * Valid only after onCreateView, since positiveButton is null before then.
     */
    public boolean isPositiveEnabled() {
        return positiveButton.isEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup localRootView = (ViewGroup) inflater.inflate(UiResources.LayoutRes.layout_popup_fragment, container, false);
        contentLayout = (LinearLayout) localRootView.findViewById(UiResources.IdRes.rl_popup_fragment_content);

        FrameLayout frameLayout = (FrameLayout) localRootView.findViewById(UiResources.IdRes.fl_popup_fragment_ctn);

        // A value of 0 or less means no extra layout is inflated; the subclass can then build its
        // content inside initContent.
        if (getContentLayoutId() > 0) {
            inflater.inflate(getContentLayoutId(), frameLayout, true);
        }

        negativeButton = (Button) localRootView.findViewById(UiResources.IdRes.btn_negative);
        negativeButton.setOnClickListener(onNegativeClickListener);
        positiveButton = (Button) localRootView.findViewById(UiResources.IdRes.btn_positive);
        positiveButton.setOnClickListener(onPositiveClickListener);
        progressBar = (ProgressBar) localRootView.findViewById(UiResources.IdRes.pb_progressing);
        progressBar.setVisibility(View.GONE);
        titleLayout = (RelativeLayout) localRootView.findViewById(UiResources.IdRes.rl_popup_fragment_title_ctn);
        titleView = (TextView) localRootView.findViewById(UiResources.IdRes.tv_popup_fragment_title);
        localRootView.findViewById(UiResources.IdRes.rl_popup_fragment_ctn).setOnTouchListener(interceptTouchListener);

        // Runs after all the shared views are bound, so a subclass may call the setters from
        // initContent.
        initContent(frameLayout);
        Animation animation = createEnterAnimation();
        // setAnimation attaches the animation to run when the view is drawn, rather than starting
        // it at once the way startAnimation does.
        contentLayout.setAnimation(animation);
        // Defaults to false; a subclass overrides shouldDimBackground to fill the root with the
        // dim color.
        if (shouldDimBackground()) {
            localRootView.setBackgroundColor(ContextCompat.getColor(getContext(), UiResources.ColorRes.black_seventy_percent));
        }
        return localRootView;
    }

    abstract protected int getContentLayoutId();

    abstract protected void initContent(FrameLayout contentFrameLayout);

    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    public void finish() {
        // After detach there is no context to load the exit animation from, so the call is logged
        // and dropped, and the fragment is not finished.
        if (getContext() == null) {
            Logger.e(TAG, "call finish after been detach");
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), UiResources.AnimRes.anim_popup_out);
        // Holds the content at the animation's end state until finishImmediately runs, so the box
        // does not jump back into view.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animation);
    }

    /**
     * Subclasses can override this to use another enter animation.
     */
    public Animation createEnterAnimation() {
        return AnimationUtils.loadAnimation(getContext(), UiResources.AnimRes.anim_popup_in);
    }
}
