/*
 * Shows a prompt with text taken from its arguments and routes the positive and negative buttons
 * to a PromptListener found on the parent fragment or the activity. A listener that returns true
 * handles the click itself. Otherwise the fragment sets a result carrying its own arguments bundle
 * and finishes.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

public class PromptFragment extends BaseFragment {
    public static final String CONTENT_KEY = "promptfragment:content";
    public static final String HAS_BACKGROUND_KEY = "hasBackground";
    public static final String HEIGHT_SELF_ADAPTION_KEY = "heightSelfAdption";

    public interface PromptListener {
        boolean onPositive(int requestCode, PromptFragment fragment);
        boolean onNegative(int requestCode, PromptFragment fragment);
    }

    TextView contentView;
    PromptListener listener;

    @Override
    protected int getLayoutId() {
        // HEIGHT_SELF_ADAPTION_KEY, false by default, selects the alternative height_self_adaption
        // layout.
        if (getArguments().getBoolean(HEIGHT_SELF_ADAPTION_KEY, false)) {
            return UiResources.LayoutRes.layout_confirm_fragment_height_self_adaption;
        } else {
            return UiResources.LayoutRes.layout_confirm_fragment;
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        android.support.v4.app.Fragment parentFragment = getParentFragment();
        // The parent fragment takes precedence. If the chosen host does not implement
        // PromptListener, the listener stays null and both buttons fall back to the default
        // result.
        if (parentFragment == null){
            if (activity instanceof PromptListener) {
                listener = (PromptListener) activity;
            }
        } else {
            if (parentFragment instanceof PromptListener) {
                listener = (PromptListener) parentFragment;
            }
        }
    }

    @Override
    protected void onSetupView(FrameLayout container){
        contentView = (TextView)container.findViewById(UiResources.IdRes.tv_confirm_fragment_content);
        contentView.setText(getArguments().getCharSequence(CONTENT_KEY));
        // Requires the inherited container's params to be RelativeLayout params, and gives it 30
        // dp margins on both sides.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams ) this.container.getLayoutParams();
        lp.leftMargin = StringUtils.dip2px(getContext(), 30);
        lp.rightMargin = StringUtils.dip2px(getContext(), 30);
        this.container.setLayoutParams(lp);
        // The background is on unless HAS_BACKGROUND_KEY is false.
        setBackgroundEnabled(getArguments().getBoolean(HAS_BACKGROUND_KEY, true));
    }

    @Override
    protected void onNegativeClick() {
        // Short-circuits, so a null listener goes straight to RESULT_CANCELED.
        if (listener == null || !listener.onNegative(getRequestCode(), this)) {
            setResult(Activity.RESULT_CANCELED, getArguments());
            finish();
        }
    }

    @Override
    protected void onPositiveClick() {
        if (listener == null || !listener.onPositive(getRequestCode(), this)) {
            setResult(Activity.RESULT_OK, getArguments());
            finish();
        }
    }
}
