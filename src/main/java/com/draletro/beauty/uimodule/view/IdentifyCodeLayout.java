/*
 * Builds a row of CODE_LENGTH single-character input boxes for a verification code and reports the
 * joined code to a CodeListener after every edit. Each box carries its index as a view tag. The
 * text watcher, key listener and focus listeners read that tag to move focus forward after a
 * character, move it back on delete, and keep currentIndex on the focused box. When the container
 * itself gains focus, it forwards focus and the soft keyboard to that box. showErrorColor tints
 * every box, and the next edit restores the normal color.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.draletro.beauty.uimodule.UiResources.ColorRes;
import com.draletro.beauty.uimodule.UiResources.IdRes;
import com.draletro.beauty.uimodule.UiResources.LayoutRes;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class IdentifyCodeLayout extends LinearLayout {
    /**
     * Number of boxes built in the constructor; every loop in this class runs up to it, so
     * editTexts holds exactly this many entries.
     */
    public final static int CODE_LENGTH = 4;

    public interface CodeListener {
        void onCodeChanged(String code);
    }

    int normalColor;
    int warningColor;

    /**
     * Index of the box that last gained focus or that typing advanced to; it starts at the first
     * box and is where container focus is forwarded.
     */
    int currentIndex = 0;

    List<IdentifyCodeEditText> editTexts;

    CodeListener codeListener;

    /**
     * One watcher per box, bound to that box's index.
     */
    class CodeTextWatcher implements TextWatcher {
        int index;

        public CodeTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character in any box but the last moves focus to the next box; with CODE_LENGTH
            // 4 and index 3, index + 1 equals 4, so focus stays on the last box.
            if (s.toString().length() == 1 && index + 1 != CODE_LENGTH) {
                currentIndex = index + 1;
                editTexts.get(currentIndex).requestFocus();
            }

            // Joins boxes from the first up to the first empty one, so texts "1", "", "3", "4"
            // give "1"; the listener sees partial codes and gets a full-length string only once
            // every box is filled.
            String code = "";
            for (int i = 0; i < CODE_LENGTH; ++i) {
                String curCode = editTexts.get(i).getText().toString();
                if (curCode.length() == 0) {
                    break;
                }
                code += curCode;
            }
            if (codeListener != null) {
                codeListener.onCodeChanged(code);
            }

            // Any edit, including clearing, removes the warning tint left by showErrorColor.
            for (int i = 0; i < CODE_LENGTH; ++i) {
                editTexts.get(i).setTextColor(normalColor);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    EditText edt = (EditText) v;

                    // The tag is the index set in the constructor.
                    int index = (int) v.getTag();

                    String content = edt.getText().toString();
                    // Delete in an empty box clears the previous box and moves focus to it; in the
                    // first box, or in a box that still has text, nothing extra happens.
                    if (index > 0 && content.length() == 0) {
                        editTexts.get(index - 1).requestFocus();
                        editTexts.get(index - 1).setText("");
                    }
                }
            }
            // Returning false leaves the key for the EditText's own handling.
            return false;
        }
    };

    OnFocusChangeListener containerFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Redirects container focus to the tracked box and opens the keyboard on it.
                editTexts.get(currentIndex).requestFocus();
                KeyboardUtil.showKeyboard(editTexts.get(currentIndex), 1);
            }
        }
    };

    OnFocusChangeListener itemFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                currentIndex = (int) v.getTag();
            }
        }
    };

    public IdentifyCodeLayout(Context context) {
        this(context, null);
    }

    public IdentifyCodeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public IdentifyCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);

        editTexts = new ArrayList<>();

        for (int i = 0; i < CODE_LENGTH; ++i) {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(LayoutRes.edittext_identifying_code, this, false);
            IdentifyCodeEditText editText = (IdentifyCodeEditText) rl.findViewById(IdRes.icet_edit_text);

            // Weight 1 with MATCH_PARENT gives each box an equal share of the row, with 12dp of
            // margin on either side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            lp.leftMargin = lp.rightMargin = MiscUtil.dpToPxApp(12);
            addView(rl, i, lp);
            // The listeners attached below cast this tag back to int, so it must be set on each
            // box.
            editText.setTag(i);
            editText.addTextChangedListener(new CodeTextWatcher(i));
            editText.setOnFocusChangeListener(itemFocusListener);
            editText.setOnKeyListener(keyListener);

            editTexts.add(editText);
        }

        setOnFocusChangeListener(containerFocusListener);

        normalColor = getResources().getColor(ColorRes.app_text);
        warningColor = getResources().getColor(ColorRes.app_warning);
    }

    public void setCodeCallback(CodeListener listener) {
        codeListener = listener;
    }

    public void showErrorColor() {
        for (int i = 0; i < CODE_LENGTH; ++i) {
            editTexts.get(i).setTextColor(warningColor);
        }
    }

    /**
     * Each setText fires that box's watcher, so the listener is called once per box with an empty
     * code. Focusing the first box then resets currentIndex to 0 through itemFocusListener.
     */
    public void clear() {
        for (int i = 0; i < CODE_LENGTH; ++i) {
            editTexts.get(i).setText("");
        }

        editTexts.get(0).requestFocus();
    }

    /**
     * Returns the box at currentIndex, the one that last received focus.
     */
    public EditText getActivityEdit() {
        return editTexts.get(currentIndex);
    }
}
