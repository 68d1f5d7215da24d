/*
 * Text field that reports two keyboard events to an OnKeyDownListener. One is the back key while
 * an input method is active, caught before the input method sees it. The other is the end of
 * composing text, caught through a wrapping InputConnection. The listener is held by a
 * WeakReference, so the caller must keep its own reference or callbacks stop once it is collected.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class KeyDownEditText extends EditText {
    Context mContext;

    /** a listener answers either as onBackPressed/onComposingFinished or as onKeyEnter/onKeyOther */
    public interface OnKeyDownListener {
        default void onBackPressed() {
            onKeyEnter();
        }

        default void onComposingFinished() {
            onKeyOther();
        }

        default void onKeyEnter() {
        }

        default void onKeyOther() {
        }
    }
    WeakReference<OnKeyDownListener> keyDownListener;

    public KeyDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setKeyDownLsn(OnKeyDownListener lsn) {
        keyDownListener = new WeakReference<>(lsn);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mContext == null) {
                    return super.dispatchKeyEventPreIme(event);
                }
                InputMethodManager imm =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Back is consumed only while the listener is still reachable; otherwise, and for
                // every other key, normal dispatch runs.
                if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (this.keyDownListener != null) {
                        if (this.keyDownListener.get() != null) {
                            keyDownListener.get().onBackPressed();
                            return true;
                        }
                    }
                    return super.dispatchKeyEventPreIme(event);
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clearing IME_FLAG_NO_ENTER_ACTION lets the keyboard show its editor action on the enter
        // key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return new KeyDownInputConnection(connection, false);
    }

    private class KeyDownInputConnection extends InputConnectionWrapper {
        public KeyDownInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // The listener hears first; then the wrapped connection, created immutable, finishes
            // composing as usual.
            if (KeyDownEditText.this.keyDownListener != null
                    && KeyDownEditText.this.keyDownListener.get() != null) {
                keyDownListener.get().onComposingFinished();
            }
            return super.finishComposingText();
        }
    }
}
