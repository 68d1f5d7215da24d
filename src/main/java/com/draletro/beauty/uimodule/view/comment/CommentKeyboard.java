/*
 * Comment input panel: a text field and send button inside a layout that reports soft-keyboard
 * changes. When the keyboard opens, the inner layout is scrolled up by the keyboard's height and
 * given a dim, clickable background that hides the input on tap; when it closes, scroll and
 * background are reset. Sending by button, Done action or Enter key-down passes non-empty text to
 * the InputListener, then hides the keyboard, clears the field and restores the default hint.
 */
package com.draletro.beauty.uimodule.view.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.view.KeyboardRelativeLayout;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class CommentKeyboard extends RelativeLayout implements KeyboardRelativeLayout.KeyboardListener {
    private final static String TAG = "CommentKeyboard";

    Context mContext;

    KeyboardRelativeLayout keyboardLayout;

    RelativeLayout inputLayout;
    EditText inputEdit;
    Button sendButton;

    InputListener inputListener;

    /**
     * lastKeyboardHeight is nonzero while the layout is raised, so raising and lowering each
     * happen once per keyboard show and hide; keyboardHeight keeps the latest positive height for
     * the scroll.
     */
    int lastKeyboardHeight = 0;
    int keyboardHeight = 0;

    View.OnClickListener hideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideInput();
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter counts only on ACTION_DOWN so one key press sends once; event may be null for
            // action-button events.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                send();
                return true;
            }
            return false;
        }
    };

    public interface InputListener {
        void onSend(String content);
    }

    public CommentKeyboard(Context context) {
        this(context, null);
    }

    public void setInputLsn(InputListener lsn) {
        inputListener = lsn;
    }

    public CommentKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, so the lookups below find the inflated children.
        inflater.inflate(UiResources.LayoutRes.layout_comment_keyboard, this);

        keyboardLayout = (KeyboardRelativeLayout) findViewById(UiResources.IdRes.rl_comment_keyboard);
        inputLayout = (RelativeLayout) findViewById(UiResources.IdRes.rl_comment_keyboard_input);
        inputEdit = (EditText) findViewById(UiResources.IdRes.et_comment_keyboard_input);
        sendButton = (Button) findViewById(UiResources.IdRes.btn_comment_keyboard_sure);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        inputEdit.setOnEditorActionListener(editorActionListener);

        keyboardLayout.setKeyboardListener(this);
    }

    public void showWithHint(String str) {
        if (inputEdit != null) {
            inputEdit.setHint("回复" + str);
            // Input mode is switched on at once rather than waiting for the keyboard callback.
            KeyboardUtil.showKeyboard(inputEdit);
            setInputMode(true);
        }
    }

    public void hideInput() {
        if (inputEdit != null) {
            KeyboardUtil.hideKeyboard(mContext, inputEdit);
            setInputMode(false);
        }
    }

    void setInputMode(boolean inputMode) {
        keyboardLayout.setOnClickListener(inputMode ? hideClickListener : null);
        keyboardLayout.setClickable(inputMode);
        keyboardLayout.setBackgroundColor(inputMode ? ContextCompat.getColor(mContext, UiResources.ColorRes.black_eighty_percent)
                : ContextCompat.getColor(mContext, UiResources.ColorRes.transparent));
    }

    public void addKeyboardCallback(Activity activity) {
        keyboardLayout.attachActivity(activity);
    }

    public void removeKeyboardCallback(Activity activity) {
        keyboardLayout.detachActivity(activity);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int distance) {
        // Example: a 600 px keyboard opening raises the layout by 600; a later change to 650 only
        // updates keyboardHeight without scrolling again; distance 0 then lowers it.
        if (distance > 0) {
            keyboardHeight = distance;
        }
        if (lastKeyboardHeight == 0 && distance > 0) {
            lastKeyboardHeight = distance;
            applyKeyboardPadding();
        }
        if (lastKeyboardHeight != 0 && distance == 0) {
            lastKeyboardHeight = distance;
            resetKeyboardPadding();
        }
    }

    void applyKeyboardPadding() {
        if (keyboardLayout == null) return;
        setRlKeyboardBottomMargin(true);
    }

    void resetKeyboardPadding() {
        if (keyboardLayout == null) return;
        setRlKeyboardBottomMargin(false);
    }

    /**
     * 根据键盘高度滚动RlKeyboard
     * @param adjustTop 是否抬高
     */
    void setRlKeyboardBottomMargin(boolean adjustTop) {
        int offset = 0;
        if (adjustTop) {
            offset = keyboardHeight;
        }
        // scrollTo shifts the layout's content up by offset; an offset of 0 restores it.
        keyboardLayout.scrollTo(0, offset);

        setInputMode(adjustTop);
    }

    void send() {
        if (inputEdit == null || inputListener == null) return;

        String inputTxt = inputEdit.getText().toString();
        // Empty text is ignored and leaves the keyboard open.
        if (StringUtils.isEmpty(inputTxt)) return;
        inputListener.onSend(inputTxt);

        hideInput();
        inputEdit.setText("");
        inputEdit.setHint("评论");
    }

}
