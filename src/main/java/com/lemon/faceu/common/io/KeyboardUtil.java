/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The shorter
 * showKeyboard overloads pass flags 0 and force focus, ending in the three-argument form.
 * showKeyboardDelayed posts that call to run 300 ms later. A null view or context makes each
 * method return without effect; showKeyboardDelayed instead checks only when its posted call runs.
 */
package com.lemon.faceu.common.io;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    static int pendingFlags = 0;

    public static void setPendingFlags(int flags) {
        pendingFlags = flags;
    }

    public static void showKeyboard(EditText view, int flags, boolean force) {
        if(null == view) {
            return;
        }

        // The view is made visible and focusable first because requestFocus does nothing on a view
        // that is hidden or not focusable.
        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (force) {
            view.requestFocus();
        }
        InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMgr.showSoftInput(view, flags);
        // Puts the caret after the last character so typing continues at the end of any existing
        // text.
        if (view.getText().toString().length() > 0 ) {
            view.setSelection( view.getText().length() );

        }
    }

    public static void showKeyboard(EditText view, int flags) {
        if(null == view) {
            return;
        }

        showKeyboard(view, flags, true);
    }

    public static void showKeyboard(EditText view) {
        showKeyboard(view, 0);
    }

    public static void hideKeyboard(Context context, EditText edit) {
        if((null == edit) || (null == context)) {
            return;
        }

        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The window token comes from the given view; the context only supplies the manager.
        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void showKeyboardDelayed(final EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showKeyboard(editText);
            }
        }, 300);
    }

    public static void hideKeyboard(Context context, View edit) {
        if((null == edit) || (null == context)) {
            return;
        }

        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
