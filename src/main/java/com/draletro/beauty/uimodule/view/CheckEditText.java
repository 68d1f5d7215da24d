/*
 * A framed text field with a clear button and a tip line that switches the whole view into a
 * warning look. A TextWatcher widens and enlarges the field once it holds text and shrinks it back
 * when it empties. The same watcher keeps the clear button in step with the text and, when
 * limitEnabled is set, removes a shown tip on any change. setTips switches between the normal and
 * warning looks and animates the tip in when it first appears. Focus changes and clear clicks are
 * handled here first and then passed to optional outside listeners.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class CheckEditText extends FrameLayout{

    protected EditText editText;
    protected Button clearButton;
    protected TextView tipsText;
    protected RelativeLayout editContainer;

    /**
     * Outside listener that receives every focus change after this view has updated the clear
     * button.
     */
    View.OnFocusChangeListener editFocusListener;
    /**
     * Outside listener called on every clear click, even when the field was already empty.
     */
    View.OnClickListener clearClickListener;

    /**
     * When true, any text change hides a shown tip. See setLimitEnabled.
     */
    boolean limitEnabled = true;
    /**
     * Tracks whether the field has the wide, text-filled layout, so the layout changes only on a
     * real switch.
     */
    boolean expanded = false;

    Handler handler;

    /**
     * Pixel sizes read from dimensions; they are applied with COMPLEX_UNIT_PX so they are not
     * scaled a second time.
     */
    int normalTextSize;
    int hintTextSize;

    public CheckEditText(Context context) {
        this(context, null);
    }

    public CheckEditText(Context context, AttributeSet attrs)  {
        this(context, attrs, 0);
    }

    public CheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_check_edittext, this);
        handler = new Handler();
        editText = (EditText) findViewById(UiResources.IdRes.et_checkedittext_text);
        clearButton = (Button) findViewById(UiResources.IdRes.btn_checkedittext_clear);
        tipsText = (TextView) findViewById(UiResources.IdRes.tv_checkedittext_tips);
        editContainer = (RelativeLayout) findViewById(UiResources.IdRes.rl_checkedittext_text);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusChangeListener);
        clearButton.setOnClickListener(clearListener);
        editContainer.setOnClickListener(containerClickListener);

        hintTextSize = (int) getResources().getDimension(UiResources.DimenRes.checkedittext_hint_text_size);
        normalTextSize = (int) getResources().getDimension(UiResources.DimenRes.checkedittext_normal_text_size);
    }

    /**
     * A tap anywhere in the container focuses the field, moves the cursor to the end and raises
     * the keyboard.
     */
    OnClickListener containerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            editText.requestFocus();
            editText.setSelection(editText.length());
            KeyboardUtil.showKeyboard(editText, 1);
        }
    };

    OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The clear button shows only while the field is focused and holds text.
                clearButton.setVisibility(StringUtils.isEmpty(editText.getText().toString()) ? INVISIBLE : VISIBLE);
            } else {
                clearButton.setVisibility(INVISIBLE);
            }
            if (editFocusListener != null) {
                editFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    OnClickListener clearListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing an empty field is skipped, but the outside listener below still runs.
            if (editText.length() > 0) {
                TextKeyListener.clear(editText.getText());
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText);
            }
            if (clearClickListener != null) {
                clearClickListener.onClick(v);
            }
        }
    };

    public void setEditOnFocucChangeListener(OnFocusChangeListener listener) {
        this.editFocusListener = listener;
    }

    /**
     * A null or empty message returns the view to normal: margins reset, tip hidden, transparent
     * background (alpha 0), black text and gray clear icon. Any other message turns the text white
     * on the warning color.
     */
    public void setTips(String message) {
        if (TextUtils.isEmpty(message)) {
            hideTips();
            tipsText.setVisibility(GONE);
            setBackgroundColor(0x00FFFFFF);
            editText.setTextColor(Color.BLACK);
            clearButton.setBackgroundResource(UiResources.DrawableRes.pull_down_clear_gray);
        } else {
            editText.setTextColor(Color.WHITE);
            clearButton.setBackgroundResource(UiResources.DrawableRes.pull_down_clear_white);
            setBackgroundColor(getResources().getColor(UiResources.ColorRes.app_warning));
            // The tip text and animation are applied only while the tip is hidden, so a second
            // message sent while one is showing keeps the first text.
            if (tipsText.getVisibility() == GONE) {
                tipsText.setText(message);
                tipsText.setVisibility(VISIBLE);
                showTips();
            }
        }
    }

    public void setHintText(String hintText) {
        editText.setHint(hintText);
    }

    public void setClearButtonListener(OnClickListener listener) {
        this.clearClickListener = listener;
    }

    /**
     * Moves the field up and the tip down over 100 ms; hideTips puts the margins back.
     */
    public void showTips() {
        // margin top adjust
        final int delta = MiscUtil.dpToPxApp(6);
        final int margin = MiscUtil.dpToPxApp(10);

        // The field's top margin goes from 10 dp to 10 - 6 = 4 dp as the fraction rises from 0 to
        // 1.
        ValueAnimator marginAnimator = ValueAnimator.ofFloat(0, 1);
        marginAnimator.setTarget(editText);
        marginAnimator.setDuration(100).start();
        marginAnimator.setInterpolator(new AccelerateInterpolator());
        marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                float factor = (Float) animation.getAnimatedValue();
                params.setMargins(0, margin - (int)(factor * delta), 0, 0);
                editText.setLayoutParams(params);
            }
        });

        int offset = MiscUtil.dpToPxApp(10);
        Animation animation = new TranslateAnimation(0, 0, 0, offset);
        animation.setDuration(100);
        animation.setFillBefore(false);
        // Fill-after keeps the tip at its moved position, 10 dp lower, once the animation ends.
        animation.setFillAfter(true);
        tipsText.startAnimation(animation);

    }

    /**
     * Restores the 10 dp margins that showTips changes: the top of the field and the bottom of the
     * tip.
     */
    public void hideTips() {
        int margin = MiscUtil.dpToPxApp(10);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        editText.setLayoutParams(params);
        editText.invalidate();
        margin = MiscUtil.dpToPxApp(10);
        params = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        tipsText.setLayoutParams(params);
        tipsText.invalidate();
    }

    public EditText getEditText() {
        return editText;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The length after the change is the old length plus inserted minus removed
            // characters. Deleting the only character of "a" gives 1 + 0 - 1 = 0, which collapses
            // the field.
            if (s.length() + after - count <= 0) {
                if (expanded) {
                    expanded = false;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                    // For an empty field, wrap its width, center it vertically and use the hint
                    // text size.
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    editText.setLayoutParams(layoutParams);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
                }
            } else {
                if (!expanded) {
                    expanded = true;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                    // For a non-empty field, fill the width, center the text and use the normal
                    // text size.
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    editText.setGravity(Gravity.CENTER);
                    editText.setLayoutParams(layoutParams);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearButton.setVisibility(s.toString().length() == 0 ? INVISIBLE : VISIBLE);
            // Typing removes a shown tip only while limitEnabled is true.
            if (tipsText.getVisibility() == VISIBLE && limitEnabled) {
                setTips(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

}
