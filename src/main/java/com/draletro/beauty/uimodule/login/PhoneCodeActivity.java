/*
 * Base screen for the second step of phone login. It shows the number passed in the PHONE_EXTRA
 * intent extra, lets the user type a four-character code, and forwards resend and submit taps to a
 * presenter that the subclass builds. The request button starts a countdown as soon as the content
 * is set up, and each tick switches its label between the time left and a resend prompt. Each text
 * change rechecks the code length to enable or disable submit. Results come back through the
 * PhoneContract.View2 callbacks.
 */
package com.draletro.beauty.uimodule.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.io.KeyboardUtil;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.FuButton;
import com.draletro.beauty.uimodule.widget.FuTimeButton;

public abstract class PhoneCodeActivity<PRESENTER extends PhoneContract.Presenter>
        extends FuActivity implements View.OnClickListener, PhoneContract.View2 {

    public static final String PHONE_EXTRA = "phone";

    protected String phoneNumber;
    protected MaterialTilteBar titleBar;

    FuTimeButton requestCodeButton;
    FuButton submitButton;
    TextView tipText;
    EditText codeEditText;

    protected PRESENTER presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the number is already set if the superclass builds the
        // content during onCreate, since the tip text formats it in; it is null when the extra is
        // absent.
        phoneNumber = getIntent().getStringExtra(PHONE_EXTRA);
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. The click handler dereferences it, so it must be set
        // before any tap.
        presenter = createPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return UiResources.LayoutRes.activity_phone_code;
    }

    @Override
    protected void setupContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        requestCodeButton = (FuTimeButton) frameLayout.findViewById(UiResources.IdRes.req_code);
        requestCodeButton.setOnTimeElapseListener(new FuTimeButton.OnTimeElapseListener() {
            @Override
            public void onTimeElapse(int elapse) {
                // elapse is the count the button reports. While it is positive the label shows it
                // (30 gives the left-time text with 30); at zero or below the label becomes the
                // resend prompt.
                if (elapse > 0) {
                    requestCodeButton.setText(getString(UiResources.StringRes.phone_code_left_time, elapse));
                } else {
                    requestCodeButton.setText(UiResources.StringRes.resend_phone_code);
                }
            }
        });
        titleBar = (MaterialTilteBar) findViewById(UiResources.IdRes.title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener(){
            @Override
            public void onLeftClick(View view) {
                PhoneCodeActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        tipText = (TextView) frameLayout.findViewById(UiResources.IdRes.text_tip);

        requestCodeButton.setOnClickListener(this);
        // The countdown begins as soon as the content is built, before any tap on the button.
        requestCodeButton.start();
        codeEditText = (EditText) frameLayout.findViewById(UiResources.IdRes.et_code);
        submitButton = (FuButton) frameLayout.findViewById(UiResources.IdRes.submit);
        submitButton.setOnClickListener(this);

        tipText.setText(getString(UiResources.StringRes.text_input_code, phoneNumber));
        // Caps input at four characters, so the length check below passes only at exactly four.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        codeEditText.setHint(UiResources.StringRes.hint_phone_code);
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Together with the length filter, enabled is true only for exactly four
                // characters; deleting any character disables submit again.
                final boolean enabled = s.toString().length() >= 4;
                submitButton.setEnabled(enabled);
            }
        });
        // Opens the soft keyboard on the code field so typing can begin at once.
        KeyboardUtil.showKeyboard(codeEditText);
    }

    public abstract PRESENTER createPresenter();


    @Override
    public void onClick(View v) {
        // Resend asks the presenter for a new code for the same number and restarts the countdown.
        // Submit passes the typed text, which the enabled check keeps at four characters.
        if (v.getId() == UiResources.IdRes.req_code) {
            //重新请求短信
            presenter.requestCode(phoneNumber);
            requestCodeButton.start();
        } else if (v.getId() == UiResources.IdRes.submit) {
            presenter.verifyCode(phoneNumber, codeEditText.getText().toString());
        }
    }


    @Override
    public void close() {
        // 0 equals Activity.RESULT_CANCELED, so the caller gets that code whenever the screen
        // closes through here.
        setResult(0);
        finish();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onCountdownFinished(int reqId) {

    }
}
