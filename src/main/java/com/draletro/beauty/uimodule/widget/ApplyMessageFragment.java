/*
 * Shows a popup for sending a friend request. initContent reads the target and sender details from
 * the fragment arguments, builds a title naming the target, and pre-fills an edit box with a
 * greeting naming the sender. The box takes focus, which posts a request to show the soft
 * keyboard, and its editor actions run the same send path as the positive button. onPositiveClick
 * passes the text, target uid and send channel to the host, which onAttach casts to ApplyCallback,
 * and then closes; the negative button only hides the keyboard and closes.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.LoginHelper;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.TextLengthUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

public class ApplyMessageFragment extends PopupFragment {

    /**
     * Bundle keys read once in initContent; callers must store the target uid and channel under
     * these exact strings.
     */
    public static final String ARG_TARGET_UID = "target uid";    
    public static final String ARG_TARGET_FACEUID = "target faceuid";
    public static final String ARG_TARGET_NICKNAME = "target nickname";
    public static final String ARG_SEND_CHANNEL = "send channel";
    public static final String ARG_IF_REGISTER_APPLY = "if_register_apply";
    public static final String ARG_USER_FACEU_ID = "user_faceu_id";
    public static final String ARG_USER_NICKNAME = "user_nickname";

    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_SEARCH = 1;
    public static final int SOURCE_NEARBY = 2;



    String targetUid;
    String targetNickname;
    String targetFaceuId;
    String userNickname;
    String userFaceuId;
    int sendChannel;
    boolean ifRegisterApply = false;
    EditText messageEdit;
    Button clearButton;

    /**
     * Set in onAttach only when the host implements ApplyCallback; otherwise it stays null, and
     * sending then just closes the popup.
     */
    ApplyCallback applyCallback;

    /**
     * 申请回调
     */
    public interface ApplyCallback {
        /**
         * 申请提交回调
         * @param uid 目标用户
         * @param message 申请信息
         */
        void onApplySent(String uid, String message, int destSource);
    }

    /**
     * 编辑框获得焦点回调
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Posting defers showing the keyboard until after the current focus change is
                // handled, on the looper of the thread running this listener.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.showKeyboard(messageEdit,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    };

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // A host that does not implement ApplyCallback throws ClassCastException here; it is
        // logged rather than rethrown, so the popup still opens without a receiver.
        try {
            this.applyCallback = (ApplyCallback) this.getHost();
        }
        catch (Exception e) {
            Logger.e("onAttach error", e.toString());
        }
    }

    @Override
    protected int getContentLayoutId() {
        return UiResources.LayoutRes.layout_applymsg_fragment;
    }

    @Override
    protected void initContent(FrameLayout layoutContent) {
        Bundle arguments = getArguments();
        targetUid = arguments.getString(ARG_TARGET_UID);
        targetFaceuId = arguments.getString(ARG_TARGET_FACEUID);
        targetNickname = arguments.getString(ARG_TARGET_NICKNAME);
        // A missing channel reads as 0, the same value as SOURCE_UNKNOWN.
        sendChannel = arguments.getInt(ARG_SEND_CHANNEL);
        ifRegisterApply = arguments.getBoolean(ARG_IF_REGISTER_APPLY,false);
        userFaceuId = arguments.getString(ARG_USER_FACEU_ID, "");
        userNickname = arguments.getString(ARG_USER_NICKNAME, "");

        messageEdit = (EditText)layoutContent.findViewById(UiResources.IdRes.et_apply_message);
        clearButton = (Button) layoutContent.findViewById(UiResources.IdRes.btn_apply_msg_clear);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEdit.setText("");
            }
        });

        // Falls back to the faceu id when the nickname is null or empty; only the name gets the
        // accent color, and the fixed text around it is black.
        String name = "<font color=\"#32dac3\">" + (!StringUtils.isEmpty(targetNickname) ? targetNickname : targetFaceuId) +"</font>";
        setTitleSpanned(Html.fromHtml("<font color=\"#000000\">" +"给 " + "</font>" + name + "<font color=\"#000000\">"  + " 发送好友申请"  + "</font>"));

        String myName;
        // The register flow names the sender from the arguments (nickname, else faceu id);
        // otherwise the faceu id of the logged-in account is looked up.
        if(ifRegisterApply) {
            myName = StringUtils.isEmpty(userNickname) ? userFaceuId : userNickname;
        } else {
            myName = LoginHelper.getLoginInfoByUid(AppCore.getInstance().getLoginInfo().getUid()).getFaceuid();
        }
        messageEdit.setText("我是" + myName);
        // Puts the cursor after the pre-filled greeting, so typing appends to it.
        messageEdit.setSelection(messageEdit.getText().length());
        messageEdit.setOnFocusChangeListener(focusChangeListener);
        messageEdit.requestFocus();
        messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, none, next and unspecified actions all send; returning false still lets
                // the editor run its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    onPositiveClick();
                }

                return false;
            }
        });
        // Caps the message with TextLengthUtils at a limit of 20.
        messageEdit.addTextChangedListener(TextLengthUtils.limitInputLength(messageEdit, 20));
        setNegativeText(getString(UiResources.StringRes.str_cancel));
        setPositiveText(getString(UiResources.StringRes.str_settings_send_feedback));

    }

    @Override
    protected void onNegativeClick() {
        KeyboardUtil.hideKeyboard(getActivity(), messageEdit);
        finish();
    }

    @Override
    protected void onPositiveClick() {
        // The text is read before the keyboard is hidden; with no callback the message is dropped
        // and the popup still closes.
        final String message = messageEdit.getText().toString();
        KeyboardUtil.hideKeyboard(getActivity(), messageEdit);

        if(applyCallback != null) {
            applyCallback.onApplySent(targetUid, message, sendChannel);
        }
        finish();
    }

}
