/*
 * Base screen for the first step of phone login: the user types a phone number, and a presenter
 * that the subclass builds is asked to request a code for it. Spaces are stripped from the text,
 * and submit is enabled once at least 11 characters remain. A tap disables submit until
 * enableSubmit or a further edit turns it back on, so the request is not sent twice from one
 * press. When SHOULD_IGNORE_EXTRA is true, the title bar's right text offers an ignore option that
 * closes the screen; otherwise it is blank and not clickable.
 */
package com.draletro.beauty.uimodule.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.AccountEditText;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.FuButton;

import org.json.JSONObject;

public abstract class PhoneInputActivity<PRESENTER extends PhoneContract.Presenter>
        extends FuActivity
        implements View.OnClickListener, PhoneContract.View2 {

    public static final String SHOULD_IGNORE_EXTRA = "EXTRA_SHOULD_IGNORE";


    private MaterialTilteBar titleBar;
    private FuButton submitButton;
    private AccountEditText phoneEditText;
    protected String phoneNumber;
    protected PRESENTER presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shouldIgnore = getIntent().getBooleanExtra(SHOULD_IGNORE_EXTRA, false);
        // titleBar is assigned in setupContent, so this relies on the content having been set up
        // during super.onCreate.
        TextView rightTitle = titleBar.getRightTitle();
        rightTitle.setClickable(shouldIgnore);
        rightTitle.setTextColor(Color.BLACK);
        rightTitle.setText(shouldIgnore ? getString(UiResources.StringRes.ignore) : "");
        // The listener is attached only in ignore mode; without the extra, the flag defaults to
        // false.
        if (shouldIgnore) {
            rightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // Created after the content exists; onClick dereferences it on submit.
        presenter = createPresenter();
    }


    @Override
    protected int getLayoutResId() {
        return UiResources.LayoutRes.activity_phone_input;
    }

    @Override
    protected void setupContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        submitButton = (FuButton) frameLayout.findViewById(UiResources.IdRes.submit);
        phoneEditText = (AccountEditText) frameLayout.findViewById(UiResources.IdRes.et_phone);
        titleBar = (MaterialTilteBar) frameLayout.findViewById(UiResources.IdRes.title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                PhoneInputActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        EditText editText = phoneEditText.getEditText();
        phoneEditText.setSupportTextAccount(false);
        editText.setHint(UiResources.StringRes.hint_phone_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before counting, so a display such as 123 4567 8901 counts as
                // 11 and enables submit.
                final int length = s.toString().replaceAll(" ", "").length();
                final boolean enabled = length >= 11;
                submitButton.setEnabled(enabled);
                // Stored without spaces on every change, so the field tracks what is currently
                // typed.
                phoneNumber = s.toString().replaceAll(" ", "");
            }
        });
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == UiResources.IdRes.submit) {
            // Disabled before the request so a second tap cannot send another one; enableSubmit
            // re-enables it.
            v.setEnabled(false);
            // Reads and strips the field again instead of using the stored value.
            String phoneNumber = phoneEditText.getEditText().getText().toString().replaceAll(" ", "");
            presenter.requestCode(phoneNumber);
        }
    }

    /**
     * Empty here; subclasses may override it to react to error codes.
     */
    @Override
    public void onErrorCode(int errorCode) {

    }

    /**
     * Empty here; subclasses may override it to handle parsed response data.
     */
    @Override
    public void onResponse(@Nullable JSONObject data) {

    }

    /**
     * Re-enables submit after onClick disabled it. Editing the text also recomputes the state
     * through the watcher.
     */
    public void enableSubmit() {
        submitButton.setEnabled(true);
    }

    public abstract PRESENTER createPresenter();

    @Override
    public void close() {
        // 0 equals Activity.RESULT_CANCELED, which the caller receives on this close.
        setResult(0);
        finish();
    }
}
