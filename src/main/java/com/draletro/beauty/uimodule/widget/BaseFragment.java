/*
 * Builds a prompt box over the page. It inflates a base layout, puts the subclass's content layout
 * inside its frame, and wires the cancel button, the ok button and a tap outside the box. Title,
 * subtitle, button row, button texts and the enter animation come from the arguments. Then the
 * setup hooks run in order. Ok finishes with RESULT_OK and cancel with RESULT_CANCELED.
 * setCancelEnabled decides whether the cancel button, an outside tap and the back key can close
 * the box.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FragmentHost;

/**
 * Prompt box shown over the page: an optional title, the subclass's content and the cancel and ok
 * buttons. Title, button texts, the cancel text's weight and colour and the enter animation come
 * from the arguments that PromptBundleConfig fills.
 */
public abstract class BaseFragment extends FragmentHost {
    /**
     * These keys are read from the arguments and must match, character for character, the strings
     * the writer of the bundle uses.
     */
    static final String KEY_TITLE = "prompfragment:title";
    static final String KEY_SUB_TITLE = "prompfragment:sub_title";
    static final String KEY_NEED_SHOW_BOTTOM = "promptfragment:needshowbottom";
    static final String KEY_NEGATIVE = "promptfragment:negative";
    static final String KEY_CANCEL_BOLD = "promptfragment:cancel_bold";
    static final String KEY_CANCEL_COLOR = "promtfragment:cancel_color";
    static final String KEY_NEED_ANIM = "promptfragment:needanim";
    static final String KEY_POSITIVE = "promptfragment:positive";

    protected ViewGroup container;
    View rootView;
    TextView titleView;
    Button cancelButton;
    Button okButton;
    boolean cancelEnabled = true;

    /**
     * Of the two content hooks getLayoutId wins when non-zero; 0 from both means the content frame
     * stays empty.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(UiResources.LayoutRes.layout_prompt_base_fragment, parent, false);
        container = (ViewGroup) rootView.findViewById(UiResources.IdRes.ll_prompt_container);
        titleView = (TextView) rootView.findViewById(UiResources.IdRes.tv_prompt_title);
        cancelButton = (Button) rootView.findViewById(UiResources.IdRes.btn_prompt_cancel);
        okButton = (Button) rootView.findViewById(UiResources.IdRes.btn_prompt_ok);
        FrameLayout content = (FrameLayout) rootView.findViewById(UiResources.IdRes.fl_prompt_content);
        // For example, getLayoutId 0 and getLayoutResId R inflates R.
        int layoutId = getLayoutId() != 0 ? getLayoutId() : getLayoutResId();
        if (layoutId != 0) {
            // attachToRoot is true, so the content is added straight into the frame.
            inflater.inflate(layoutId, content, true);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        // The root covers the whole page, so a tap outside the box cancels, but only while
        // cancelling is enabled.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelEnabled) {
                    onCancel();
                }
            }
        });
        // A clickable box consumes taps inside it, so they do not fall through to the root and
        // cancel.
        container.setClickable(true);

        Bundle args = getArguments();
        String title = args == null ? null : args.getString(KEY_TITLE);
        titleView.setText(title);
        // A missing or empty title hides the title view instead of leaving a blank line; the
        // subtitle below works the same way.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        String subTitle = args == null ? null : args.getString(KEY_SUB_TITLE);
        TextView subTitleView = (TextView) rootView.findViewById(UiResources.IdRes.tv_prompt_sub_title);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        // The default is true, so the button row is hidden only when the key is explicitly false.
        if (args != null && !args.getBoolean(KEY_NEED_SHOW_BOTTOM, true)) {
            rootView.findViewById(UiResources.IdRes.ll_prompt_buttons).setVisibility(View.GONE);
        }
        if (args != null && args.getString(KEY_NEGATIVE) != null) {
            // Bold defaults to false and the colour to the button's current text colour; this call
            // also makes the cancel button visible.
            setCancelButton(args.getString(KEY_NEGATIVE), args.getBoolean(KEY_CANCEL_BOLD),
                    args.getInt(KEY_CANCEL_COLOR, cancelButton.getCurrentTextColor()));
        }
        if (args != null && args.getString(KEY_POSITIVE) != null) {
            setOkButtonText(args.getString(KEY_POSITIVE));
        }

        // The hooks run after the arguments are applied, so a hook that calls
        // setCancelEnabled(false) hides a cancel button the arguments just showed.
        setupContent(content);
        onSetupView(content);
        initView(content);
        onDataReady();

        // The enter animation plays when there are no arguments or the key is not set to false.
        if (args == null || args.getBoolean(KEY_NEED_ANIM, true)) {
            container.startAnimation(AnimationUtils.loadAnimation(inflater.getContext(), UiResources.AnimRes.anim_popup_in));
        }
        return rootView;
    }

    protected void setupContent(FrameLayout frameLayout) {
    }

    protected void onSetupView(FrameLayout container) {
    }

    protected void initView(FrameLayout rootView) {
    }

    protected void onDataReady() {
    }

    /**
     * Ok and cancel go through two layers, so a subclass can override either the click entry or
     * the result step.
     */
    protected void onOk() {
        onPositiveClick();
    }

    protected void onCancel() {
        onNegativeClick();
    }

    protected void onPositiveClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    protected void onNegativeClick() {
        cancelAndFinish();
    }

    protected void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** whether the box can be cancelled: the cancel button, a tap outside, the back key */
    protected void setCancelEnabled(boolean enabled) {
        cancelEnabled = enabled;
        // The same flag goes to setBackPressEnabled, and onKeyDown below also swallows back while
        // it is off.
        setBackPressEnabled(enabled);
        // Needs onCreateView to have run first; before that cancelButton is null.
        cancelButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected void setCancelButton(String text, boolean bold, int color) {
        cancelButton.setText(text);
        cancelButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        cancelButton.setTextColor(color);
        // Setting the text always shows the button, which undoes a hide from
        // setCancelEnabled(false).
        cancelButton.setVisibility(View.VISIBLE);
    }

    protected void setOkButtonText(String text) {
        okButton.setText(text);
    }

    /** shows or hides the dim layer behind the box */
    protected void setBackgroundEnabled(boolean enabled) {
        if (enabled) {
            rootView.setBackgroundResource(UiResources.ColorRes.black_seventy_percent);
        } else {
            rootView.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While cancelling is disabled the back key is consumed and does nothing; otherwise it
        // goes to the host's handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected boolean isTransparentOverlay() {
        return true;
    }
}
