/*
 * Account input field built on CheckEditText that switches its inner EditText between numeric and
 * text input and spaces out numeric accounts. When text accounts are allowed, the first character
 * typed picks the input type. In numeric mode the text is reformatted whenever it reaches 4 or 9
 * characters, and the filter caps it at 13. setAccount fills the field from a stored value, and
 * getAccount strips the spaces again for numeric entries.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.sdk.utils.AccountFormatUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

public class AccountEditText extends CheckEditText {
    /**
     * Set only through setSupportTextAccount; while false, the watcher never changes the input
     * type.
     */
    boolean supportTextAccount = false;

    /**
     * 过长的ID的检查
     */
    class NumericLengthFilter extends InputFilter.LengthFilter {
        public NumericLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence filtered;
            // The cap applies only in numeric mode; returning null from an InputFilter accepts the
            // edit unchanged.
            if (InputType.TYPE_CLASS_NUMBER == editText.getInputType()) {
                filtered = super.filter(source, start, end, dest, dstart, dend);
            } else {
                // 文本帐号不限制长度
                filtered = null;
            }

            return filtered;
        }
    }

    TextWatcher accountFormatWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  final int count) {
            final String accountText = s.toString();

            if (supportTextAccount) {
                // An emptied field returns to text mode so the next first character can choose
                // again.
                if (0 == accountText.length()) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                if (1 == accountText.length()) {

                    if (Character.isDigit(accountText.charAt(0))) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }


            if (InputType.TYPE_CLASS_NUMBER == editText.getInputType() && (4 == accountText.length() || 9 == accountText.length())) {
                // setText is posted rather than called inside the running TextWatcher callback;
                // afterwards the cursor is moved to the end of the new text.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setText(AccountFormatUtils.addSpaces(accountText));
                        editText.setSelection(editText.getText().toString().length());
                    }
                });
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public AccountEditText(Context context) {
        this(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        editText.addTextChangedListener(accountFormatWatcher);
        // The limit of 13 counts every character, inserted spaces included.
        editText.setFilters(new NumericLengthFilter[]{new NumericLengthFilter(13)});
    }


    /***
     * 设置是否支持文本帐号输入.如果不支持，只能输入数字
     */
    public void setSupportTextAccount(boolean isSupport) {
        if (isSupport) {
            supportTextAccount = true;
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            supportTextAccount = false;
        }
    }

    /***
     * 设置帐号
     */
    public void setAccount(String account) {

        // 不是数字帐号，就可以输入文本帐号
        int type = LoginHelper.getAccountType(account);
        // Only type 2 values are normalized and spaced, and they switch to numeric input only when
        // the first character is a digit. Type 1 switches to text, and any other type keeps the
        // current input type.
        if (type == 2) {
            account = StringUtils.normalize(account);
            account = AccountFormatUtils.addSpaces(account);
            if (0 < account.length() && Character.isDigit(account.charAt(0))) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else if (LoginHelper.getAccountType(account) == 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        editText.setText(account);

        clearButton.setVisibility(View.INVISIBLE);
    }

    /***
     * 去除掉空格后的Account
     */
    public String getAccount() {
        String account;
        // Spaces are removed only in numeric mode, where the watcher inserts them; text accounts
        // come back as typed.
        if (InputType.TYPE_CLASS_NUMBER == editText.getInputType()) {
            account = AccountFormatUtils.removeSpaces(editText.getText().toString());
        } else {
            account = editText.getText().toString();
        }
        return account;
    }

}
